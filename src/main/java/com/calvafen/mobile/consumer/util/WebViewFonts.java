package com.calvafen.mobile.consumer.util;

import java.util.Map;

public class WebViewFonts {
    private static final CalvaFenLogger log = new CalvaFenLogger(WebViewFonts.class);

    /**
     * Maps a CSS font-family name to an asset path; several names may share one file, as the two
     * Times entries do.
     */
    private static final Map<String, String> fontFiles = com.google.common.collect.Maps.newHashMap();

    static {
        fontFiles.put("Times New Roman", "fonts/Times-New-Roman.otf");
        fontFiles.put("TimesTen-Roman", "fonts/Times-New-Roman.otf");
        fontFiles.put("FuturaStd-Medium", "fonts/FuturaStd-Medium.otf");
        fontFiles.put("FuturaStd-Bold", "fonts/FuturaStd-Bold.otf");
        fontFiles.put("FuturaStd-Book", "fonts/FuturaStd-Book.otf");
        fontFiles.put("FuturaStd-Light", "fonts/FuturaStd-Light.otf");
    }

    /**
     * Wrap html content served in a webview to enable use of some custom fonts.
     *
     * These can be specified like so (hash is the file):
     * <pre>
     *     fontFiles.put("Intro", "fonts/intro.ttf");
     * </pre>
     *
     * You can use them in the webview like so
     * <pre>
     * &lt;div style="font-family: Intro; font-size: 33px;"&gt;Text in Intro Font&lt;/div&gt;
     * </pre>
     *
     * @param content The html content being served in the webview
     * @return Original html surrounded in some extra HTML to include fonts.
     */
    public static String wrapWithFontHeader(String content) {
        log.info("adding header to webview");
        String style = "<html><head><style type=\"text/css\">";
        // Map iteration order decides the @font-face order; entries with a null path are skipped.
        for (Map.Entry<String, String> fontFile: fontFiles.entrySet()) {
            if (fontFile.getValue() != null) {
                style += String.format("@font-face{font-family:%s;src:url(\"file:///android_asset/%s\")}", fontFile.getKey(), fontFile.getValue());
            }
        }
        style += "</style></head><body>";
        // content is inserted unchanged into the body, so it is meant to be an HTML fragment
        // rather than a full document.
        return style + content + "</body></html>";
    }
}

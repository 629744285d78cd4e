/*
 * Maps font names to asset file paths for the brand the app is configured for, and loads and
 * caches typefaces from those files. The static initializer picks one set of names by the brand
 * string's prefix. The prefixes are checked in order, so only the first matching set is added; a
 * brand that matches none leaves the map empty, and every lookup then fails. getTypeface creates a
 * typeface from its asset on the first request for a name and serves the cached object after that.
 * ensureTypefaceLoaded wraps it to report success as a boolean instead of throwing.
 */
package com.calvafen.mobile.consumer.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.calvafen.mobile.consumer.AppConfig;

import java.util.Map;

/**
 * Manages custom font loading.
 *
 * This class manages the custom fonts for a style, chosen by the brand prefix.
 */
public class FontManager {

    private static final CalvaFenLogger LOG = new CalvaFenLogger(FontManager.class);

    /**
     * Font name to path under the assets folder; filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, String> fontFileNames;

    /**
     * Font name to loaded Typeface; entries are only added, by getTypeface, and only for names
     * found in fontFileNames.
     */
    private static final Map<String, Typeface> typefaceCache;


    static {

        fontFileNames = com.google.common.collect.Maps.newHashMap();  // mutable map

        // The brand is read only when the class is initialized, so its value at that moment
        // decides the font set for the rest of the process. Each branch matches any brand string
        // that merely starts with its key.
        if (AppConfig.getBrand().startsWith("TORRID")) {
            fontFileNames.put("Arial", "fonts/arial.ttf");
            fontFileNames.put("Arial Bold", "fonts/arialbd.ttf");
            fontFileNames.put("Arial Bold Italic", "fonts/arialbi.ttf");
            fontFileNames.put("Arial Italic", "fonts/ariali.ttf");
            fontFileNames.put("Arial Black", "fonts/arialblk.ttf");
            fontFileNames.put("Roboto Bold", "fonts/RobotCondensed-Bold.ttf");
            fontFileNames.put("Roboto Bold Italic", "fonts/RobotCondensed-BoldItalic.ttf");
            fontFileNames.put("Roboto Italic", "fonts/RobotCondensed-Italic.ttf");
            fontFileNames.put("Roboto Light", "fonts/RobotCondensed-Light.ttf");
            fontFileNames.put("Roboto LightItalic", "fonts/RobotCondensed-LightItalic.ttf");
            fontFileNames.put("Roboto Regular", "fonts/RobotCondensed-Regular.ttf");

            // Only this first set adds these four names; the next set otherwise has the same names
            // and paths.
            fontFileNames.put("Lato Black", "fonts/Lato-Black.ttf");
            fontFileNames.put("Lato Bold", "fonts/Lato-Bold.ttf");
            fontFileNames.put("Lato Light", "fonts/Lato-Light.ttf");
            fontFileNames.put("Lato Regular", "fonts/Lato-Regular.ttf");


        }
        else if (AppConfig.getBrand().startsWith("HOTTOPIC")) {
            fontFileNames.put("Arial", "fonts/arial.ttf");
            fontFileNames.put("Arial Bold", "fonts/arialbd.ttf");
            fontFileNames.put("Arial Bold Italic", "fonts/arialbi.ttf");
            fontFileNames.put("Arial Italic", "fonts/ariali.ttf");
            fontFileNames.put("Arial Black", "fonts/arialblk.ttf");
            fontFileNames.put("Roboto Bold", "fonts/RobotCondensed-Bold.ttf");
            fontFileNames.put("Roboto Bold Italic", "fonts/RobotCondensed-BoldItalic.ttf");
            fontFileNames.put("Roboto Italic", "fonts/RobotCondensed-Italic.ttf");
            fontFileNames.put("Roboto Light", "fonts/RobotCondensed-Light.ttf");
            fontFileNames.put("Roboto LightItalic", "fonts/RobotCondensed-LightItalic.ttf");
            fontFileNames.put("Roboto Regular", "fonts/RobotCondensed-Regular.ttf");


        } else if (AppConfig.getBrand().startsWith("TOMMY")) {
            // Keys here are file-style names with hyphens, and the first key points to a file
            // whose name differs from it; lookups must use the keys exactly as written.
            fontFileNames.put("Caslon540BT-Regular", "fonts/CSL55.otf");
            fontFileNames.put("Caslon540BT-Italic", "fonts/Caslon540BT-Italic.ttf");
            fontFileNames.put("GillSansStd-Bold", "fonts/GillSansStd-Bold.otf");
            fontFileNames.put("GillSansStd-BoldCondensed", "fonts/GillSansStd-BoldCondensed.otf");
            fontFileNames.put("GillSansStd-BoldExtraCond", "fonts/GillSansStd-BoldExtraCond.otf");
            fontFileNames.put("GillSansStd-BoldItalic", "fonts/GillSansStd-BoldItalic.otf");
            fontFileNames.put("GillSansStd-Condensed", "fonts/GillSansStd-Condensed.otf");
            fontFileNames.put("GillSansStd-ExtraBold", "fonts/GillSansStd-ExtraBold.otf");
            fontFileNames.put("GillSansStd-ExtraBoldDisp", "fonts/GillSansStd-ExtraBoldDisp.otf");
            fontFileNames.put("GillSansStd-Italic", "fonts/GillSansStd-Italic.otf");
            fontFileNames.put("GillSansStd-Light", "fonts/GillSansStd-Light.otf");
            fontFileNames.put("GillSansStd-LightItalic", "fonts/GillSansStd-LightItalic.otf");
            fontFileNames.put("GillSansStd-LightShadowed", "fonts/GillSansStd-LightShadowed.otf");
            fontFileNames.put("GillSansStd-Shadowed", "fonts/GillSansStd-Shadowed.otf");
            fontFileNames.put("GillSansStd-UltraBold", "fonts/GillSansStd-UltraBold.otf");
            fontFileNames.put("GillSansStd-UltraBoldCond", "fonts/GillSansStd-UltraBoldCond.otf");
            fontFileNames.put("GillSansStd", "fonts/GillSansStd.otf");
            fontFileNames.put("HeroicCondensed-Black", "fonts/HeroicCondensed-Black.ttf");
            fontFileNames.put("HeroicCondensed-BlackOblique", "fonts/HeroicCondensed-BlackOblique.ttf");
            fontFileNames.put("HeroicCondensed-Bold", "fonts/HeroicCondensed-Bold.ttf");
            fontFileNames.put("HeroicCondensed-BoldOblique", "fonts/HeroicCondensed-BoldOblique.ttf");
            fontFileNames.put("HeroicCondensed-Book", "fonts/HeroicCondensed-Book.ttf");
            fontFileNames.put("HeroicCondensed-BookOblique", "fonts/HeroicCondensed-BookOblique.ttf");
            fontFileNames.put("HeroicCondensed-Heavy", "fonts/HeroicCondensed-Heavy.ttf");
            fontFileNames.put("HeroicCondensed-HeavyOblique", "fonts/HeroicCondensed-HeavyOblique.ttf");
            fontFileNames.put("HeroicCondensed-Light", "fonts/HeroicCondensed-Light.ttf");
            fontFileNames.put("HeroicCondensed-LightOblique", "fonts/HeroicCondensed-LightOblique.ttf");
            fontFileNames.put("HeroicCondensed-Medium", "fonts/HeroicCondensed-Medium.ttf");
            fontFileNames.put("HeroicCondensed-MediumOblique", "fonts/HeroicCondensed-MediumOblique.ttf");
            fontFileNames.put("HeroicCondensed-Regular", "fonts/HeroicCondensed-Regular.ttf");
            fontFileNames.put("HeroicCondensed-RegularOblique", "fonts/HeroicCondensed-RegularOblique.ttf");
            fontFileNames.put("HeroicCondensed-Thin", "fonts/HeroicCondensed-Thin.ttf");
            fontFileNames.put("HeroicCondensed-ThinOblique", "fonts/HeroicCondensed-ThinOblique.ttf");

        } else if (AppConfig.getBrand().startsWith("CALVINKLEIN")) {
            fontFileNames.put("FuturaStd-Medium", "fonts/FuturaStd-Medium.otf");
            fontFileNames.put("FuturaStd-Bold", "fonts/FuturaStd-Bold.otf");
            fontFileNames.put("FuturaStd-Book", "fonts/FuturaStd-Book.otf");
            fontFileNames.put("FuturaStd-Light", "fonts/FuturaStd-Light.otf");

        } else if (AppConfig.getBrand().startsWith("CLAIRES")) {
        	// This name and path also appear in the next set and in the last one.
        	fontFileNames.put("Sofia Pro", "fonts/sofiaproregular.otf");

        } else if (AppConfig.getBrand().startsWith("COLEHAAN")) {
        	fontFileNames.put("Sofia Pro", "fonts/sofiaproregular.otf");
           
        } else if (AppConfig.getBrand().startsWith("NYCOMPANY")) {
            // These keys reuse names from an earlier set but point at other files. The second key
            // is put twice, so only the later path is kept for it.
            fontFileNames.put("HeroicCondensed-Thin", "fonts/MarkSimonson-ProximaNovaA-Thin.ttf");
            fontFileNames.put("HeroicCondensed-ThinOblique", "fonts/MarkSimonson-ProximaNova.ttf");
            fontFileNames.put("HeroicCondensed-ThinOblique", "fonts/MarkSimonson-MarkSimonson-ProximaNovaS.ttf");

        } else if (AppConfig.getBrand().startsWith("VINEYARDVINES")) {
            fontFileNames.put("Sofia Pro", "fonts/sofiaproregular.otf");
            fontFileNames.put("Burlingame Pro", "fonts/BurlingamePro.otf");
        }
        
        // Starts empty; typefaces are created lazily, not for every listed name at startup.
        typefaceCache = com.google.common.collect.Maps.newHashMap();
    }

    private FontManager() {}

    /**
     * Loads a custom typeface.
     * @param assets The AssetManager
     * @param fontName The name of the font, for example, "Arial Bold Italic"
     * @return boolean indicator indicating success
     */
    public static boolean ensureTypefaceLoaded(AssetManager assets, String fontName) {

        // Check to see if we are capable of loading, then make sure it is loaded.
        boolean success = true;
        // A null or unlisted name fails at once without touching the cache; an already cached name
        // succeeds without loading again.
        if (fontName == null || !fontFileNames.containsKey(fontName)) {
            success = false;
        } else if (!typefaceCache.containsKey(fontName)) {
            try {
                // Called only to fill the cache. Any exception from creating the typeface, such as
                // a missing asset, is logged and turned into false, and nothing is cached for that
                // name.
                getTypeface(assets, fontName);
            }
            catch(Exception e){
                e.printStackTrace();
                LOG.error("Unable to create typeface " + fontName + e);
                success = false;
            }
        }

        return success;
    }

    public static Typeface getTypeface(AssetManager assets, String fontName) {

        // Example: the first call with a listed name creates and caches its typeface, and a second
        // call returns that same object. An unlisted or null name gets Typeface.DEFAULT, which is
        // not cached, so that lookup repeats on every call.
        if (!typefaceCache.containsKey(fontName)) {
            if (fontFileNames.get(fontName) == null) {
                return Typeface.DEFAULT;
            }

            // Unlike ensureTypefaceLoaded, this lets exceptions from createFromAsset reach the
            // caller.
            typefaceCache.put(fontName, Typeface.createFromAsset(assets, fontFileNames.get(fontName)));
        }

        return typefaceCache.get(fontName);
    }

}

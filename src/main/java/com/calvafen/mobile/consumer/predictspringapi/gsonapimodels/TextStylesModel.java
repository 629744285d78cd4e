package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.a.h;
import com.google.b.a.b;

/**
 * Text styling where every key may be absent, which is why each getter passes its field through
 * h.c.
 */
public class TextStylesModel {

    /**
     * The JSON key "lines" maps to maxLines.
     */
    @b(a = "lines")
    private Integer maxLines;

    @b(a = "textColor")
    private ColorModel color;

    @b(a = "textSize")
    private String size;

    @b(a = "textType")
    private String type;

    @b(a = "textAlignment")
    private String alignment;

    @b(a = "textFont")
    private String font;

    public h<Integer> getMaxLines() {
        return h.c(maxLines);
    }

    /**
     * Takes a primitive int, so this setter can never reset maxLines to null.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public h<ColorModel> getColor() {
        return h.c(color);
    }

    public void setColor(ColorModel color) {
        this.color = color;
    }

    public h<String> getSize() {
        return h.c(size);
    }

    public void setSize(String size) {
        this.size = size;
    }

    public h<String> getType() {
        return h.c(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public h<String> getAlignment() {
        return h.c(alignment);
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public h<String> getFont() {
        return h.c(font);
    }

    public void setFont(String font) {
        this.font = font;
    }
}

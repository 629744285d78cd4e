package com.calvafen.mobile.consumer.product;

import com.google.b.a.b;

/**
 * A named web link.
 */
public class NamedLink {

    @b(a = "Url")
    private String url;

    @b(a = "Name")
    private String name;

    /**
     * Neither getter supplies a default, so an unset field returns null.
     */
    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}

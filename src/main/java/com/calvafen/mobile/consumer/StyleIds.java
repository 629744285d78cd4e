package com.calvafen.mobile.consumer;

import com.woodcraft.android.R;

/**
 * Styleable attribute arrays of the app's own views, as declared in res/values/attrs.xml.
 */
public final class StyleIds {

    private StyleIds() {
    }

    public static final class CalvaFenAttrs {

        /**
         * Index 0 is the calvaFenStyle string attribute.
         */
        public static final int[] CalvaFenStyleable = R.styleable.CalvaFenStyleable;

        private CalvaFenAttrs() {
        }
    }
}

package com.calvafen.mobile.consumer.layout;

import com.calvafen.mobile.consumer.util.FullscreenVideoHelper;

/**
 * Methods for providing a screen
 */
public interface ScreenProvider {

    /**
     * Get the screen
     * @return the screen
     */
    FullscreenVideoHelper getScreen();
}

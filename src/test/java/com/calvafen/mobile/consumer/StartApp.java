package com.calvafen.mobile.consumer;

import android.support.v4.view.PagerAdapter;

import com.calvafen.mobile.consumer.ui.misc.MainActivity;

import org.junit.Test;

/**
 * Starts the app under Robolectric against the backend stand-in and prints what the main screen
 * shows. Not a test (the normal run skips it); run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {

    @Test
    public void run() {
        System.out.println("Backend stand-in at " + backend.baseUrl());
        MainActivity main = launch();
        PagerAdapter tabs = main.getViewPager().getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getCount(); i++) {
            titles.append(i == 0 ? "" : " | ").append(tabs.getPageTitle(i));
        }
        await("the first tab", () -> !screenText(main.getViewPager()).isEmpty());
        System.out.println("Main screen tabs: " + titles);
        System.out.println("Screen text:");
        System.out.println(screenText(main.getWindow().getDecorView()));
    }
}

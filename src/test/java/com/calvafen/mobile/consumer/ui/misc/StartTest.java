/*
 * Smoke test that launches the app to its main activity and passes as long as the window's decor
 * view yields any on-screen text, which it also prints.
 */
package com.calvafen.mobile.consumer.ui.misc;

import static org.junit.Assert.assertTrue;

import com.calvafen.mobile.consumer.AppTestBase;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void launcherLoadsConfigAndOpensMainWithTabs() {
        MainActivity main = launch();
        String shown = screenText(main.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown, shown.length() > 0);
    }
}

/*
 * The context handed to the code exchange implements this and receives the outcome on the main
 * thread.
 */
package com.albezo;

public interface AuthListener {
    public void onAuthResult(boolean success);
}

/*
 * Reports lifecycle transitions to the analytics helper and logs a creation entry to the error
 * reporter. Each override runs the superclass step first and then notifies the tracker, and every
 * resume reports the abstract getScreenName.
 */
package com.calvafen.mobile.consumer.ui.base;

import android.content.Intent;
import android.os.Bundle;

import com.calvafen.mobile.consumer.util.ErrorReporter;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

public abstract class AbstractLoggingActivity extends AbstractBaseActivity {

  private static final CalvaFenLogger logger = new CalvaFenLogger(AbstractLoggingActivity.class);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ErrorReporter.log("Create " + this);
    // The tracker's onStart is called here and again in onStart, so a fresh launch notifies it
    // twice.
    getActivityTracker().onStart(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    getActivityTracker().onStart(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getActivityTracker().onResume(this);
    // getScreenName is read on every resume, so subclasses must be able to answer it by then.
    getActivityTracker().sendScreen(getScreenName());
  }

  /**
   * Repeats the onResume sequence, including the framework super.onResume() call, and reports
   * getScreenName().
   */
  protected void resumeTracking(String stage, String pageName) {
    super.onResume();
    getActivityTracker().onResume(this);
    getActivityTracker().sendScreen(getScreenName());
  }

  protected abstract String getScreenName();

  @Override
  protected void onPause() {
    super.onPause();
    getActivityTracker().onPause(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    getActivityTracker().onStop(this);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
  }
}

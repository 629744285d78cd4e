/*
 * Gives every subclass a shared set of helpers. It applies the app locale on creation and reads
 * JSON string extras from the launching intent. It also toggles a full-screen progress overlay,
 * shows or hides the soft keyboard, and clears network images on stop. The overlay is inflated
 * lazily into the content frame the first time it is shown or hidden, and progressShowing records
 * whether it is up so subclasses can check it. There are two families of intent readers:
 * getIntentExtra, getIntentJsonObject and getIntentExtraArray finish the activity with an error
 * toast on a missing or malformed extra, while getIntentJsonObjectExtra and getIntentJsonArray
 * only log and return null.
 */
package com.calvafen.mobile.consumer.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.util.ViewFinder;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.woodcraft.android.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractBaseActivity extends AppCompatActivity {

  private static final CalvaFenLogger logger = new CalvaFenLogger(AbstractBaseActivity.class);
  /**
   * Set to true by showProgressView and to false by hideProgressView; it blocks nothing itself and
   * is only read through getProgressShowing.
   */
  private boolean progressShowing = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after the framework's onCreate, on every creation including recreation after a
    // configuration change.
    getApp().applyLocale();
  }

  protected final CalvaFenApplication getApp() {
    return (CalvaFenApplication) getApplication();
  }

  protected final AnalyticsHelper getActivityTracker() {
    return getApp().getAdobeTracker();
  }

  /**
   * Prefixes a name with the package namespace, e.g. "extra.ID" becomes
   * "com.calvafen.extra.ID".
   */
  protected static String qualify(String name) {
    return "com.calvafen." + name;
  }

  /**
   * The user always sees the same generic error toast; msg goes only to the log.
   */
  public void finishWithMessage(String msg) {
    ToastUtils.showGenericError();
    logger.error(msg);
    finish();
  }

  protected void finishWithError(String msg, Exception e) {
    ToastUtils.showGenericError();
    logger.error(msg, e);
    finish();
  }

  /**
   * Returns null both when the extra is absent and when Gson rejects it, and finish() has already
   * been requested in both cases. Because finish() does not stop the caller's code, callers must
   * check for null and return.
   */
  protected <T> T getIntentExtra(String key, Class<T> clazz) {
    T result = null;
    String content = getIntent().getStringExtra(key);
    if (content != null) {
      Gson gson = new Gson();
      try {
        // A content of the JSON literal null deserializes to null without finishing the activity.
        result = gson.fromJson(content, clazz);
      } catch (JsonSyntaxException e) {
        finishWithMessage("Failed to parse intent extra: " + key + " was " + content);
      }
    } else {
      finishWithMessage("Failed to find intent extra: " + key);
    }
    return result;
  }

  /**
   * Same contract as getIntentExtra but builds an org.json object, so a string holding a JSON
   * array fails parsing and finishes.
   */
  protected JSONObject getIntentJsonObject(String key) {
    JSONObject result = null;
    String content = getIntent().getStringExtra(key);
    if (content != null) {
      try {
        result = new JSONObject(content);
      } catch (JSONException e) {
        finishWithMessage("Failed to parse intent extra: " + key + " was " + content);
      }
    } else {
      finishWithMessage("Failed to find intent extra: " + key);
    }
    return result;
  }

  /**
   * clazz is an array class such as Foo[].class, so Gson builds the whole array in one call; the
   * null-and-finish contract matches getIntentExtra.
   */
  protected <T> T[] getIntentExtraArray(String key, Class<T[]> clazz) {
    T[] result = null;
    String content = getIntent().getStringExtra(key);
    if (content != null) {
      Gson gson = new Gson();
      try {
        result = gson.fromJson(content, clazz);
      } catch (JsonSyntaxException e) {
        finishWithMessage("Failed to parse intent extra: " + key + " was " + content);
      }
    } else {
      finishWithMessage("Failed to find intent extra: " + key);
    }
    return result;
  }

  public void showSoftInput() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    View focus = getCurrentFocus();
    // Falls back to the window root when no view has focus, so the call always has a target view.
    imm.showSoftInput(focus != null ? focus : getContentRoot(), InputMethodManager.SHOW_IMPLICIT);
  }

  public void hideSoftInput() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    // Uses the root's window token, so the keyboard is hidden whichever view holds focus.
    imm.hideSoftInputFromWindow(getContentRoot().getWindowToken(), 0);
  }

  public void hideProgressView() {
    logger.debug("Hiding progress view");
    // Creates the overlay if needed, so hiding before any show still finds the view below instead
    // of getting null.
    ensureProgressLayout();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // Re-enables the home button that showProgressView disabled.
      actionBar.setHomeButtonEnabled(true);
    }
    findViewById(R.id.full_screen_progress_layout).setVisibility(View.GONE);
    progressShowing = false;
  }

  public void showProgressRes(int id) {
    showProgressView(getResources().getString(id));
  }

  protected void showDefaultProgress() {
    showProgressView(null);
  }

  protected void showProgressView(String label) {

    logger.debug("Showing progress view");

    ensureProgressLayout();
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(false);
    }
    // A null label, as passed by showDefaultProgress, falls back to the default loading string.
    if (label == null) {
      label = getResources().getString(R.string.view_full_screen_progress_loading_label);
    }
    ((TextView) findViewById(R.id.progress_text)).setText(label);
    View progressLayout = findViewById(R.id.full_screen_progress_layout);

    progressLayout.setVisibility(View.VISIBLE);
    // A clickable overlay consumes touches, so views underneath get no taps while it is visible.
    progressLayout.setClickable(true);
    progressShowing = true;
  }

  public boolean getProgressShowing() {
    return progressShowing;
  }

  private void ensureProgressLayout() {
    // Looked up by id so only one overlay is ever added; it is appended last to the content frame
    // and therefore draws above the activity layout.
    if (findViewById(R.id.full_screen_progress_layout) == null) {
      ((ViewGroup) findViewById(android.R.id.content))
          .addView(getLayoutInflater().inflate(R.layout.progress_full_screen, null));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rebuilds the options menu on each resume so it reflects state changed while the activity was
    // away.
    invalidateOptionsMenu();
  }

  protected final ViewGroup getContentRoot() {
    // Returns the decor view itself, so the action bar and the progress overlay are included.
    return (ViewGroup) getWindow().getDecorView().getRootView();
  }

  @Override
  protected void onStop() {
    // Walks the whole window tree and releases every NetworkImageView's image before the framework
    // stop runs.
    List<NetworkImageView> images = ViewFinder.findViewsOfType(getContentRoot(), NetworkImageView.class);
    logger.debug(String.format("Emptying %d network image view images", images.size()));
    for (NetworkImageView image : images) {
      image.clearImage();
    }
    super.onStop();
  }

  /**
   * Lenient reader that never finishes the activity: it returns null, with a log entry, when the
   * intent, its extras or the key is missing, or when parsing fails.
   */
  protected final JSONObject getIntentJsonObjectExtra(String key) {
    JSONObject object = null;
    Intent intent = getIntent();
    if (intent == null) {
      logger.warn("Missing intent from getIntent()");
    } else {
      Bundle extras = intent.getExtras();
      if (extras == null) {
        logger.warn("Missing extras from getIntent().getExtras()");
      } else {
        String value = extras.getString(key);
        if (value == null) {
          logger.debug("Missing string value for key: " + key);
        } else {
          try {
            object = new JSONObject(value);
          } catch (JSONException e) {
            logger.fatal("Problem parsing JSON: " + value, e);
          }
        }
      }
    }
    return object;
  }

  /**
   * Same lenient flow as getIntentJsonObjectExtra, producing a JSONArray.
   */
  protected final JSONArray getIntentJsonArray(String key) {
    JSONArray array = null;
    Intent intent = getIntent();
    if (intent == null) {
      logger.warn("Missing intent from getIntent()");
    } else {
      Bundle extras = intent.getExtras();
      if (extras == null) {
        logger.warn("Missing extras from getIntent().getExtras()");
      } else {
        String value = extras.getString(key);
        if (value == null) {
          logger.debug("Missing string value for key: " + key);
        } else {
          try {
            array = new JSONArray(value);
          } catch (JSONException e) {
            logger.fatal("Problem parsing JSON: " + value, e);
          }
        }
      }
    }
    return array;
  }
}

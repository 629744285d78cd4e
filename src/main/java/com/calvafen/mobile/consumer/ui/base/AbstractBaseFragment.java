/*
 * Hands progress-overlay requests to the host when the host is an AbstractBaseActivity, logs each
 * lifecycle callback through a logger that the subclass supplies, and can take over the host's
 * action bar. A boolean in the fragment arguments decides ownership of the action bar, and
 * createArguments builds those arguments. When ownership is set, onActivityCreated resets the
 * action bar, using setupActionBar for styled hosts, and then calls the configureActionBar hook.
 * Progress calls do nothing when the fragment is detached or the host is another activity type.
 */
package com.calvafen.mobile.consumer.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

public abstract class AbstractBaseFragment extends Fragment {

    /**
     * Bundle key shared by createArguments, which writes it, and ownsActionBar, which reads it.
     */
    private static String shouldOwnActionBarKey = "shouldOwnActionBar";

    /**
     * The three progress helpers do nothing when getBaseActivity is absent, so they can be called
     * at any point in the lifecycle.
     */
    protected void showProgress() {
        Optional<AbstractBaseActivity> activityOptional = getBaseActivity();
        if (activityOptional.isPresent()) {
            AbstractBaseActivity activity = activityOptional.get();
            activity.showDefaultProgress();
        }
    }

    protected void showProgressMessage(String label) {
        Optional<AbstractBaseActivity> activityOptional = getBaseActivity();
        if (activityOptional.isPresent()) {
            AbstractBaseActivity activity = activityOptional.get();
            activity.showProgressView(label);
        }
    }

    protected void hideProgress() {
        Optional<AbstractBaseActivity> activityOptional = getBaseActivity();
        if (activityOptional.isPresent()) {
            AbstractBaseActivity activity = activityOptional.get();
            activity.hideProgressView();
        }
    }

    protected final CalvaFenApplication getApp() {
        // Requires the fragment to be attached; getActivity() returns null otherwise and this
        // cast-and-call would throw.
        return (CalvaFenApplication) getActivity().getApplication();
    }

    protected final AnalyticsHelper getActivityTracker() {
        return getApp().getAdobeTracker();
    }

    /**
     * Used by every lifecycle override, including onAttach, so it must work before the fragment
     * has any state of its own.
     */
    protected abstract CalvaFenLogger getLogger();

    protected Optional<AbstractBaseActivity> getBaseActivity() {
        Optional<AbstractBaseActivity> activity;
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && fragmentActivity instanceof AbstractBaseActivity) {
            activity = Optional.of((AbstractBaseActivity) fragmentActivity);
        } else {
            activity = Optional.absent();
        }
        return activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getLogger().debug("onActivityCreated called");
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Both conditions are required: an AppCompat host, and arguments that opted in through
        // createArguments(true).
        if (activity instanceof AppCompatActivity && ownsActionBar()) {
            ActionBar actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            // A styled host reapplies its own up-button and title or logo setup; any other host
            // only gets display options set.
            if (activity instanceof AbstractStyledActivity) {
                ((AbstractStyledActivity) activity).setupActionBar();
            } else {
                actionBar.setDisplayOptions(14);
            }
            configureActionBar(actionBar);
        }
    }

    /**
     * Runs after the default setup, so an override can replace any option set there.
     */
    protected void configureActionBar(ActionBar actionBar) {
    }

    protected boolean ownsActionBar() {
        Bundle arguments = getArguments();
        // Missing arguments or a missing key both yield false.
        return arguments != null && arguments.getBoolean(shouldOwnActionBarKey, false);
    }

    /**
     * For example, createArguments(true) gives a bundle with shouldOwnActionBar=true; passing it
     * to setArguments makes ownsActionBar return true.
     */
    protected static Bundle createArguments(boolean ownActionBar) {
            Bundle extras = new Bundle();
            extras.putBoolean(shouldOwnActionBarKey, ownActionBar);
            return extras;
        }

    @Override
    public void onAttach(Activity activity) {
        getLogger().debug("onAttach called");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // savedInstanceState is null on a fresh creation, so the log shows null there.
        getLogger().debug("onCreate called: " + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getLogger().debug("onCreateView called: " + savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        getLogger().debug("onStart called");
        super.onStart();
    }

    @Override
    public void onResume() {
        getLogger().debug("onResume called");
        super.onResume();
    }

    @Override
    public void onPause() {
        getLogger().debug("onPause called");
        super.onPause();
    }

    @Override
    public void onStop() {
        getLogger().debug("onStop called");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        getLogger().debug("onDestroyView called");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        getLogger().debug("onDestroy called");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        getLogger().debug("onDetach called");
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getLogger().debug("onSaveInstanceState called: " + outState);
        super.onSaveInstanceState(outState);
    }
}

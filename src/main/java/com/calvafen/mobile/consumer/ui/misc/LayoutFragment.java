/*
 * Fetches a layout JSON by ID through LayoutCache and renders it with LayoutBuilder into a frame.
 * A progress bar stays up until the layout's images finish loading. The ID travels in the fragment
 * arguments; onCreateView inflates the root once and calls requestLayout, whose response handler
 * stores the JSON and calls renderLayout. The views are built once per fragment instance. WebViews
 * from the layout are paused and resumed with the fragment, and a pending fetch is cancelled in
 * onDestroyView.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.layout.LayoutBuilder;
import com.calvafen.mobile.consumer.layout.LayoutCache;
import com.calvafen.mobile.consumer.layout.LayoutOptions;
import com.calvafen.mobile.consumer.layout.LoadedViews;
import com.calvafen.mobile.consumer.layout.ScreenProvider;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.util.FullscreenVideoHelper;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.woodcraft.android.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class LayoutFragment extends AbstractBaseFragment {

	private static final CalvaFenLogger LOG = new CalvaFenLogger(LayoutFragment.class);
	
	private SmoothProgressBar progressBar;
	private FrameLayout layoutArea;
	private Optional<FullscreenVideoHelper> fullscreenHelper;
	private LoadedViews layoutContent;
	/**
	 * Kept across onCreateView calls so the built layout survives re-creation of the view.
	 */
	private View rootView = null;
	private String layoutRequest;
	private String layoutId;
	/**
	 * Stays null until the response arrives; once set, requestLayout stops fetching.
	 */
	private JSONObject layoutJson = null;
	private boolean layoutRendered = false;
	/**
	 * Counts the images still loading in the first render; load and failure callbacks lower it.
	 */
	private int pendingImages = 0;
	private boolean progressDone = false;
	private Runnable imageLoadCallback = null;
	
	public LayoutFragment() {}
	
	public static LayoutFragment newInstance(String layoutId) {
		Bundle data = new Bundle();
		data.putString("layoutId", layoutId);
		LayoutFragment result = new LayoutFragment();
		result.setArguments(data);
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
		}
		// Null when no ID was passed, which requestLayout treats as missing.
		layoutId = args.getString("layoutId");
	}
	
	private void requestLayout() {
		// The literal string "null" is treated like a missing ID.
		if (layoutId != null && !layoutId.equals("null")) {
			if (layoutJson == null) {
				// The returned handle lets onDestroyView cancel this request if the view goes away
				// first.
				layoutRequest = LayoutCache.getInstance().fetchLayout(layoutId, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						layoutJson = response;
						LOG.debug("Got layout response");
						renderLayout(layoutJson);
					}
				});
			}
		} 
		else { 
			LOG.warn("Tried to call update layout without setting layout ID!");
		}
	}
	
	private void renderLayout(JSONObject layoutJson) {
		LOG.debug("Updating layout view");
		// The response can arrive after the fragment has left its activity, and building views
		// needs an activity.
		if (getActivity() == null) {
			LOG.warn("Tried to update layout view without activity");
			return;
		}
		
		// A fullscreen video helper exists only when the activity implements ScreenProvider.
		if (getActivity() instanceof ScreenProvider) {
			fullscreenHelper = Optional.of(((ScreenProvider)getActivity()).getScreen()); 
		}
		else {
			fullscreenHelper = Optional.absent();
		}
		
		// The views are built only once per fragment. Later calls only refresh fullscreenHelper.
		if (layoutRendered == false) {
			layoutRendered = true;
			layoutArea.removeAllViews();
			progressBar.setVisibility(View.VISIBLE);
			MobileConfig mc = MobileConfigManager.getInstance().getConfig();
			JSONObject layoutOptions = null;
			try {
				// A missing "LayoutOptions" entry becomes "{}", and unparsable text falls back to
				// an empty object. Either way, the background color still comes from
				// LayoutOptions.
				layoutOptions = new JSONObject(layoutJson.optString("LayoutOptions", "{}"));
			}
			catch (JSONException e) {
				LOG.warn("Failed to parse layout options", e);
				layoutOptions = new JSONObject();
			}
			LayoutOptions options = new LayoutOptions(mc, layoutOptions);
			layoutArea.setBackgroundColor(options.getBackgroundColor());
			layoutContent = LayoutBuilder.build(getActivity(), mc, fullscreenHelper, getActivityTracker(), layoutArea, layoutJson);	
			
			//progress bar logic - for keeping the progress bar on during initial load of images in an layout
			if(layoutOptions.length() > 0){
				if(!progressDone){
					// For example, with 3 images the bar hides after the third callback; a failed
					// image counts the same as a loaded one.
					pendingImages = layoutContent.getImages().size();

					imageLoadCallback = new Runnable(){
						@Override
						public void run() {
							--pendingImages;
							
							// Callbacks can fire after the view is gone, hence the null check on
							// the bar.
							if (pendingImages <= 0 && progressBar != null) {
								progressBar.setVisibility(View.GONE);
								progressDone = true;
							}
						}		
					};
					for (NetworkImageView img : layoutContent.getImages()) {
						img.setOnImageFailedListener(imageLoadCallback);
						img.setOnImageLoadListener(imageLoadCallback);						
					}
					// With no images, no callback will ever fire, so the bar is hidden here.
					if (pendingImages <= 0) {
						progressBar.setVisibility(View.GONE);
						progressDone = true;
					}
				}else{
					progressBar.setVisibility(View.GONE);
				}
			}
			else{
				progressBar.setVisibility(View.GONE);
			}
			//progress bar logic ends
		}
	}
	
	@Override
	public void onPause() {
		if (layoutContent != null) {
			// Pausing each WebView stops its page work while the fragment is not visible; onResume
			// undoes this.
			for (WebView web : layoutContent.getWebViews()) {
				web.onPause();
			}
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (layoutContent != null) {
			for (WebView web : layoutContent.getWebViews()) {
				web.onResume();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root view is kept across view re-creation, so inflation and binding happen only on
		// the first call. The layout is requested again if no response has been stored yet.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_landing_layout, container, false);
			bindViews(rootView);
			styleProgressBar();
		}
		// Runs on every view creation, but it fetches nothing once layoutJson is stored.
		requestLayout();
		return rootView;
	}

	private void bindViews(View rootView) {
		if (progressBar == null) {
			progressBar = (SmoothProgressBar) rootView.findViewById(R.id.layout_progress_bar);
		}
		if (layoutArea == null) {
			layoutArea = (FrameLayout) rootView.findViewById(R.id.layoutArea);
		}
	}
	
	private void styleProgressBar() {
		MobileConfig config = MobileConfigManager.getInstance().getConfig();
		// Four colors for the indeterminate bar: the primary button color, a lighter form of it,
		// white and light gray.
		int[] colors = new int[4];
		float[] hsv = new float[3];
		Color.colorToHSV(config.getPrimaryButtonColor(), hsv);
		colors[0] = Color.HSVToColor(hsv);
		// Saturation is cut to 70% and value raised by 1.3, capped at 255. For example, saturation
		// 0.5 and value 0.6 become 0.35 and 0.78.
		hsv[1] *= 0.7;
		hsv[2] = (float) Math.min(hsv[2] * 1.3, 255.);
		colors[1] = Color.HSVToColor(hsv);
		colors[2] = Color.WHITE;
		colors[3] = Color.LTGRAY;
		progressBar.setSmoothProgressDrawableColors(colors);
		progressBar.setIndeterminate(true);
		// The bar stays hidden until renderLayout shows it.
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public CalvaFenLogger getLogger() {
		return LOG;
	}

	@Override
	public void onDestroyView() {
		// Cancels the pending fetch by its stored handle, so no response arrives for a destroyed
		// view.
		LayoutCache.getInstance().cancelRequests(layoutRequest);
		super.onDestroyView();
	}
}

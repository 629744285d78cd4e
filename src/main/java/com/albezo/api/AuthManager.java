/*
 * Handles the OAuth tokens: exchanging an authorization code, refreshing, and judging expiry, with
 * all token state kept in TokenStore. exchangeCode runs its request on a new thread, stores the
 * parsed tokens and issue time, marks the store authenticated and reports the outcome to the
 * context on its main thread. refreshToken runs on the caller's thread; PaymentSender calls it
 * before sending money whenever isTokenExpired returns true. Both paths share parseTokenResponse,
 * which reads a single line of the response body as JSON.
 */
package com.albezo.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.albezo.AuthListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager  {

	private static volatile AuthManager instance = null;
	private AlarmManager alarmManager = null;
	private PendingIntent pendingIntent = null;
	
	private AuthManager() {
	
	}

	/**
	 * Double-checked locking: the volatile field makes the fully built instance visible to other
	 * threads, and the second null check stops two threads from each creating one.
	 */
	public static AuthManager getInstance() {
		if (instance == null) {
			synchronized (AuthManager.class) {
				if (instance == null)
					instance = new AuthManager();
			}
		}
		return instance;
	}

	static public String describeResponse(HttpResponse response) {
		return "";
	}
	
	private void notifyResult(final Context context, final boolean success) {
		// The context must implement AuthListener, or the cast throws ClassCastException on the
		// main thread. Posting through the context's main looper puts the callback on the UI
		// thread, even though exchangeCode calls this from a worker thread.
		Handler mainHandler = new Handler(context.getMainLooper());
		Runnable runnable = new Runnable() { 
			@Override
			public void run() {
				((AuthListener) context).onAuthResult(success);
			}
		};
		mainHandler.post(runnable);
	}

	private void parseTokenResponse(HttpResponse response) throws JSONException, IOException {
		InputStream inputStream= response.getEntity().getContent();
		InputStreamReader inputStreamReader= new InputStreamReader(inputStream,"UTF-8");
		BufferedReader bufferedReader= new BufferedReader(inputStreamReader);
		String bufferedStrChunk= null;
		try {
			// Only the first line of the body is read, so the JSON must fit on one line. An empty
			// body leaves the string null and parsing fails.
			bufferedStrChunk = bufferedReader.readLine();
		} finally {
			bufferedReader.close();
		}
		JSONObject responseObject = new JSONObject(bufferedStrChunk);
		// A missing field is only printed here, so tokens set before the failure keep their new
		// values and the caller still treats the parse as successful.
		try {
			TokenStore.getInstance().setAccessToken (responseObject.getString("access_token"));
			TokenStore.getInstance().setRefreshToken (responseObject.getString("refresh_token"));
			TokenStore.getInstance().setExpiresIn (responseObject.getInt("expires_in"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isTokenExpired() {
		long currentTime = System.currentTimeMillis();

		long tokenIssueTime = TokenStore.getInstance().getTokenIssueTime();
		long validTime = TokenStore.getInstance().getExpiresIn();  // in sec

		// expires_in is in seconds and the timestamps are in milliseconds. A token issued at
		// 1,000,000 ms with 7200 s validity counts as expired from 8,200,000 ms on.
		if (currentTime - tokenIssueTime >= (validTime * 1000))
			return true;
		return false;
	}

	public void refreshToken() {
		HttpResponse response = HttpRequester.send(CoinbaseUrls.refreshUrl());
		// A failed refresh clears the authenticated flag and leaves the old tokens and issue time
		// in place.
		if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			System.out.println (AuthManager.describeResponse (response));
			TokenStore.getInstance().setAuthenticated(false);
			return;
		}
		try {
			parseTokenResponse (response);
			// The issue time is taken after parsing, so expiry is counted from when the response
			// was handled.
			TokenStore.getInstance().setTokenIssueTime(System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null code returns at once and no callback is ever made.
	 */
	public void exchangeCode(final Context context, final String code) {
		if (code != null) {

			Thread thread = new Thread (new Runnable() {
				public void run() {
					String url = CoinbaseUrls.tokenUrl(code); 
					HttpResponse response = HttpRequester.send(url);
					if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						try {
							parseTokenResponse (response);
							// The flag and issue time are stored before the result is posted, so
							// the listener sees them already set.
							TokenStore.getInstance().setAuthenticated(true);
							TokenStore.getInstance().setTokenIssueTime(System.currentTimeMillis());
							AuthManager.this.notifyResult(context, true);
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					System.out.println (AuthManager.describeResponse (response));
					AuthManager.this.notifyResult(context, false);
					TokenStore.getInstance().setAuthenticated(false);
				}
			});

			thread.start();			
		}

	}

	/**
	 * Each broadcast received clears the authenticated flag, on a new background thread.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Thread thread = new Thread (new Runnable() {
				public void run() {
					TokenStore.getInstance().setAuthenticated(false);		
				}
			});

			thread.start();			
		}
	};


}

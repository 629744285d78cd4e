/*
 * Posts to a URL through a new Apache HTTP client per call, either with no body or with a UTF-8
 * JSON body. Both paths meet in execute, which returns the response with its body already read
 * into memory, or null after an I/O failure.
 */
package com.albezo.api;

import com.albezo.AlbezoConfig;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequester {

	// Token calls carry their parameters in the URL and post no body
	public static HttpResponse send(String url) {
		return execute(new HttpPost(url));
	}

	public static HttpResponse send(String url, String body) {
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type", "application/json");
		post.setEntity(new StringEntity(body, "UTF-8"));
		return execute(post);
	}

	// Returns null when the request cannot be sent
	private static HttpResponse execute(HttpPost post) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Buffered here because the finally block shuts the connection manager down, after
				// which the caller could no longer read the body from the stream.
				response.setEntity(new BufferedHttpEntity(entity));
			}
			return response;
		} catch (IOException e) {
			AlbezoConfig.logError("Request to " + post.getURI().getPath() + " failed: " + e);
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}

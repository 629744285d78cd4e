package com.calvafen.mobile.consumer.util;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Utility class for fetching images.
 */
public class ImageFetcher {

    /**
     * Fetches an image synchronously through the given Volley queue, blocking the calling
     * thread until the image arrives or the timeout passes.
     *
     * @param urlString The URL to fetch
     * @param maxWidth maximum width to decode the image. 0 for no limit
     * @param maxHeight maximum height to decode the image. 0 for no limit
     * @param requestQueue The Volley queue to use for this
     * @param timeoutSecondsTotal The total number of seconds to wait until a timeout
     * @return The bitmap
     */
    public static Bitmap fetchBitmapSync(
            String urlString, int maxWidth, int maxHeight, RequestQueue requestQueue, int timeoutSecondsTotal)
            throws InterruptedException, ExecutionException, TimeoutException {

        // The future is both the success and the error listener. A Volley error surfaces as
        // ExecutionException from get, and no answer within timeoutSecondsTotal surfaces as
        // TimeoutException.
        RequestFuture<Bitmap> future = RequestFuture.newFuture();
        ImageRequest request = new ImageRequest(
                urlString, future, maxWidth, maxHeight, Bitmap.Config.ARGB_8888, future);
        requestQueue.add(request);
        // Volley delivers results on the main thread by default, so blocking that thread here
        // waits out the full timeout.
        return future.get(timeoutSecondsTotal, TimeUnit.SECONDS);
    }
}

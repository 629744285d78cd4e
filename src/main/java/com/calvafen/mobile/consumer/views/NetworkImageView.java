package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley image view that reports when its image has loaded or failed, and can drop its image
 * while hidden. A cleared image is requested again when the window shows once more.
 */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    /**
     * Handed to Volley as its error image, so every failed load passes through setImageDrawable
     * whether or not an error resource was set.
     */
    private final Drawable failureMarker = new ColorDrawable(Color.TRANSPARENT);
    private int errorImageResId = 0;
    private Runnable onImageLoadListener;
    private Runnable onImageFailedListener;
    private ImageLoader imageLoader;
    private String url;
    private String clearedUrl;

    public NetworkImageView(Context context) {
        super(context);
        super.setErrorImageDrawable(failureMarker);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setErrorImageDrawable(failureMarker);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setErrorImageDrawable(failureMarker);
    }

    public void setOnImageLoadListener(Runnable listener) {
        onImageLoadListener = listener;
    }

    public void setOnImageFailedListener(Runnable listener) {
        onImageFailedListener = listener;
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        clearedUrl = null;
        super.setImageUrl(url, imageLoader);
    }

    public void loadImage(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader);
    }

    /**
     * Cancels any pending load and shows the default image, or nothing. The url is kept, so the
     * image comes back when the window is visible again.
     */
    public void clearImage() {
        if (url != null && imageLoader != null) {
            clearedUrl = url;
            super.setImageUrl(null, imageLoader);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && clearedUrl != null) {
            setImageUrl(clearedUrl, imageLoader);
        }
    }

    @Override
    public void setErrorImageResId(int errorImage) {
        // Volley keeps the marker as its error image; the resource is shown here on failure.
        errorImageResId = errorImage;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null && onImageLoadListener != null) {
            onImageLoadListener.run();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null && drawable == failureMarker) {
            if (errorImageResId != 0) {
                setImageResource(errorImageResId);
            } else {
                super.setImageDrawable(null);
            }
            if (onImageFailedListener != null) {
                onImageFailedListener.run();
            }
        } else {
            super.setImageDrawable(drawable);
        }
    }
}

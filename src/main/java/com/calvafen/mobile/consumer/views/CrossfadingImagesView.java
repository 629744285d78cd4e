/*
 * An ImageView that shows the first drawable in a list and, when the list has two or more, cycles
 * through them with crossfades. setDrawableList starts the cycle after 1.5 seconds. Each
 * crossfadeImages call runs a 1.5-second transition and posts the next pair 3 seconds later, so
 * every image rests for 1.5 seconds before the next fade begins.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.common.base.Preconditions;

import java.util.List;

public class CrossfadingImagesView extends ImageView {

    private List<Drawable> drawables = null;

    public CrossfadingImagesView(Context context) {
        super(context);
    }

    public CrossfadingImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableList(List<Drawable> drawables) {
        Preconditions.checkNotNull(drawables);

        this.drawables = drawables;
        // An empty list makes this get(0) throw, so callers must pass at least one drawable.
        setImageDrawable(drawables.get(0));
        if (drawables.size() > 1) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    crossfadeImages(0, 1);
                }
            }, 1500);
        }
    }

    // Fades from one image to the next, then schedules the following pair, wrapping around the list
    private void crossfadeImages(final int firstIndex, final int secondIndex) {
        final Drawable[] layers = new Drawable[2];
        layers[0] = drawables.get(firstIndex);
        layers[1] = drawables.get(secondIndex);
        // A null entry ends the cycle, because returning here skips posting the next step.
        if (layers[0] == null || layers[1] == null) {
            return;
        }

        TransitionDrawable crossfader = new TransitionDrawable(layers);
        // With cross-fading disabled, the first layer stays opaque while the second fades in over
        // it.
        crossfader.setCrossFadeEnabled(false);
        setImageDrawable(crossfader);

        setScaleType(ScaleType.CENTER_CROP);

        crossfader.startTransition(1500);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both indexes advance modulo the list size. With three drawables the pairs go
                // (0,1), (1,2), (2,0), then back to (0,1).
                crossfadeImages(
                        (firstIndex + 1) % drawables.size(),
                        (secondIndex + 1) % drawables.size());
            }
        }, 3000);
    }
}

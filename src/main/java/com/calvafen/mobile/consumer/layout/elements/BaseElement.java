/*
 * Abstract base for a layout element described by a JSON object. The constructor parses the
 * required "frame" entry. render() then asks the subclass to build a view, measures it, resolves
 * its position and attaches FrameLayout parameters. The id-to-bounds map and the render context's
 * width scale are passed to the resolver with each frame dimension. getBounds() and getView()
 * return null until render() has run.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.layout.reference.ReferenceResolver;
import com.calvafen.mobile.consumer.layout.geometry.Bounds;
import com.calvafen.mobile.consumer.layout.geometry.Point2;
import com.calvafen.mobile.consumer.layout.geometry.Size;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseElement {

    protected final AbstractStyledActivity activity;
    protected final JSONObject json;
    protected final WindowStyle renderContext;
    /**
     * Parsed once at construction from "frame". It holds the width, height, x and y dimensions
     * that computeBounds resolves on every render.
     */
    private final com.calvafen.mobile.consumer.layout.reference.Bounds frame;
    /**
     * Both stay null until render() runs, and createLayoutParams checks that they are set.
     */
    private View view = null;
    private Bounds bounds = null;

    /**
     * Uses getJSONObject rather than optJSONObject, so an element without a "frame" object fails
     * here with JSONException instead of later at render time.
     */
    public BaseElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity) throws JSONException {
        this.json = json;
        this.renderContext = renderContext;
        this.activity = activity;

        frame = new com.calvafen.mobile.consumer.layout.reference.Bounds(json.getJSONObject("frame"));
    }

    public final Bounds getBounds() {
        return bounds;
    }

    /**
     * Position is resolved only after measuring, because the x and y resolvers take the measured
     * width and height as an input.
     */
    private Bounds computeBounds(View view, Map<Integer, Bounds> idBounds, double scaleFactor) throws JSONException {
        // Pre-measure view size; zero out the width and height for the respective dimensions
        // requesting content-wrapping.
        Size size = ViewMeasurer.measure(view, isWrapWidth() ? 0 : ReferenceResolver.resolveVariable(frame.widthDimension, idBounds, scaleFactor), isWrapHeight() ? 0 : ReferenceResolver.resolveVariable(frame.heightDimension, idBounds, scaleFactor));

        // Resolve position given measured size
        int x = ReferenceResolver.resolveNegated(frame.xDimension, idBounds, scaleFactor, size.width);
        int y = ReferenceResolver.resolveNegated(frame.yDimension, idBounds, scaleFactor, size.height);

        return new Bounds(new Point2(x, y), size);
    }

    public final ElementType getType() {
        // A missing "type" key reads as an empty string, which is passed to fromName unchanged.
        return ElementType.fromName(json.optString("type"));
    }

    public final int getId() {
        // A missing "id" key gives 0.
        return json.optInt("id");
    }

    public final boolean isWrapWidth() {
        // True when the width dimension is marked variable. Such a width is measured as 0 and laid
        // out as WRAP_CONTENT.
        return frame.widthDimension.variable;
    }

    public final boolean isWrapHeight() {
        return frame.heightDimension.variable;
    }

    /**
     * The order matters: the view must exist before it can be measured, and the bounds must exist
     * before the layout params are built. Calling render again builds a fresh view and replaces
     * both stored values.
     */
    public final View render(Map<Integer, Bounds> idBounds, double referenceWidth) throws JSONException {
        view = buildView();

        double widthScale = renderContext.getWidthScale();
        bounds = computeBounds(view, idBounds, widthScale);

        FrameLayout.LayoutParams params = createLayoutParams();
        view.setLayoutParams(params);

        return view;
    }

    public final View getView() {
        return view;
    }

    protected abstract View buildView() throws JSONException;

    /**
     * A wrapped dimension gets WRAP_CONTENT instead of its measured size. The position becomes
     * left and top margins, which place the view absolutely inside a FrameLayout parent.
     */
    private FrameLayout.LayoutParams createLayoutParams() {
        com.google.common.base.Preconditions.checkNotNull(view);
        com.google.common.base.Preconditions.checkNotNull(bounds);

        int width = isWrapWidth() ? ViewGroup.LayoutParams.WRAP_CONTENT : bounds.getWidth();
        int height = isWrapHeight() ? ViewGroup.LayoutParams.WRAP_CONTENT : bounds.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = bounds.getX();
        params.topMargin = bounds.getY();

        return params;
    }
}

/*
 * A color swatch whose background image is loaded from a URL through ApiClient's shared image
 * loader. A diagonal line is drawn over it when the swatch is marked unavailable. The swatch type
 * chooses between a circle layout and a rectangle layout once, when init runs during construction.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.woodcraft.android.R;

public class ColorSwatchView extends FrameLayout{

    private NetworkImageView backgroundImage;
    private View diagonalLine;
    /**
     * Only "circle" selects the circular layout. Any other value, including this default that the
     * attribute constructor keeps, gives the rectangular one.
     */
    private String swatchType = "rectangle";

    public ColorSwatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSwatchView(Context context, String swatchType){
        super(context);
        this.swatchType = swatchType;
        init();
    }

    private void init(){
        if(swatchType.equals("circle")) {
            inflate(getContext(), R.layout.view_circle_color_swatch, this);
        } else {
            inflate(getContext(), R.layout.view_color_swatch, this);
        }
        backgroundImage = (NetworkImageView)findViewById(R.id.color_swatch_background);
        diagonalLine = findViewById(R.id.diagonal_line);
    }

    public void setImageUrl(String url) {
        backgroundImage.setImageUrl(url, ApiClient.getImageLoader());
        // Center-crop scaling makes the loaded image fill the swatch shape instead of being
        // letterboxed inside it.
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    // The diagonal line marks an unavailable swatch
    public void setAvailability(boolean available){
        if(available){
            diagonalLine.setVisibility(View.GONE);
        } else {
            diagonalLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This only stores the value. init has already inflated the layout, so the swatch's shape does
     * not change.
     */
    public void setSwatchType(String type){
        swatchType = type;
    }

    public String getSwatchType(){
        return swatchType;
    }
}

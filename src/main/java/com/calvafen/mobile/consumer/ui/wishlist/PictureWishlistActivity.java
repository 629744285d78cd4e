/*
 * Shows, in the wishlist image layout, the Bitmap passed in as the "data" extra, and reports
 * itself under the WISHLIST screen name.
 */
package com.calvafen.mobile.consumer.ui.wishlist;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.woodcraft.android.R;

public class PictureWishlistActivity extends AbstractStyledActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wishlist_image);
        // The launching intent must carry extras holding a Bitmap under "data".
        Bitmap bitmap = (Bitmap) getIntent().getExtras().get("data");

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected String getScreenName() {
        return "WISHLIST";
    }
}

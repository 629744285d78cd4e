/*
 * Shows every product from ProductsManager as a tappable row, but only once the user is signed in
 * through the session or holds a Facebook access token. Without either, it shows a must-log-in
 * message and starts a login: a Facebook dialog when AppConfig enables that login, otherwise the
 * merchant sign-in screen for a result. refreshWishlist rebuilds the rows and registers a change
 * listener under the key "WishlistActivity", so later changes rebuild them again. onDestroy
 * removes that listener by the same key.
 */
package com.calvafen.mobile.consumer.ui.wishlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.account.FacebookLoginHelper;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.account.callback.CompletionCallback;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.woodcraft.android.R;

import java.util.List;

public class ProductWishlistActivity extends AbstractStyledActivity {

    private LinearLayout listLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wishlist);

        // Both checks must fail to block the list, so either a session login or a Facebook token
        // alone is enough.
        if (!SessionManager.isLoggedIn() && com.facebook.AccessToken.getCurrentAccessToken() == null) {
            ToastUtils.showMessage(getResources().getString(R.string.ui_login_must_login_err));
            if (AppConfig.isEnabled(AppConfig.ConfigKey.HAS_FACEBOOK_LOGIN)) {
                if (com.facebook.AccessToken.getCurrentAccessToken() == null) {
                    FacebookLoginHelper.showLoginDialogFromActivity(this);
                } else {
                    FacebookLoginHelper.showLoginDialog(this, new CompletionCallback() {
                        @Override
                        public void onComplete() {
                            refreshWishlist();
                        }
                    });
                }
            } else {
                // Request code 1, and onActivityResult rebuilds the list whatever the code or
                // result.
                startActivityForResult(MerchantSignInActivity.createCheckoutOptsIntent(this, true), 1);
            }
        } else {
            refreshWishlist();
        }
    }

    private void refreshWishlist() {
        // The container is looked up again on each call, so this can run from the listener or from
        // onActivityResult after onCreate has set the content view.
        listLayout = (LinearLayout) findViewById(R.id.list);
        listLayout.removeAllViews();
        List<Product> items = ProductsManager.getInstance().getProducts();
        // The listener is registered on every rebuild under the same key that onDestroy removes.
        // Each reported change re-runs this method, which reads the manager's list again rather
        // than the list passed in.
        ProductsManager.getInstance().addChangeListener("WishlistActivity", new ProductsManager.WishlistChangeListener() {
            @Override
            public void onChanged(List<Product> products) {
                refreshWishlist();
            }
        });
        for (int i = 0; i < items.size(); i++) {
            final Product item = items.get(i);
            View view = item.bindView(this, false, null);
            view.setOnClickListener(new View.OnClickListener()  {
                @Override
                public void onClick(View view) {
                    // Without a product detail layout in the mobile config, a tap only shows a
                    // short error toast and opens nothing.
                    if(MobileConfigManager.getInstance().getConfig().getPdpLayout() == null) {
                        Toast.makeText(getApplicationContext(), "PDP Template Error", Toast.LENGTH_SHORT).show();
                    }else{
                        // A product with JSON opens its detail screen from that JSON; otherwise
                        // the screen is opened by the product's fallback id.
                        if(item.getJson() != null) {
                            startActivity(ProductDetailActivity.intentForProductJson(ProductWishlistActivity.this, item));
                        }else{
                            startActivity(ProductDetailActivity.intentForProductId(ProductWishlistActivity.this, item.getProductIdFallback()));
                        }
                    }
                }
            });

            listLayout.addView(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshWishlist();
    }

    @Override
    protected void onDestroy() {
        // The manager no longer holds this screen.
        ProductsManager.getInstance().removeChangeListener("WishlistActivity");
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "WISHLIST";
    }
}

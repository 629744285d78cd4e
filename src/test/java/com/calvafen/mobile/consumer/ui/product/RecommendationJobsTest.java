/*
 * Robolectric tests for product recommendations and multi-product links. The first opens a
 * product, checks its recommended cells, switches variant while counting finished recommendation
 * requests on the API client's request queue, then opens a recommended product. The second opens a
 * link listing several ids, checks which products are shown and opens one. Cells are found by
 * collecting every product summary grid view under a view.
 */
package com.calvafen.mobile.consumer.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.views.ProductSummaryGridView;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RecommendationJobsTest extends AppTestBase {
    private static List<ProductSummaryGridView> cells(View view) {
        return all(view, ProductSummaryGridView.class);
    }

    private static String text(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    @Test
    public void productPageRecommendsRelatedProductsThatOpen() {
        launch();
        ProductDetailActivity pdp = open("com.calvafen://product/P101");
        await("recommendations", () -> text(pdp).contains("You may also like"));
        List<ProductSummaryGridView> recommended = cells(pdp.getWindow().getDecorView());
        assertEquals(1, recommended.size());
        assertTrue(screenText(recommended.get(0)).contains("Chino Trousers"));

        // another colour loads the recommendations again; they are still shown once
        AtomicInteger loaded = new AtomicInteger();
        ApiClient.getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().contains("recommendations")) {
                loaded.incrementAndGet();
            }
        });
        View root = pdp.getWindow().getDecorView();
        click(root, "Blue");
        ProductJobsTest.choose("White");
        // One recommendations request finishes after the colour change, and the grid still holds
        // one cell, so the reload replaces the earlier cells instead of adding to them.
        await("recommendations again", () -> loaded.get() == 1);
        assertEquals(1, cells(root).size());

        recommended.get(0).performClick();
        ProductDetailActivity other = start(nextStarted(pdp));
        await("the recommended product", () -> text(other).contains("Straight-leg chinos"));
    }

    @Test
    public void productsLinkShowsTheSetAndOpensOne() {
        launch();
        // Three ids are given but two cells are expected: P999 yields no cell, and the other two
        // keep the order of the link.
        MultipleProductsActivity set = open("com.calvafen://products/P301,P401,P999");
        await("the products", () -> cells(set.getWindow().getDecorView()).size() == 2);
        List<ProductSummaryGridView> shown = cells(set.getWindow().getDecorView());
        assertTrue(screenText(shown.get(0)).contains("Wrap Dress"));
        assertTrue(screenText(shown.get(1)).contains("Cashmere Scarf"));

        // Clicking the second cell opens that product's detail page, the scarf.
        shown.get(1).performClick();
        ProductDetailActivity pdp = start(nextStarted(set));
        await("the scarf", () -> text(pdp).contains("Pure cashmere scarf"));
    }
}

/*
 * Keeps app-wide gift-option state in a lazily created singleton: gift settings parsed once from
 * the mobile configuration, a selected flag, and a message text held in a static field. The
 * configuration must be loaded before the first getInstance call, because later calls reuse the
 * data parsed then.
 */
package com.calvafen.mobile.consumer.gift;

import com.google.gson.Gson;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

public class GiftMessageManager {

    private static final CalvaFenLogger LOG = new CalvaFenLogger(GiftMessageManager.class);

    private static GiftMessageManager instance;

    private static Gson gson = new Gson();

    private static GiftMessageData giftData;

    private boolean selected = false;

    private static String message = null;


    private GiftMessageManager() {
    }

    public static synchronized GiftMessageManager getInstance() {
        if (instance == null) {
            instance = new GiftMessageManager();

            // The whole configuration JSON is parsed into GiftMessageData, so only top-level keys
            // matching its SerializedName values are picked up.
            String giftJson = MobileConfigManager.getInstance().getConfigJson().toString();
            giftData = gson.fromJson(giftJson, GiftMessageData.class);
        }
        return instance;
    }

    public GiftMessageData getGiftData() {
        return giftData;
    }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static void setMessage(String message) { GiftMessageManager.message = message; }

    public static String getMessage() {
        return message;
    }

    /**
     * Resets the flag and the shared static message; the parsed settings stay.
     */
    public void clear() {
        LOG.info("clearing gift message");
        selected = false;
        message = null;

    }

}

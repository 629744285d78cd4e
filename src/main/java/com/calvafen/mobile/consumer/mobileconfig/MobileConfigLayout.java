/*
 * Wraps one layout entry of the mobile config JSON and reads every field once, in the constructor.
 * Sorting a list of layouts puts them in ascending position.
 */
package com.calvafen.mobile.consumer.mobileconfig;

import com.google.common.base.Optional;

import org.json.JSONObject;

public class MobileConfigLayout implements Comparable<MobileConfigLayout>{

    private final String layoutId;
    private final String label;
    private String visibility;
    private final int position;
    private final JSONObject details;
    private final Optional<String> deepLink;
    private boolean paginate;

    /**
     * A missing string key becomes an empty string and a missing Position becomes 0. A missing
     * DeepLink gives an absent Optional.
     */
    MobileConfigLayout(JSONObject json) {
        layoutId = json.optString("LayoutID");
        label = json.optString("LayoutLabel");
        position = json.optInt("Position");
        details = json.optJSONObject("LayoutDetails");
        deepLink = Optional.fromNullable(json.optString("DeepLink", null));
        visibility = json.optString("Visibility");
        try {
            // LayoutOptions holds JSON inside a string, so it is parsed a second time. A null
            // details object, a missing key or bad JSON all fall into the catch, and paginate
            // stays false.
            JSONObject layoutOptions = new JSONObject(details.getString("LayoutOptions"));
            paginate = layoutOptions.getBoolean("Paginate") ? true : false;
        } catch (Exception e) {
            paginate = false;
        }
    }

    public String getLayoutId() {
        return layoutId;
    }

    public String getLabel() {
        return label;
    }

    public String getVisibility() { return visibility; }

    public Optional<String> getDeepLink() {
        return deepLink;
    }

    public int getPosition() {
        return position;
    }

    public boolean isPaginate() {
        return paginate;
    }

    /**
     * Negative when this layout comes first: positions 2 and 5 give -3.
     */
    public int compareByPosition(MobileConfigLayout o) {
        return this.position - o.position;
    }

    @Override
    public int compareTo(MobileConfigLayout o) {
        return compareByPosition(o);
    }

}

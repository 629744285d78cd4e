/*
 * Gson holder for a socialMedia list of Media items; the getter returns the field directly, null
 * when the key was missing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecentMediaResponse {
    @SerializedName("socialMedia")
    private List<Media> socialMedia;

    public List<Media> getSocialMedia() {
        return socialMedia;
    }

    public void setSocialMedia(List<Media> socialMedia) {
        this.socialMedia = socialMedia;
    }
}

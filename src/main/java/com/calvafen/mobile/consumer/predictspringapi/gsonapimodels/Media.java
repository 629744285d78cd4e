/*
 * Models one media post read by Gson, with its links, caption, author details and counters. Object
 * fields stay null when their keys are missing and numeric fields stay 0. As a result, every
 * getter except getDeepLinks can return null or 0 with no sign that the value was absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class Media {

    @SerializedName("deepLinks")
    private List<String> deepLinks;

    @SerializedName("mediaId")
    private String mediaId;

    @SerializedName("captionText")
    private String captionText;

    @SerializedName("link")
    private String link;

    @SerializedName("thumbnailImageLink")
    private String thumbnailImageLink;

    @SerializedName("imageLink")
    private String imageLink;

    @SerializedName("commentCount")
    private int commentCount;

    @SerializedName("likeCount")
    private int likeCount;

    @SerializedName("createUserName")
    private String createUserName;

    @SerializedName("createUserFullName")
    private String createUserFullName;

    @SerializedName("createdDate")
    private long createdDate;

    @SerializedName("createUserImageLink")
    private String createUserImageLink;

    public List<String> getDeepLinks() {
        // While the key is absent, each call builds a new empty LinkedList, so items added to it
        // are lost and the field stays null.
        return deepLinks == null ? new LinkedList<String>() : deepLinks;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getLink() {
        return link;
    }

    public String getThumbnailImageLink() {
        return thumbnailImageLink;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getCaptionText() {
        return captionText;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getCreateUserFullName() {
        return createUserFullName;
    }

    public String getCreateUserImageLink() {
        return createUserImageLink;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public long getCreatedDate() {
        // Returned exactly as received, with no unit or time zone conversion in this class.
        return createdDate;
    }
}

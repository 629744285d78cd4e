/*
 * Keeps Instagram media, the next page start index and a selected index in a process-wide
 * singleton, so a later reader gets the same list and positions. saveMedia replaces all three
 * together, and clearMedia resets them to an empty list and zeros.
 */
package com.calvafen.mobile.consumer.instagram;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.util.LinkedList;
import java.util.List;

public class InstagramMediaCache {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(InstagramMediaCache.class);

    private static InstagramMediaCache instance;

    private List<Media> media = new LinkedList<>();

    private int nextStartIndex = 0;

    private int selectedIndex = 0;

    private InstagramMediaCache() {
    }

    public void saveMedia(List<Media> mediaList, int nextStartIndex, int selectedIndex) {
        LOG.debug("saving instagram media with media size " + Integer.toString(mediaList.size()) + " nextStartIndex " + Integer.toString(nextStartIndex) + "  & selectedIndex " + Integer.toString(selectedIndex));
        // Keeps the caller's list itself, so later changes to that list show through getMedia.
        this.media = mediaList;
        this.nextStartIndex = nextStartIndex;
        this.selectedIndex = selectedIndex;
    }

    public void clearMedia() {
        LOG.debug("clear media being called");
        // A new list rather than clearing the old one, so a list handed out earlier is left as it
        // was.
        this.media = new LinkedList<>();
        this.nextStartIndex = 0;
        this.selectedIndex = 0;
    }

    public List<Media> getMedia() {
        return media;
    }

    public int getNextStartIndex() {
        return nextStartIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public static synchronized InstagramMediaCache getInstance() {
        if (instance == null) {
            instance = new InstagramMediaCache();
        }
        return instance;
    }
}

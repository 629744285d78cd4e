package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays one video from a URL, silently and in a loop, starting as soon as it is ready.
 */
public class VideoSlideView extends FrameLayout {

    private final VideoView videoView;

    public VideoSlideView(Context context, String videoUrl) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
                videoView.start();
            }
        });
        videoView.setVideoURI(Uri.parse(videoUrl));
    }

    public void pause() {
        videoView.pause();
    }

    public void resume() {
        videoView.start();
    }

    /**
     * Stops playback and frees the player; the view shows nothing afterwards.
     */
    public void release() {
        videoView.stopPlayback();
    }
}

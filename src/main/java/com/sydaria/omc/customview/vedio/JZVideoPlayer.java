/*
 * Wraps a VideoView with the platform MediaController on a black background and toasts playback
 * errors. Every player that play is called on joins a static list, so pauseAll pauses whatever is
 * playing, and releaseAll stops each player, takes it out of its parent and empties the list.
 */
package com.sydaria.omc.customview.vedio;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/** The app's video player: a VideoView with the system MediaController; pauseAll/releaseAll act on every live player. */
public class JZVideoPlayer extends FrameLayout {

    /**
     * Holds every player passed to play until releaseAll clears the list.
     */
    private static final List<JZVideoPlayer> PLAYERS = new ArrayList<>();

    protected final VideoView videoView;

    public JZVideoPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setMediaController(new MediaController(context));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getContext(), "视频无法播放", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the toast is the only message.
                return true;
            }
        });
    }

    protected void play(String url) {
        // The player is listed before the url check, so even a player with an empty url is
        // released by releaseAll.
        PLAYERS.add(this);
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), "视频地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    public static void pauseAll() {
        for (JZVideoPlayer player : PLAYERS) {
            if (player.videoView.isPlaying()) {
                player.videoView.pause();
            }
        }
    }

    public static void releaseAll() {
        for (JZVideoPlayer player : PLAYERS) {
            player.videoView.stopPlayback();
            if (player.getParent() instanceof ViewGroup) {
                ((ViewGroup) player.getParent()).removeView(player);
            }
        }
        // Cleared after the loop so the list is not changed while it is being iterated.
        PLAYERS.clear();
    }
}

/*
 * Adds a title strip across the top of the player and offers startPlay, which lays a new
 * full-screen player over the current activity's content and starts the url. The player stays
 * there until something removes it, such as JZVideoPlayer.releaseAll.
 */
package com.sydaria.omc.customview.vedio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** Full-screen player with the title shown across its top. */
public class JZVideoPlayerStandard extends JZVideoPlayer {

    private final TextView titleView;

    public JZVideoPlayerStandard(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // Translucent black behind white text keeps the title readable over the video.
        titleView.setBackgroundColor(0x66000000);
        titleView.setTextSize(16);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** Adds a full-screen player over the activity's content and starts playing url. */
    public static void startPlay(Context context, Class<JZVideoPlayerStandard> type, String url, String title) {
        // context must be an Activity, because the player is added through addContentView.
        JZVideoPlayerStandard player = new JZVideoPlayerStandard(context);
        player.titleView.setText(title);
        ((Activity) context).addContentView(player, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player.play(url);
    }
}

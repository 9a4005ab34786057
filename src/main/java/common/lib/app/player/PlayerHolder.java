/*
 * One pooled player: builds an ExoPlayer and a control bar that drives it, adds a full-screen
 * button to that bar, and keeps the URL last prepared so views can avoid preparing the same source
 * again.
 */
package common.lib.app.player;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.a9hifi.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * 池里的一个播放器，带它的控制条（控制条上有全屏按钮 full_play_img），以及正在播放的地址
 */
public class PlayerHolder {
    public SimpleExoPlayer exoPlayer;
    public PlayerControlView controlView;
    /**
     * Written by VideoPlayView after it prepares a source; it stays null until the first prepare.
     */
    public String playUrl;

    public PlayerHolder(Context context) {
        exoPlayer = new SimpleExoPlayer.Builder(context).build();
        controlView = new PlayerControlView(context);
        controlView.setPlayer(exoPlayer);
        ImageView fullPlay = new ImageView(context);
        // VideoPlayView finds the button by this id and attaches its full-screen click handler.
        fullPlay.setId(R.id.full_play_img);
        fullPlay.setImageResource(R.drawable.video_full);
        controlView.addView(fullPlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Shows this player in the view, or takes it away. */
    public void bindPlayerView(PlayerView playerView, boolean bind) {
        // Unbinding only clears the view's player; the player itself stays prepared and remains in
        // the pool.
        playerView.setPlayer(bind ? exoPlayer : null);
    }
}

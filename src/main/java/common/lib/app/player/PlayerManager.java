/*
 * Keeps players in a static map by key and creates one on first request, so every view that asks
 * for the same key shares one player, one control bar and one prepared URL.
 */
package common.lib.app.player;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.HashMap;
import java.util.Map;

import app.core.AppContext;

/**
 * 播放器池：每个 key 一个播放器，小窗和全屏用同一个 key 时接着播放
 */
public class PlayerManager {
    public static final Map<String, PlayerHolder> holders = new HashMap<>();

    public static PlayerHolder getHolder(String key) {
        PlayerHolder holder = holders.get(key);
        if (holder == null) {
            holder = new PlayerHolder(AppContext.getContext());
            holders.put(key, holder);
        }
        return holder;
    }

    public static MediaSource createMediaSource(String url) {
        // Builds a progressive source for a single media file at the URL.
        return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(AppContext.getContext()))
                .createMediaSource(Uri.parse(url));
    }

    public static void release(String key) {
        // After removal, the next getHolder call for this key builds a new player; an unknown key
        // does nothing.
        PlayerHolder holder = holders.remove(key);
        if (holder != null) {
            holder.exoPlayer.release();
        }
    }
}

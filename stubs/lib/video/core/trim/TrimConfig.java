/*
 * The same 60-second limit is held twice, in seconds and in milliseconds, and the two statics are
 * not linked.
 */
package video.core.trim;

/**
 * Stand-in for the video library's trim settings (the library is not served, see
 * {@link com.example.videolibrary.features.trim.VideoTrimmerActivity}): the longest clip allowed.
 */
public class TrimConfig {
    public static int maxDuration = 60;
    public static long maxDurationMs = 60000L;
}

/*
 * All three callbacks do nothing here, so any reaction comes from a subclass's overrides.
 */
package video.callback;

/**
 * Stand-in for the video library's transcode callback (the library is not served, see
 * {@link video.core.transcode.VideoTranscoder}): progress lines, then success or failure.
 */
public class TranscodeListener {

    public void onProgress(String line) {
    }

    public void onSuccess(String output) {
    }

    public void onFailure(String message) {
    }
}

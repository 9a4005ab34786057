package e.m.a.k;

/**
 * Stand-in for the video compressor's progress listener (the compressor is not served, see
 * {@link e.m.a.h_2}): progress from 0 to 1.
 */
public interface k_2 {
    void a(float progress);
}

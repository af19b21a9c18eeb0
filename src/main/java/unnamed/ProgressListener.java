package unnamed;

/**
 * Told of a request's progress: 1 sent, 2 bytes read (total, current), 3 done, 4 failed,
 * 7 cancelled.
 */
public interface ProgressListener {
    void onStateChanged(int state, int total, int current);
}

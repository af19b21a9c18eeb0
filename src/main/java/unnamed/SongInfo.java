package unnamed;

/**
 * A song of an album: its id, its size in bytes and where its data is fetched.
 */
public final class SongInfo {
    public String id;
    public int size;
    public String url;

    public SongInfo(String id, int size, String url) {
        this.id = id;
        this.size = size;
        this.url = url;
    }
}

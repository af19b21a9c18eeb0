package unnamed;

/**
 * An image of an album: the thumbnail comes from its note, the caption from its number.
 */
public final class ImageInfo {
    public String id;
    public String thumbUrl;
    public String fullUrl;
    public String caption;

    public ImageInfo(String id, String note, String imgUrl, String title, String numb) {
        this.id = id;
        this.thumbUrl = note;
        this.fullUrl = imgUrl;
        this.caption = numb;
    }
}

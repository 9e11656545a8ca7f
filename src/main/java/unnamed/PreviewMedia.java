package unnamed;

/** An image or video (isCircle) to preview. */
public final class PreviewMedia {
    final String url;
    final boolean isCircle;

    public PreviewMedia(String thumb, String url, boolean isCircle) {
        this.url = url;
        this.isCircle = isCircle;
    }
}

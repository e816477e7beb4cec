/*
 * Lists the image quality presets offered for a session, each carrying an integer id, a color
 * depth and whether JPEG is allowed. fromId maps a stored id back to its preset, and RemoteSession
 * reads the depth and JPEG flag when building encoding settings.
 */
package vnc;

public enum ImageQuality {
    AUTO_QUALITY(26, 16, false),
    LOW_QUALITY(6, 6,  false),
    MEDIUM_QUALITY(16, 16, false),
    HIGH_QUALITY(24, 24, true),
    ULTRA_QUALITY(25, 24, true)
    ;

    /**
     * Scans every constant and keeps the last match; an id with no preset, such as 7, falls back
     * to AUTO_QUALITY.
     */
    public static ImageQuality fromId(int id_) {
        ImageQuality r = AUTO_QUALITY;
        for (ImageQuality iq: values())
            if (iq.getId() == id_)
                r = iq;
        return r;
    }

    private int id;
    private int colorDepth;
    private boolean allowJpeg;

    ImageQuality(int id_, int colorDepth_, boolean allowJpeg_) {
        id = id_;
        colorDepth = colorDepth_;
        allowJpeg = allowJpeg_;
    }

    public int getColorDepth() {
        return colorDepth;
    }

    public int getId() {
        return id;
    }

    public boolean isAllowJpeg() {
        return allowJpeg;
    }

    @Override
    public String toString() {
        // Renders every field for logging, e.g. "name: LOW_QUALITY; id: 6; color depth: 6; allow
        // jpeg: false".
        String r = "name: " + name() + "; id: " + id + "; color depth: " + colorDepth + "; allow jpeg: " + allowJpeg;
        return r;
    }
}

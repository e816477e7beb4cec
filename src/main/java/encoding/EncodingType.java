package encoding;

/**
 * RFB encodings with their ids.
 */
public enum EncodingType {
	RAW_ENCODING(0),
	COPY_RECT(1),
	HEXTILE(5),
	TIGHT(7),
	ZRLE(16),
	/** Pseudo-encoding: JPEG at quality level 6 (-32 + level). */
	JPEG_QUALITY_LEVEL_6(-26);

	private final int id;

	EncodingType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** The encoding with this id; IllegalArgumentException for an unknown id. */
	public static EncodingType fromId(int id) {
		for (EncodingType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown encoding id: " + id);
	}
}

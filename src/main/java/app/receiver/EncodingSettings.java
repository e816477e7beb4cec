package app.receiver;

import encoding.EncodingType;
import settings.SettingsUpdate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What the session asks the server for: the encoding, the colour depth of the pixel format, JPEG
 * and CopyRect. apply() tells the listening sessions to send the new settings.
 */
public class EncodingSettings {

	private EncodingType encoding = EncodingType.TIGHT;
	private int colorDepth = 16;
	private int jpegQuality = -6;
	private boolean copyRect = true;
	private boolean viewOnly;
	private final List<RfbSession> listeners = new ArrayList<RfbSession>();

	public static EncodingSettings getDefaultSettings() {
		return new EncodingSettings();
	}

	public void setEncoding(EncodingType encoding) {
		this.encoding = encoding;
	}

	/**
	 * The colour depth of the pixel format, for example 6, 16 or 24.
	 */
	public void setQualityLevel(int colorDepth) {
		this.colorDepth = colorDepth;
	}

	public int getColorDepth() {
		return colorDepth;
	}

	/**
	 * A JPEG quality level from 0 to 9; a negative value turns JPEG off.
	 */
	public void setJpegQuality(int jpegQuality) {
		this.jpegQuality = jpegQuality;
	}

	public void setCopyRect(boolean copyRect) {
		this.copyRect = copyRect;
	}

	public void setViewOnly(boolean viewOnly) {
		this.viewOnly = viewOnly;
	}

	public boolean isViewOnly() {
		return viewOnly;
	}

	public void addListener(RfbSession listener) {
		listeners.add(listener);
	}

	public void apply() {
		for (RfbSession listener : listeners) {
			listener.settingsChanged(new SettingsUpdate(this));
		}
	}

	/**
	 * The encodings for SetEncodings, the preferred one first. JPEG is asked for with RFB's
	 * quality-level pseudo-encoding, -32 + level.
	 */
	public Set<EncodingType> getEncodings() {
		Set<EncodingType> encodings = new LinkedHashSet<EncodingType>();
		encodings.add(encoding);
		if (copyRect) {
			encodings.add(EncodingType.COPY_RECT);
		}
		if (jpegQuality >= 0) {
			encodings.add(EncodingType.fromId(-32 + jpegQuality));
		}
		return encodings;
	}
}

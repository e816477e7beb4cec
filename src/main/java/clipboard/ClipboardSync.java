package clipboard;

import android.text.ClipboardManager;

import app.receiver.RfbSession;
import handler.DataSink;

import java.nio.charset.StandardCharsets;

/**
 * Puts the text the host sends from its clipboard on the phone's clipboard, while enabled.
 */
public class ClipboardSync implements DataSink {

	private final RfbSession session;
	private final ClipboardManager clipboard;
	private final String language;
	private boolean enabled;

	public ClipboardSync(RfbSession session, ClipboardManager clipboard, String language) {
		this.session = session;
		this.clipboard = clipboard;
		this.language = language;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void onClipboardText(String text) {
		if (enabled && clipboard != null) {
			clipboard.setText(text);
		}
	}

	/**
	 * RFB cut text: Latin-1.
	 */
	@Override
	public void write(byte[] data) {
		onClipboardText(new String(data, StandardCharsets.ISO_8859_1));
	}
}

package handler;

/**
 * Told about the mobile extension messages the server sends on the second connection.
 */
public interface MobileEventListener {

	void onClipboardText(String text);

	void onImeConfirm(boolean result);

	void onMobileExtensionInfo(String json);

	void onScreenCaptureStateChanged(boolean started);
}

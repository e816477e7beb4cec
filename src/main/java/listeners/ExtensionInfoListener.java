package listeners;

/**
 * Told what the host's mobile extension reports about itself and its screen capture.
 */
public interface ExtensionInfoListener {

	void onMobileExtensionInfo(String json);

	void onScreenCaptureStateChanged(boolean started);
}

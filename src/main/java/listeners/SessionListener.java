/*
 * The session gets its renderer from createRenderer, for the framebuffer's size and pixel format,
 * and reports redrawn regions, cursor, pixel-format and settings changes through the other
 * callbacks.
 */
package listeners;

import config.RenderConfig;
import geometry.ImageRegion;
import render.AbstractRenderer;
import settings.SettingsUpdate;
import source.RenderSource;

/**
 * The display the session draws into.
 */
public interface SessionListener {

	AbstractRenderer createRenderer(RenderSource renderSource, int width, int height, RenderConfig pixelFormat);

	void onRendererUpdate(ImageRegion region);

	void updateCursor();

	void setPixelFormat(RenderConfig pixelFormat);

	void settingsChanged(SettingsUpdate update);
}

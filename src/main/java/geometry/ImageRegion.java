package geometry;

/**
 * One rectangle of the remote framebuffer, as carried by a framebuffer update.
 */
public class ImageRegion {
	public int x;
	public int y;
	public int width;
	public int height;

	public ImageRegion(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}

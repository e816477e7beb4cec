package util;

import android.graphics.Matrix;

/**
 * Converts between remote framebuffer and view coordinates through the values of the view's
 * image matrix (scale and translation only).
 */
public class CoordinateMapper {

	public static float toScreenX(float[] m, float remoteX) {
		return remoteX * m[Matrix.MSCALE_X] + m[Matrix.MTRANS_X];
	}

	public static float toScreenY(float[] m, float remoteY) {
		return remoteY * m[Matrix.MSCALE_Y] + m[Matrix.MTRANS_Y];
	}

	public static short toRemoteX(float[] m, float screenX) {
		return (short) ((screenX - m[Matrix.MTRANS_X]) / m[Matrix.MSCALE_X]);
	}

	public static short toRemoteY(float[] m, float screenY) {
		return (short) ((screenY - m[Matrix.MTRANS_Y]) / m[Matrix.MSCALE_Y]);
	}

	/**
	 * The view fills the screen, so a touch's y needs no correction.
	 */
	public static float correctY(float y) {
		return y;
	}
}

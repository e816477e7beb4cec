/*
 * Holds a saved view of a remote screen: cursor position, a nine-value matrix and a resolution.
 * These map one to one onto the cursor_position, matrix_0 to matrix_8 and resolution columns. The
 * matrix array is stored by reference, without a copy.
 */
package app.connection;

import android.graphics.Point;
import android.graphics.PointF;

public class DisplayState {
    private float cursorX;
    private float cursorY;
    /**
     * Must hold at least nine values, because updateDisplayState reads indexes 0 to 8.
     */
    private float[] matrix;
    private int resolutionWidth;
    private int resolutionHeight;

    public DisplayState (float cursorX, float cursorY, float[] matrix, int resolutionWidth, int resolutionHeight) {
        this.cursorX = cursorX;
        this.cursorY = cursorY;
        this.matrix = matrix;
        this.resolutionWidth = resolutionWidth;
        this.resolutionHeight = resolutionHeight;
    }

    /**
     * Takes the same data as graphics objects, with the resolution's x as width and y as height.
     */
    public DisplayState (PointF cursorPosition, float[] matrix, Point resolution) {
        this.cursorX = cursorPosition.x;
        this.cursorY = cursorPosition.y;
        this.matrix = matrix;
        this.resolutionWidth = resolution.x;
        this.resolutionHeight = resolution.y;

    }

    public float getCursorX() {
        return cursorX;
    }

    public float getCursorY() {
        return cursorY;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public int getResolutionHeight() {
        return resolutionHeight;
    }

    public int getResolutionWidth() {
        return resolutionWidth;
    }
}

package app.colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

/**
 * Color state list helpers.
 */
public abstract class ColorStateHelper {

    static final String logTag = ColorStateHelper.class.getSimpleName();
    private final static int[] pressedState = new int[]{android.R.attr.state_pressed};
    private final static int[] focusedState = new int[]{android.R.attr.state_focused};
    private final static int[] selectedPressedState = new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
    private final static int[] selectedState = new int[]{android.R.attr.state_selected};
    private final static int[] enabledPressedState = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
    /**
     * Create a ripple color state list for a given color state list.
     * <p>
     * The alpha of each color is doubled.
     *
     * @param rippleColor The base ripple color state list.
     */
    public static ColorStateList createRippleColorStateList(ColorStateList rippleColor) {
        return new ColorStateList(
                new int[][]
                        {
                                selectedState,
                                focusedState,
                                StateSet.NOTHING
                        },
                new int[]
                        {
                                getRippleColorForState(rippleColor, selectedPressedState),
                                getRippleColorForState(rippleColor, focusedState),
                                getRippleColorForState(rippleColor, pressedState)
                        }
        );
    }

    /**
     * Get a color with doubled alpha component, capped at 255.
     *
     * @param color The base color.
     */
    private static int withDoubledAlpha(int color) {
        int alpha = Math.min(2 * Color.alpha(color), 0xff);
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /**
     * Get the ripple color for a new state array.
     *
     * @param rippleColor The ripple color.
     * @param newState    The new state array.
     */
    private static int getRippleColorForState(ColorStateList rippleColor, int[] newState) {
        int rippleSource = rippleColor != null
                ? rippleColor.getColorForState(newState, rippleColor.getDefaultColor())
                : Color.TRANSPARENT;

        return withDoubledAlpha(rippleSource);
    }

    /**
     * Returns the given color state list, or a transparent one if it is null.
     * <p>
     * On API 27 and lower, a warning is logged when the default color is transparent
     * but the enabled and pressed color is not.
     *
     * @param rippleColor The color state list for the ripple.
     */
    public static ColorStateList ensureDefaultColor(ColorStateList rippleColor) {
        if (rippleColor != null) {
            //noinspection ConstantConditions
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 &&
                    Color.alpha(rippleColor.getDefaultColor()) == 0 &&
                    Color.alpha(rippleColor.getColorForState(enabledPressedState, Color.TRANSPARENT)) != 0) {
                Log.w(logTag, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
            }
        } else {
            return ColorStateList.valueOf(Color.TRANSPARENT);
        }

        return rippleColor;
    }

    /**
     * Check if the state set is enabled and pressed/focused/hovered.
     */
    public static boolean isEnabledAndActive(final int[] stateSet) {
        boolean enabled = false;
        boolean active = false;

        for (final int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused ||
                    state == android.R.attr.state_pressed ||
                    state == android.R.attr.state_hovered) {
                active = true;
            }
        }

        return enabled && active;
    }
}

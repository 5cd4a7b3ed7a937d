package uk.garralix.visionflix.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures of the device: the display size in pixels and a size class from the diagonal in
 * inches. Values are read once, when the object is built.
 */
public class DeviceInchesUtil {
    public static final String SMALL = "SMALL";
    public static final String LARGE = "LARGE";

    /**
     * Screens with a diagonal below this many inches count as small.
     */
    private static final double SMALL_SCREEN_MAX_INCHES = 5.0;

    private int heightInPixel;
    private int widthInPixel;
    private double inches;

    public DeviceInchesUtil(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        heightInPixel = displayMetrics.heightPixels;
        widthInPixel = displayMetrics.widthPixels;

        // xdpi and ydpi are the physical pixels per inch along each axis.
        double widthInches = widthInPixel / (double) displayMetrics.xdpi;
        double heightInches = heightInPixel / (double) displayMetrics.ydpi;
        inches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
    }

    public int getHeightInPixel() {
        return heightInPixel;
    }

    public int getWidthInPixel() {
        return widthInPixel;
    }

    /**
     * "SMALL" for a diagonal under 5 inches, otherwise "LARGE", matching the small_inches and
     * large_inches dimensions.
     */
    public String getSize() {
        return inches < SMALL_SCREEN_MAX_INCHES ? SMALL : LARGE;
    }
}

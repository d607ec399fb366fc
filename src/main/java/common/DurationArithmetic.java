package common;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * Screen rotation for the local media screens and the main screen. On phones and tablets a rotate
 * button switches between landscape and portrait; the choice is stored and applied to every screen
 * that calls init. TV boxes have no rotate button and keep the system's orientation.
 */
public final class DurationArithmetic {
    private static final String PREFS = "screen_rotation_v145";
    private static final String KEY = "orientation";

    private DurationArithmetic() {
    }

    /** True on devices that can be turned by hand: not a TV (leanback or television UI mode). */
    public static boolean supportsRotation(Activity activity) {
        UiModeManager uiMode = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        if (uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return false;
        }
        PackageManager pm = activity.getPackageManager();
        return !pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                && !pm.hasSystemFeature("android.software.leanback_only");
    }

    public static boolean isRotateButtonEnabled(Activity activity) {
        return supportsRotation(activity);
    }

    /** Applies the stored orientation; without a stored choice the system decides. */
    public static void init(Activity activity) {
        if (!supportsRotation(activity)) {
            return;
        }
        int orientation = prefs(activity).getInt(KEY, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public static void applyActivityRotationLock(Activity activity) {
        init(activity);
    }

    /**
     * Turns the screen: landscape becomes portrait and anything else becomes landscape. The choice
     * is stored, so the other screens open the same way.
     */
    public static void openFor(Activity activity) {
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int orientation = landscape
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        prefs(activity).edit().putInt(KEY, orientation).apply();
        activity.setRequestedOrientation(orientation);
    }

    /** The local player's "↻ Zaslon" button. */
    public static void showPlayerChooser(Activity activity) {
        openFor(activity);
    }

    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

/*
 * Static UI helpers shared across the app. Most of them read ApplicationLoader's context or
 * handler, so ApplicationLoader.onCreate must have run first. They cover unit conversion, font
 * caching, posting to the main thread, status bar tweaks, a shake animation and the clipboard.
 */
package org.telegram.messenger;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.util.HashMap;

public class AndroidUtilities {
    /**
     * Keyed by asset path and guarded by synchronizing on the map itself.
     */
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    /** Density-independent pixels to pixels, rounded up. */
    public static int dp(float value) {
        // Skips the display lookup; ceil would give 0 anyway.
        if (value == 0) {
            return 0;
        }
        // Example: density 2.625 and value 10 give ceil(26.25) = 27, while -10 gives ceil(-26.25)
        // = -26.
        return (int) Math.ceil(ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density * value);
    }

    /** A font from the assets, loaded once; null when it can't be read. */
    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(assetPath);
            // A font that failed to load is not cached, so each later call tries again and returns
            // null again if it still fails.
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                    typefaceCache.put(assetPath, typeface);
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
            return typeface;
        }
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            // applicationHandler is bound to the main looper, so runnables run on the UI thread.
            ApplicationLoader.applicationHandler.post(runnable);
        } else {
            ApplicationLoader.applicationHandler.postDelayed(runnable, delay);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Shakes the view sideways by x dp, six strokes from stroke num on, and leaves it in place. */
    public static void shakeView(View view, float x, int num) {
        if (num >= 6) {
            view.setTranslationX(0);
            return;
        }
        // Each stroke lasts 50 ms and flips the sign for the next. With num 0 the targets are x,
        // -x, x, -x, x, -x dp, and the call with num 6 puts the view back at 0.
        view.animate().translationX(dp(x)).setDuration(50)
                .withEndAction(() -> shakeView(view, num == 5 ? 0 : -x, num + 1)).start();
    }

    /** Dark status bar icons on a light bar when enable, light icons otherwise. */
    public static void setLightStatusBar(Window window, boolean enable) {
        // The light status bar flag exists from API 23 on; older systems are left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        // Starts from the current flags so the other system UI flags are kept.
        int flags = decor.getSystemUiVisibility();
        if (enable) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void addToClipboard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
    }
}

/*
 * Shows an empty full-screen launch screen. Before the content is set, it stretches the window
 * under the system bars and hides them with sticky immersive mode, and it consumes window insets
 * so the content gets no padding. The system UI flags read at creation are restored in onPause,
 * and the immersive flags are applied again in onResume. The width, a 9:16 height and their dp
 * sizes are only computed for a debug log.
 */
package org.telegram.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.telegram.messenger.FileLog;

/**
 * 启动页
 */
public class SplashActivity extends Activity {

    /**
     * The decor view's system UI flags before onCreate changed them; onPause restores them.
     */
    int defaultSystemUIFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before any flags are applied, so it records the default state.
        defaultSystemUIFlag = getWindow().getDecorView().getSystemUiVisibility();
        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen decorations.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(content);

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        float density = metrics.density;
        if (density <= 0) {
            density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        }

        int width = metrics.widthPixels;
        // The height assumes a 9:16 portrait shape from the real width; for example, 1080 px wide
        // gives 1920.
        int height = width * 16 / 9;

        // Sizes in dp, rounded up; at density 3, 1080 by 1920 px gives 360 by 640.
        float wpi = (float) Math.ceil(width / density);
        float hpi = (float) Math.ceil(height / density);

        FileLog.d(metrics.widthPixels + "x" + height + " : " + wpi + "x" + hpi);

        content.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                FileLog.d("onApplyWindowInsets : " + windowInsets.getSystemWindowInsetTop());
                // Padding is cleared and the insets consumed, so the content is laid out over the
                // whole window, including under the status bar.
                view.setPadding(0, 0, 0, 0);
                return windowInsets.consumeSystemWindowInsets();
            }
        });
        content.requestApplyInsets();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().getDecorView().setSystemUiVisibility(defaultSystemUIFlag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are set again on every resume because onPause put the default flags
        // back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

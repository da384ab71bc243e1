/*
 * Launches LaunchActivity under Robolectric with native graphics, pointing the app at a ChatServer
 * on a free port. After the main looper is drained, the window's view tree is walked to print the
 * visible texts, and the decor view is drawn into a PNG. The server is stopped in finally, so a
 * failed launch or a failed write still releases the port.
 */
package org.telegram.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.tgnet.ConnectionsManager;

import java.io.File;
import java.io.FileOutputStream;

import chatserver.ChatServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The README's start command: the host's part only. Starts the server stand-in on a free loopback
 * port, points the app at it, launches LaunchActivity as Android does, prints the texts on screen
 * and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ChatServer server = ChatServer.start(0);
        try {
            ConnectionsManager.setServerAddress(server.url());
            // setup() takes the activity through create, start and resume. Idling the main looper
            // afterwards runs the work the launch posted, so the tree printed below is the settled
            // screen.
            Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            shadowOf(getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            System.out.println("== Texts on screen:");
            printTexts(decor);
            // The bitmap takes the decor view's laid-out size. The quality argument 100 has no
            // effect for PNG, which is lossless.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and the target directory
            // must already exist or FileOutputStream throws.
            File file = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Screen written to " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first and pre-order. A view that is INVISIBLE or GONE prunes its whole subtree. A
     * TextView with empty text prints its hint instead, and prints nothing when both are empty or
     * the hint is null. EditText and Button are TextViews, so their labels and hints print too. A
     * ViewGroup's children are visited in index order, so output follows layout order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

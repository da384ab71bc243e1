/*
 * Exercises the my-QR-code screen end to end. The card shows the user's name and username, and its
 * QR image decodes to the invite link built from the server's link prefix. Share writes a PNG and
 * sends it through a chooser, and Save asks for storage permission before inserting into
 * MediaStore. qrBitmap finds the image by walking the screen's view tree, and the ZXing reader
 * decodes its pixels; native graphics mode is needed so the bitmap holds real pixels for the
 * decoder.
 */
package org.telegram.ui;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.AppTestCase;
import org.telegram.messenger.MessagesController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeActivityTest extends AppTestCase {

    /**
     * Depth-first search, children in index order, for the first ImageView showing a
     * BitmapDrawable; returns null when there is none, which the caller would hit as a
     * NullPointerException.
     */
    private static Bitmap qrBitmap(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Bitmap found = qrBitmap(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void my_card_shows_my_link_and_is_shared_and_saved() throws Exception {
        server.addAccount("alice01", "secret1", "Alice", "8613800000001");
        int alice = logIn("alice01", "secret1");
        // a start with the stored account loads the server's config too
        restart();
        // linkPrefix only becomes host:port once the config arrives, and the QR link is built from
        // it, so the card must not be opened before this holds.
        waitFor(() -> ("127.0.0.1:" + server.port()).equals(MessagesController.getInstance(0).linkPrefix));
        tapTab(2);
        click("My QR code");
        assertTrue(top() instanceof QrcodeActivity);
        assertNotNull(findText("Alice"));
        assertNotNull(findText("Username: alice01"));
        Bitmap bitmap = qrBitmap(fragmentView(top()));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // Expected shape: the prefix, then type=user, the username, an empty chat_id and the
        // numeric user id returned by logIn.
        assertEquals("http://127.0.0.1:" + server.port() + "?type=user&username=alice01&chat_id=&user_id=" + alice, link);

        // Cleared so that the check for the invite event only sees what the Share click records.
        MobclickAgent.getEvents().clear();
        click("Share");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream uri must come from the app's file provider authority, and the PNG behind it
        // is named after the username in the external media folder.
        assertEquals("chat.zhifeiji.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertTrue(new File(activity.getExternalFilesDir("media"), "alice01.png").length() > 0);
        assertTrue(MobclickAgent.getEvents().contains("invite"));

        click("Save");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(dialog, "Storage permission is needed to save the QR code to your gallery"));
        findText(dialog, "Allow").performClick();
        // The rationale dialog's Allow only requests the permission; with nothing granted yet, no
        // MediaStore insert may have happened.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        assertTrue(resolver.getInsertStatements().isEmpty());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click("Save");
        // After the grant, the first insert statement the resolver recorded is the gallery entry
        // named after the username.
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("alice01", values.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        assertEquals("Saved to gallery", ShadowToast.getTextOfLatestToast());

        // a gallery that refuses the entry gets nothing written, and the screen stays
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            // Returning null from insert is how this provider refuses the entry.
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        click("Save");
        assertTrue(top() instanceof QrcodeActivity);
    }
}

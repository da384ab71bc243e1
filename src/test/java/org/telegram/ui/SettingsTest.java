/*
 * Logs in, opens Settings from the third tab and follows each row. These include the notification
 * and privacy screens, and a reset-password screen whose phone and country fields are locked to
 * the signed-in account. FAQ and legal pages are shown in a WebView, and the cache screen shows a
 * size and clears it. The language picker's choice is persisted and reaches both the UI texts and
 * the background service's notification. The login screen's own language switch is checked without
 * logging in.
 */
package org.telegram.ui;

import android.app.Notification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.telegram.AppTestCase;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationsService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import chat.zhifeiji.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's Settings (CurrencyActivity) and the screens its rows open. */
public class SettingsTest extends AppTestCase {

    /** Logs in with a phone and opens Settings from the Me tab. */
    private void openSettings() {
        server.addAccount("alice01", "secret123", "Alice", "8613800000000");
        logIn("alice01", "secret123");
        // Advances the main looper by 300 ms, so delayed work posted after login runs before the
        // tab is clicked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        ((ViewGroup) activity.findViewById(R.id.tab_container)).getChildAt(2).findViewById(R.id.tab_view).performClick();
        idle();
        click("Settings");
        assertTrue(top() instanceof CurrencyActivity);
    }

    /** Clicks the row with that text in the top fragment's content (not its title). */
    private void clickRow(String text) {
        View view = findText(fragmentView(top()), text);
        assertNotNull(text, view);
        // Climbs from the matched text to the nearest clickable ancestor, since the row rather
        // than its label handles the click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private String loadedPage() {
        // Only valid when the top fragment's view is itself a WebView; otherwise the cast throws.
        return shadowOf((WebView) fragmentView(top())).getLastLoadedUrl();
    }

    @Test
    public void settings_rows_open_their_screens() {
        openSettings();
        click("Notifications and sounds");
        assertTrue(top() instanceof NotificationsSettingsActivity);
        back();

        click("Privacy and security");
        click("Reset password");
        assertTrue(top() instanceof ModifyPasswordActivity);
        // The disabled fields show that the reset is bound to the signed-in account's number and
        // its +86 prefix.
        assertFalse(findText("13800000000").isEnabled());
        assertFalse(findText("+86").isEnabled());
        back();
        // Two backs: one for the reset screen, one for the privacy screen under it.
        back();

        click("FAQ");
        assertTrue(top() instanceof WebviewActivity);
        assertNotNull(findText("FAQ"));
        assertEquals("http://www.help.example/question.html", loadedPage());
        back();

        click("About");
        View icon = ((ViewGroup) fragmentView(top())).getChildAt(0);
        // The first child of the About screen must be the launcher icon, matched by the resource
        // its drawable was created from.
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId());
        assertNotNull(findText("Breeze Chat"));
        assertNotNull(findText("V 1.0.0"));
        click("User Agreement");
        assertNotNull(findText("User Agreement"));
        assertEquals("http://www.app-site.example/user.html", loadedPage());
        back();
        click("Privacy policy");
        assertNotNull(findText("Privacy policy"));
        assertEquals("http://www.app-site.example/privacy.html", loadedPage());
    }

    @Test
    public void clear_cache_shows_the_folder_size_and_empties_it() throws Exception {
        File dir = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), "photos");
        dir.mkdirs();
        // 1200 bytes in a subfolder plus 800 in the cache root: the shown size counts both levels,
        // 2000 bytes in all, read as 2.00 kB.
        Files.write(new File(dir, "a.jpg").toPath(), new byte[1200]);
        Files.write(new File(dir.getParentFile(), "b.jpg").toPath(), new byte[800]);
        openSettings();
        clickRow("Clear cache");
        assertTrue(top() instanceof CacheControlActivity);
        assertNotNull(findText("2.00 kB"));

        clickRow("Clear cache");
        // An empty listing means that clearing removed the subfolder itself, not just the files in
        // it.
        assertEquals(0, FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE).list().length);
        assertNotNull(findText("0 B"));
    }

    @Test
    public void picking_chinese_turns_the_texts_chinese_and_persists() {
        openSettings();
        assertNotNull(findText("English"));
        click("Language");
        assertTrue(top() instanceof LanguageSelectActivity);
        click("简体中文");
        assertTrue(top() instanceof CurrencyActivity);
        // Persisted in the mainconfig preferences, so the choice outlives the screen.
        assertEquals("zh", ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", 0).getString("language", null));
        assertNotNull(findText("语言"));
        assertNotNull(findText("简体中文"));
        // A freshly started service builds its notification in the new language.
        assertEquals("正在后台运行以接收消息", keepAliveText());

        click("语言");
        click("English");
        assertNotNull(findText("Language"));
        assertEquals("Running in the background to receive messages", keepAliveText());
    }

    /** The text of the notification that a started NotificationsService shows. */
    private static String keepAliveText() {
        // Builds and starts a new service instance on every call, so the text reflects the
        // language at that moment.
        NotificationsService service = Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1).get();
        return shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void the_login_screen_shows_and_changes_the_language() {
        launch();
        // On the login screen, the current language's name opens the picker.
        click("English");
        click("简体中文");
        assertTrue(top() instanceof UsernameLoginActivity);
        assertEquals("zh", LocaleController.getCurrentLanguage());
        assertNotNull(findText("登录"));
        assertNotNull(findText("简体中文"));
    }
}

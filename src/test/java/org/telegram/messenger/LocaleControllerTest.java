package org.telegram.messenger;

import org.junit.Test;
import org.telegram.AppTestCase;

import chat.zhifeiji.R;

import static org.junit.Assert.assertEquals;

public class LocaleControllerTest extends AppTestCase {

    @Test
    public void texts_come_in_the_chosen_language_and_the_choice_persists() {
        assertEquals("Log in", LocaleController.getString("Login", R.string.Login));
        LocaleController.setLanguage("zh");
        assertEquals("登录", LocaleController.getString("Login", R.string.Login));
        assertEquals("zh", ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", 0).getString("language", null));
        assertEquals("用户名：bob", LocaleController.formatString("UsernameFormat", R.string.UsernameFormat, "bob"));
    }
}

/*
 * Builds a username-and-password sign-in screen and sends the credentials to the server as a
 * custom sign-in request. While the fragment is resumed, a background handler thread looks up the
 * device's public IP over HTTP and stores it in a volatile field, which the UI-thread login reads
 * when building the request. A successful response flows into onAuthSuccess, which resets and
 * refills the per-account config, caches and storage for the new user, then moves on to either
 * phone binding or the dialogs list. Extra links on the screen open the phone login, registration,
 * password reset, language and help screens.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import chat.zhifeiji.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;
import org.telegram.common.ErrorHandler;
import org.telegram.common.utils.DigestUtils;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class UsernameLoginActivity extends BaseFragment {

    /**
     * Written by the worker thread in onResume and read on the UI thread in login, hence volatile;
     * it stays null until a lookup succeeds, and a null or empty value is sent as an empty string.
     */
    private volatile String ip;
    /**
     * Lazily created in onResume and torn down in onFragmentDestroy, so one worker thread serves
     * every resume of this fragment.
     */
    private Handler mWorkHandler;

    public UsernameLoginActivity() {
        super(null);
    }

    /**
     * Ignores its argument and relies on the implicit no-argument superclass constructor.
     */
    public UsernameLoginActivity(int i) {
    }

    @Override
    public View createView(Context context) {
        // The action bar is hidden and the field cleared, so the screen shows only the scrolling
        // form.
        actionBar.setVisibility(View.GONE);
        actionBar = null;

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        fragmentView = scrollView;

        LinearLayout linearLayout = new LinearLayout(context);

        DisplayMetrics dm = linearLayout.getResources().getDisplayMetrics();
        // Top padding of 100dp, converted to pixels with the current display density.
        linearLayout.setPadding(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, dm), 0, 0);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        // The language picker is added first so it sits at the top right, above the title.
        addLanguageView(linearLayout);

        SimpleTextView textView = new SimpleTextView(context);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(24);
        textView.setText(LocaleController.getString("Login", R.string.Login));
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 30, 0, 0));

        SimpleTextView usernameLabel = new SimpleTextView(context);
        usernameLabel.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        usernameLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        usernameLabel.setTextSize(18);
        usernameLabel.setText(LocaleController.getString("Username", R.string.Username));
        linearLayout.addView(usernameLabel, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 48, 16, 0));

        final EditText usernameText = new EditText(context);
        usernameText.setInputType(InputType.TYPE_CLASS_TEXT);
        usernameText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        usernameText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        usernameText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        usernameText.setPadding(0, 0, 0, 0);
        usernameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        usernameText.setMaxLines(1);
        usernameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        usernameText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        usernameText.setHint(LocaleController.getString("InputUsername", R.string.InputUsername));
        linearLayout.addView(usernameText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36, 16, 8, 16, 0));

        SimpleTextView passwordLabel = new SimpleTextView(context);
        passwordLabel.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        passwordLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        passwordLabel.setTextSize(18);
        passwordLabel.setText(LocaleController.getString("Password", R.string.Password));
        linearLayout.addView(passwordLabel, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 24, 0, 0));

        FrameLayout frameLayout = new FrameLayout(context);
        linearLayout.addView(frameLayout);

        // The password field lives in a FrameLayout so the visibility icon can be drawn over its
        // right end.
        final EditText passwordText = new EditText(context);
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        passwordText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        passwordText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        passwordText.setPadding(0, 0, 0, 0);
        passwordText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        passwordText.setMaxLines(1);
        passwordText.setMaxEms(16);
        // Caps input at 20 characters, while setMaxEms above only limits the field's width.
        passwordText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        passwordText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        passwordText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        passwordText.setTransformationMethod(new PasswordTransformationMethod());
        passwordText.setHint(LocaleController.getString("InputPassword", R.string.InputPassword));
        frameLayout.addView(passwordText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 46, 16, 8, 16, 0));

        final ImageView imageView = new ImageView(context);
        int padding = AndroidUtilities.dp(4);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setImageResource(R.drawable.ic_invisible);
        // The 32dp right margin places the icon inside the field, which itself has a 16dp right
        // margin.
        frameLayout.addView(imageView, LayoutHelper.createFrame(32, 32, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 32, 0));
        // Toggles password visibility
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of the icon is the single flag for whether the password is
                // shown; each tap flips it and picks the matching icon and transformation.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    imageView.setImageResource(R.drawable.ic_visible);
                    passwordText.setTransformationMethod(new SingleLineTransformationMethod());
                } else {
                    imageView.setImageResource(R.drawable.ic_invisible);
                    passwordText.setTransformationMethod(new PasswordTransformationMethod());
                }
                // Moves the cursor back to the end after the transformation method is swapped.
                passwordText.setSelection(passwordText.getText().length());
            }
        });

        SimpleTextView textViewForget = new SimpleTextView(context);
        textViewForget.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
        textViewForget.setTextSize(13);
        textViewForget.setText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        linearLayout.addView(textViewForget, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 6, 0, 0));

        textViewForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentFragment(new ModifyPasswordActivity());
            }
        });

        TextView textViewConfirm = new TextView(context);
        textViewConfirm.setText(LocaleController.getString("Confirm", R.string.Confirm));
        textViewConfirm.setGravity(Gravity.CENTER);
        textViewConfirm.setTextColor(Color.WHITE);
        textViewConfirm.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        textViewConfirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textViewConfirm.setBackground(Theme.createSimpleSelectorRoundRectDrawable(8,
                Theme.getActiveTheme().getAccent(false).accentColor,
                Theme.getColor(Theme.key_windowBackgroundWhiteGreenText)));
        textViewConfirm.setPadding(AndroidUtilities.dp(34), 0, AndroidUtilities.dp(34), 0);
        linearLayout.addView(textViewConfirm, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, Gravity.CENTER_HORIZONTAL, 10, 48, 10, 0));
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the two fields only at tap time, so whatever is typed at that moment is
                // validated and sent.
                login(usernameText, passwordText);
            }
        });

        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(buttonsLayout);

        TextView phoneLoginBtn = new TextView(context);
        phoneLoginBtn.setText(LocaleController.getString("LoginByPhone", R.string.LoginByPhone));
        phoneLoginBtn.setGravity(Gravity.START);
        phoneLoginBtn.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
        phoneLoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        buttonsLayout.addView(phoneLoginBtn, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 45, Gravity.CENTER, 0, 18, 20, 0));
        phoneLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentFragment(new PhoneLoginActivity());
            }
        });

        TextView registerBtn = new TextView(context);
        registerBtn.setText(LocaleController.getString("FreeRegist", R.string.FreeRegist));
        registerBtn.setGravity(Gravity.END);
        registerBtn.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        registerBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        buttonsLayout.addView(registerBtn, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 45, Gravity.CENTER, 20, 18, 0, 0));
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentFragment(new UsernameRegisterActivity());
            }
        });

        SimpleTextView textViewFailTips = new SimpleTextView(context);
        textViewFailTips.setText(LocaleController.getString("LoginFailedTips", R.string.LoginFailedTips));
        textViewFailTips.setGravity(Gravity.CENTER);
        textViewFailTips.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        textViewFailTips.setTextSize(13);
        linearLayout.addView(textViewFailTips, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 45, 0, 24, 0, 24));
        textViewFailTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentFragment(new LoginTipsActivity());
            }
        });

        // An optional "account" argument pre-fills the username; null or empty values leave the
        // field blank.
        if (arguments != null) {
            String account = arguments.getString("account");
            if (!TextUtils.isEmpty(account)) {
                usernameText.setText(account);
            }
        }

        return fragmentView;
    }

    /**
     * Adds a fixed 120dp by 45dp row aligned to the end, holding an empty ImageView and the
     * current language name; tapping anywhere in the row opens language selection.
     */
    private void addLanguageView(LinearLayout linearLayout) {
        Context context = linearLayout.getContext();
        LinearLayout languageLayout = new LinearLayout(context);
        languageLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(languageLayout, LayoutHelper.createLinear(120, 45, Gravity.END, 0, 0, 0, 0));

        ImageView imageView = new ImageView(context);
        languageLayout.addView(imageView);

        SimpleTextView textView = new SimpleTextView(context);
        textView.setText(LocaleController.getString("LanguageName", R.string.LanguageName));
        textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        textView.setTextSize(16);
        textView.setGravity(Gravity.END);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        languageLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.END, 0, 0, 20, 0));

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentFragment(new LanguageSelectActivity());
            }
        });
    }

    @Override
    public void onFragmentDestroy() {
        // Quitting the looper lets the worker thread exit; quitSafely still runs messages that are
        // already due, and a fetch in progress finishes before the thread stops.
        super.onFragmentDestroy();
        if (mWorkHandler != null) {
            mWorkHandler.getLooper().quitSafely();
        }
        // Cleared so that a later onResume on this instance would create a fresh thread instead of
        // posting to a dead looper.
        mWorkHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thread is created only once, but every resume posts a new lookup, so the IP is
        // refreshed each time the screen returns to the foreground.
        if (mWorkHandler == null) {
            final HandlerThread handlerThread = new HandlerThread("getIp");
            handlerThread.start();
            mWorkHandler = new Handler(handlerThread.getLooper());
        }
        // Resolve the public IP in the background; it is sent along with the sign-in request
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the network call if the fragment is already closing by the time the worker
                // picks up the task.
                if (isFinishing()) {
                    return;
                }
                ip = getMyIp();
            }
        });
    }

    // Returns the device's public IP address, or null on failure
    private String getMyIp() {
        // Fetches a small JSON document over HTTPS and returns its "ip" field only when "code" is
        // 0 and "rs" is positive; every other outcome, including timeouts and parse errors, is
        // logged and gives null.
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL("https://ip.cn/api/index?ip=&type=0");
            conn = (HttpURLConnection) url.openConnection();
            // Five seconds to connect and fifteen to read, so a stalled lookup keeps the worker
            // busy for about twenty seconds at most.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            byte[] buf = new byte[512];
            int n, len;
            // Fills the 512-byte buffer until it is full or read returns -1 (or 0). For example, a
            // 300-byte reply ends with len = 300. A longer reply is cut at 512 bytes, and a JSON
            // text that is cut short makes the JSONObject constructor throw, so the catch below
            // returns null.
            for (len = 0; len < buf.length; len += n) {
                n = is.read(buf, len, buf.length - len);
                if (n <= 0) {
                    break;
                }
            }
            // Decodes with the platform default charset.
            String body = new String(buf, 0, len);
            JSONObject json = new JSONObject(body);
            // optInt returns 0 when the key is missing, so a reply without "code" passes this
            // check, but it still needs a positive "rs" to succeed.
            int code = json.optInt("code");
            if (code == 0) {
                int rs = json.optInt("rs");
                if (rs > 0) {
                    return json.optString("ip");
                }
            }
        } catch (Throwable e) {
            FileLog.e(e);
        } finally {
            // The stream and the connection are released in finally, whether the method returns a
            // value or fails.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                FileLog.e(e);
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Checks the username first and then the password, showing a toast and returning on the first
     * empty field, so no request is sent unless both are filled.
     */
    private void login(TextView username, TextView password) {
        String hilamgId = username.getText().toString();
        if (TextUtils.isEmpty(hilamgId)) {
            ToastUtils.showShort(LocaleController.getString("LoginIdCannotBeNull", R.string.LoginIdCannotBeNull));
            return;
        }
        String pwd = password.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showShort(LocaleController.getString("PasswordCannotBeNull", R.string.PasswordCannotBeNull));
            return;
        }
        login(hilamgId, pwd);
    }

    /**
     * Sends the username, the MD5 digest of the password bytes (default charset) and the last
     * known IP. The callback is posted to the UI thread, and then an error shows its text or a
     * generic server message, a nonzero result code goes to ErrorHandler, and only code 0
     * continues to onAuthSuccess.
     */
    private void login(String hilamgId, String password) {
        TLRPC.TL_hilamg_signIn req = new TLRPC.TL_hilamg_signIn();
        req.hilamgId = hilamgId;
        req.passwd = DigestUtils.md5sum(password.getBytes());
        // The IP lookup may still be running or may have failed; either way an empty string is
        // sent instead of null.
        req.ip = TextUtils.isEmpty(ip) ? "" : ip;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            hideLoadingDialog();
            if (null != error) {
                String msg = error.text;
                ToastUtils.showShort(TextUtils.isEmpty(msg) ? LocaleController.getString("ServerError", R.string.ServerError) : msg);
                return;
            }
            TLRPC.Tl_hilamg_signInResp res = (TLRPC.Tl_hilamg_signInResp) response;
            if (res.code != 0) {
                ErrorHandler.handleError(res.code);
                return;
            }
            onAuthSuccess(res.authorization);
        }), ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
        // Shown after sending, which is still fine because the callback is queued on the UI thread
        // and cannot hide the dialog before this method returns.
        showLoadingDialog();
    }

    /**
     * Order matters. The old config and message cache are cleared before the new user is set and
     * saved, so the new user is not wiped. Storage is reset before the user is written into it.
     * Navigation happens only after the account state is complete.
     */
    private void onAuthSuccess(TLRPC.TL_auth_authorization res) {
        // Binds the connection to the new user's id before any per-account state is rebuilt.
        ConnectionsManager.getInstance(currentAccount).setUserId(res.user.id);
        UserConfig.getInstance(currentAccount).clearConfig();
        MessagesController.getInstance(currentAccount).cleanup();
        // Set after clearConfig and before saveConfig, so the contact-sync flag is kept for the
        // new account.
        UserConfig.getInstance(currentAccount).syncContacts = true;
        UserConfig.getInstance(currentAccount).setCurrentUser(res.user);
        UserConfig.getInstance(currentAccount).saveConfig(true);
        MessagesStorage.getInstance(currentAccount).cleanup(true);
        ArrayList<TLRPC.User> users = new ArrayList<>();
        users.add(res.user);
        MessagesStorage.getInstance(currentAccount).putUsersAndChats(users, null, true, true);
        MessagesController.getInstance(currentAccount).putUser(res.user, false);
        ContactsController.getInstance(currentAccount).checkAppAccount();
        MessagesController.getInstance(currentAccount).checkPromoInfo(true);
        ConnectionsManager.getInstance(currentAccount).updateDcSettings();
        // Push registration follows navigation; it uses the push token already stored in
        // SharedConfig.
        needFinishActivity(res.user.phone);
        MessagesController.getInstance(currentAccount).registerForPush(SharedConfig.pushString);
    }

    /**
     * Clears saved login state first, then routes by the parent activity. Under LaunchActivity, an
     * empty phone leads to phone binding, and otherwise the dialogs list replaces this screen.
     * Under ExternalActionActivity, that activity is told login is done. Any other parent only
     * gets the state cleared.
     */
    private void needFinishActivity(String phone) {
        clearCurrentState();
        if (getParentActivity() instanceof LaunchActivity) {
            // Posted before navigating, so screens already listening see the new current user.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
            if (TextUtils.isEmpty(phone)) {
                presentFragment(new BindPhoneActivity());
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("afterSignup", false);
                // Passing true removes this login fragment from the stack, so going back does not
                // return to the form; the phone-binding branch above keeps it.
                presentFragment(new DialogsFragment(bundle), true);
            }
        } else if (getParentActivity() instanceof ExternalActionActivity) {
            ((ExternalActionActivity) getParentActivity()).onFinishLogin();
        }
    }

    private void clearCurrentState() {
        // Wipes every entry in the private "logininfo2" preferences; apply() writes to disk
        // asynchronously.
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("logininfo2", Activity.MODE_PRIVATE);
        preferences.edit().clear().apply();
    }

}

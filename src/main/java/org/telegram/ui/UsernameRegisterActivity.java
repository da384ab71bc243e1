/*
 * Shows a sign-up form for username, password, invite code and nickname, then registers the
 * account and signs in with the same credentials. Each time the fragment resumes, a background
 * thread asks a public IP-lookup service for the device's address and keeps it in a shared
 * volatile field. The confirm button runs a validation chain that stops at the first bad field;
 * only then is the registration request sent. On success, login() runs, then onAuthSuccess()
 * stores the new user, then needFinishActivity() replaces the login screens with the next screen.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.ClickableSpan;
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

import com.umeng.analytics.MobclickAgent;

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
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import static org.telegram.messenger.AndroidUtilities.dp;

/**
 * 用户名注册
 */
public class UsernameRegisterActivity extends BaseFragment {

    /**
     * Its text is read only in register(). It must pass both the length check and the username
     * pattern there before anything is sent.
     */
    private EditText accountText; //账号
    private EditText passwordText; //密码
    /**
     * Its text is capped at 50 characters by its filter. It is sent with the registration request
     * without any validation.
     */
    private EditText codeText; //邀请码
    private EditText nicknameText; //昵称
    /**
     * Flipped by each tap on the circle icon. register() refuses to send anything while it is
     * false, so the user must tap an odd number of times.
     */
    private boolean hasAgreeProtocol = false;
    /**
     * Created lazily in onResume() on its own looper thread, and torn down in onFragmentDestroy().
     * Null means no worker thread exists.
     */
    private Handler mWorkHandler;
    /**
     * Written on the worker thread and read on the UI thread in register(String, String, String),
     * hence volatile. It stays null until a lookup succeeds, and a later failed lookup resets it
     * to null.
     */
    private volatile String ip;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(false);
        actionBar.setVisibility(View.VISIBLE);
        // The only menu item handled is the back arrow, which the action bar reports as id -1. It
        // simply pops this fragment.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        ScrollView scrollView = new ScrollView(context);
        // The whole form sits in a ScrollView, so it can still be reached when the soft keyboard
        // covers the lower fields.
        fragmentView = scrollView;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        //注册
        SimpleTextView titleTextView = new SimpleTextView(context);
        titleTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTextView.setTextSize(24);
        titleTextView.setText(LocaleController.getString("Register", R.string.Register));

        linearLayout.addView(titleTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 30, 0, 0));

        SimpleTextView usernameTextView = new SimpleTextView(context);
        usernameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        usernameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        usernameTextView.setTextSize(18);
        usernameTextView.setText(LocaleController.getString("Username", R.string.Username));
        linearLayout.addView(usernameTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 48, 16, 0));

        accountText = new EditText(context);
        accountText.setInputType(InputType.TYPE_CLASS_TEXT);
        accountText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        accountText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        accountText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        accountText.setPadding(0, 0, 0, 0);
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        accountText.setMaxLines(1);
        accountText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // IME_ACTION_NEXT makes the keyboard's action key move focus to the next field.
        // NO_EXTRACT_UI keeps the full-screen landscape editor from hiding the form.
        accountText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        accountText.setHint(LocaleController.getString("HilamgIdFormat", R.string.HilamgIdFormat));
        linearLayout.addView(accountText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36, 16, 8, 16, 0));

        SimpleTextView passwordTextView = new SimpleTextView(context);
        passwordTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        passwordTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        passwordTextView.setTextSize(18);
        passwordTextView.setText(LocaleController.getString("Password", R.string.Password));
        linearLayout.addView(passwordTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 24, 0, 0));

        // The FrameLayout lets the eye icon overlay the right end of the password field instead of
        // taking its own row.
        FrameLayout pwLayout = new FrameLayout(context);
        linearLayout.addView(pwLayout);

        passwordText = new EditText(context);
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        passwordText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        passwordText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        passwordText.setPadding(0, 0, 0, 0);
        passwordText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        passwordText.setMaxLines(1);
        passwordText.setMaxEms(16);
        // Together with the minimum of 8 that register() checks, this filter means an accepted
        // password is 8 to 20 characters long.
        passwordText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        passwordText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        passwordText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        passwordText.setTransformationMethod(new PasswordTransformationMethod());
        passwordText.setHint(LocaleController.getString("PasswordFormat", R.string.PasswordFormat));
        pwLayout.addView(passwordText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36, 16, 8, 16, 0));

        ImageView showPW = new ImageView(context);
        int d4 = dp(4);
        showPW.setPadding(d4, d4, d4, d4);
        showPW.setImageResource(R.drawable.ic_invisible);
        // The 24 dp end margin pulls the 32 dp icon inside the field's right edge, so it sits over
        // the text area.
        pwLayout.addView(showPW, LayoutHelper.createFrame(32, 32f, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 24, 0));

        showPW.setOnClickListener(v -> {
            // The view's selected state is the only record of whether the password is shown. Each
            // tap flips it and picks the matching icon and transformation.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                showPW.setImageResource(R.drawable.ic_visible);
                passwordText.setTransformationMethod(new SingleLineTransformationMethod());
            } else {
                showPW.setImageResource(R.drawable.ic_invisible);
                passwordText.setTransformationMethod(new PasswordTransformationMethod());
            }
            // Swapping the transformation method resets the cursor, so the caret is put back at
            // the end of the text.
            passwordText.setSelection(passwordText.getText().length());
        });

        SimpleTextView invCodeTextView = new SimpleTextView(context);
        invCodeTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        invCodeTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        invCodeTextView.setTextSize(18);
        invCodeTextView.setText(LocaleController.getString("InviteCode", R.string.InviteCode));
        linearLayout.addView(invCodeTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 24, 0, 0));

        codeText = new EditText(context);
        codeText.setInputType(InputType.TYPE_CLASS_TEXT);
        codeText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        codeText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        codeText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        codeText.setPadding(0, 0, 0, 0);
        codeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        codeText.setMaxLines(1);
        codeText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        codeText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        codeText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        codeText.setHint(LocaleController.getString("InputInviteCode", R.string.InputInviteCode));
        linearLayout.addView(codeText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36, 16, 8, 16, 0));

        SimpleTextView nicknameTextView = new SimpleTextView(context);
        nicknameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nicknameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nicknameTextView.setTextSize(18);
        nicknameTextView.setText(LocaleController.getString("Nickname", R.string.Nickname));
        linearLayout.addView(nicknameTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 24, 0, 0));

        nicknameText = new EditText(context);
        nicknameText.setInputType(InputType.TYPE_CLASS_TEXT);
        nicknameText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nicknameText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        nicknameText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        nicknameText.setPadding(0, 0, 0, 0);
        nicknameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nicknameText.setMaxLines(1);
        nicknameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        nicknameText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        nicknameText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        nicknameText.setHint(LocaleController.getString("InputNickname", R.string.InputNickname));
        linearLayout.addView(nicknameText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36, 16, 8, 16, 0));

        TextView registerButton = new TextView(context);
        registerButton.setText(LocaleController.getString("Confirm", R.string.Confirm));
        registerButton.setGravity(Gravity.CENTER);
        registerButton.setTextColor(Color.WHITE);
        registerButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        registerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        Theme.ThemeInfo activeTheme = Theme.getActiveTheme();
        // A rounded 8 dp selector that uses the theme accent colour at rest and the green text
        // colour when pressed.
        registerButton.setBackground(
                Theme.createSimpleSelectorRoundRectDrawable(8,
                        activeTheme.getAccent(false).accentColor,
                        Theme.getColor(Theme.key_windowBackgroundWhiteGreenText)));
        registerButton.setPadding(dp(34), 0, dp(34), 0);

        linearLayout.addView(registerButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, Gravity.CENTER_HORIZONTAL, 10, 48, 10, 0));
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks and the network calls start here. Repeated taps while a request is in
                // flight are not blocked, so each tap can send its own request.
                register();
            }
        });

        SimpleTextView loginTextView = new SimpleTextView(context);
        loginTextView.setText(LocaleController.getString("HasAccountToLogin", R.string.HasAccountToLogin));
        loginTextView.setGravity(Gravity.CENTER);
        loginTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
        loginTextView.setTextSize(16);
        linearLayout.addView(loginTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));

        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login link does not open a new screen. It just pops this fragment and goes
                // back to whatever sits below it.
                finishFragment();
            }
        });

        LinearLayout agreeLayout = new LinearLayout(context);
        agreeLayout.setOrientation(LinearLayout.HORIZONTAL);
        agreeLayout.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        // The agreement row fills the remaining height and uses bottom gravity, so it sits at the
        // foot of the form when there is spare room.
        linearLayout.addView(agreeLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 0, 0, 0, 0));

        ImageView circleImage = new ImageView(context);
        circleImage.setImageResource(R.drawable.ic_circle_gray);
        // d4 is dp(4), so the padding is dp(16) on every side. This enlarges the circle's touch
        // area well beyond its drawn size.
        int padding = d4 * 4;
        circleImage.setPadding(padding, padding, padding, padding);
        circleImage.setImageTintList(ColorStateList.valueOf(Theme.getActiveTheme().getAccent(false).accentColor));
        circleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasAgreeProtocol = !hasAgreeProtocol;
                // The icon is the only visible sign of the flag: a tick when agreed, a grey circle
                // otherwise.
                circleImage.setImageResource(hasAgreeProtocol ? R.drawable.ic_circle_tick : R.drawable.ic_circle_gray);
            }
        });
        agreeLayout.addView(circleImage, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 32));

        TextView agreeText = new TextView(context);
        agreeText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        agreeText.setGravity(Gravity.CENTER);

        String spannableStr = LocaleController.getString("HasReadProtocol", R.string.HasReadProtocol);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spannableStr);
        // The localized text must contain both 《 and 》. If either is missing, indexOf gives -1 and
        // setSpan is handed an invalid range.
        int start = spannableStr.indexOf("《");
        int end = spannableStr.indexOf("》");
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TextView tv = (TextView) widget;
                tv.setHighlightColor(Color.TRANSPARENT);
                // Clearing the highlight colour before opening the page stops the tapped link from
                // staying tinted. The page opens as a new fragment on top of this one.
                presentFragment(new WebviewActivity(LocaleController.getString("UserProtocol", R.string.UserProtocol), "http://www.app.example/user.html"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Theme.getColor(Theme.key_windowBackgroundWhiteGreenText));
                ds.clearShadowLayer();
            }
        }, start, end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreeText.setText(stringBuilder);
        // Without LinkMovementMethod, the TextView ignores taps on the ClickableSpan, so the
        // agreement link would do nothing.
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
        agreeText.setPadding(0, padding, 24, padding);
        agreeText.setGravity(Gravity.CENTER_VERTICAL);
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        agreeLayout.addView(agreeText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 32));

        return fragmentView;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (null != mWorkHandler) {
            // quitSafely lets messages that are already due finish, so a running or queued IP
            // lookup can complete, and then the thread ends.
            mWorkHandler.getLooper().quitSafely();
        }
        // Clearing the handler lets a later onResume() build a fresh worker thread if this
        // instance is shown again.
        mWorkHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The worker thread is created only once per fragment life. Later resumes reuse it and
        // just queue another lookup.
        if (null == mWorkHandler) {
            HandlerThread handlerThread = new HandlerThread("getIp");
            handlerThread.start();
            mWorkHandler = new Handler(handlerThread.getLooper());
        }
        // A lookup is queued on every resume, so the stored address is refreshed each time the
        // user comes back to this screen.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the network call when the fragment is already finishing, so no request is
                // made for a screen that is going away.
                if (isFinishing()) {
                    return;
                }

                // This overwrites any earlier value, including with null when the lookup fails.
                ip = getMyIp();
            }
        });
    }

    private String getMyIp() {
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL("https://ip.cn/api/index?ip=&type=0");
            connection = (HttpURLConnection) url.openConnection();
            // The connection must open within 5 s and each read must return within 15 s, so the
            // worker thread is blocked for a bounded time.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");
            inputStream = connection.getInputStream();

            int factDatalen;
            // The response is read into a fixed 512-byte buffer. Anything longer is cut off, and
            // the truncated JSON then fails to parse.
            int contentLength = 512;
            byte[] contentByte = new byte[contentLength];
            int alreadyReadLength = 0;

            // The loop fills the buffer until it is full or read() returns 0 or -1. For example,
            // reads of 200 and then 100 bytes followed by -1 leave alreadyReadLength at 300.
            while ((alreadyReadLength < contentLength)
                    && (((factDatalen = inputStream.read(contentByte, alreadyReadLength, contentLength - alreadyReadLength)) > 0))) {
                alreadyReadLength += factDatalen;
            }

            // The bytes are decoded with the platform default charset, using only the part of the
            // buffer that was actually filled.
            String json = new String(contentByte, 0, alreadyReadLength);
            JSONObject jsonObject = new JSONObject(json);
            // An address is returned only when the reply has code 0 and a positive rs. Missing
            // keys read as 0 through optInt, so such replies give null.
            if (0 == jsonObject.optInt("code")) {
                if (jsonObject.optInt("rs") > 0) {
                    return jsonObject.optString("ip");
                }
            }

        } catch (Throwable e) {
            // Every failure, whether network, timeout or JSON, is logged and swallowed, so the
            // caller just receives null.
            FileLog.e(e);
        } finally {
            // The stream and the connection are released in finally, so they are freed on success,
            // on an early return and on failure.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    FileLog.e(e);
                }
            }

            if (null != connection) {
                connection.disconnect();
            }
        }

        return null;
    }

    /**
     * Checks run in field order and stop at the first failure. Each failure shows a toast and
     * shakes the offending field, except the agreement check, which only toasts.
     */
    private void register() {
        String username = accountText.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showShort(LocaleController.getString("AccountCannotBeNull", R.string.AccountCannotBeNull));
            AndroidUtilities.shakeView(accountText, 2, 0);
            return;
        }

        // Any name shorter than 6 characters would also fail the pattern below. This earlier check
        // just gives a more specific message.
        if (username.length() < 6) {
            ToastUtils.showShort(LocaleController.getString("AccountLengthTooShort", R.string.AccountLengthTooShort));
            AndroidUtilities.shakeView(accountText, 2, 0);
            return;
        }

        // The name must start with a letter, followed by 5 to 31 letters or digits, each
        // optionally preceded by one underscore. This allows 6 to 63 characters with no double or
        // trailing underscore. For example, "a_b12cd" passes, while "ab__cd1" and "1abcde" fail.
        if (!username.matches("^[a-zA-Z](_?[a-zA-Z0-9]){5,31}$")) {
            ToastUtils.showShort(LocaleController.getString("UsernameInvalid", R.string.UsernameInvalid));
            AndroidUtilities.shakeView(accountText, 2, 0);
            return;
        }

        String password = passwordText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(LocaleController.getString("RegisterPasswordCannotBeNull", R.string.RegisterPasswordCannotBeNull));
            AndroidUtilities.shakeView(passwordText, 2, 0);
            return;
        }

        if (password.length() < 8) {
            ToastUtils.showShort(LocaleController.getString("PasswordLengthTooShort", R.string.PasswordLengthTooShort));
            AndroidUtilities.shakeView(passwordText, 2, 0);
            return;
        }

        // The two lookaheads require at least one digit and at least one ASCII letter somewhere in
        // the password.
        if (!password.matches("^(?=.*\\d)(?=.*[a-zA-Z]).*[A-Za-z0-9\\w_-]+.{7}$")) {
            ToastUtils.showShort(LocaleController.getString("InvalidPassword", R.string.InvalidPassword));
            AndroidUtilities.shakeView(passwordText, 2, 0);
            return;
        }

        if (!hasAgreeProtocol) {
            ToastUtils.showShort(LocaleController.getString("MustAgreeProtocol", R.string.MustAgreeProtocol));
            return;
        }

        // The nickname is passed through unchecked, so it may be empty.
        register(username, password, nicknameText.getText().toString());
    }

    private void register(String username, String password, String nickname) {
        TLRPC.TL_hilamg_register req = new TLRPC.TL_hilamg_register();
        req.hilamgId = username;
        // The password is sent as its md5sum. login() hashes the same way, so the plaintext kept
        // in memory here is only used to repeat that hash.
        req.passwd = DigestUtils.md5sum(password.getBytes());
        req.nickname = nickname;
        req.email = codeText.getText().toString();
        // If the IP lookup has not finished or has failed, an empty string is sent in place of
        // null.
        req.ip = TextUtils.isEmpty(ip) ? "" : ip;
        ConnectionsManager
                .getInstance(currentAccount)
                .sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                    if (null != error) {
                        String text = error.text;
                        // Transport or RPC errors show the server's text, or a generic message
                        // when that text is empty.
                        ToastUtils.showShort(TextUtils.isEmpty(text)
                                ? LocaleController.getString("UnknownError", R.string.UnknownError)
                                : text);
                        return;
                    }

                    // A reply that arrives without error is assumed to be this response type. A
                    // non-zero code is an application-level refusal and is passed to the shared
                    // handler.
                    TLRPC.Tl_hilamg_Resp resp = (TLRPC.Tl_hilamg_Resp) response;
                    if (resp.code != 0) {
                        ErrorHandler.handleError(resp.code);
                        return;
                    }
                    // Records an analytics event, but only for a successful registration.
                    MobclickAgent.onEvent(ApplicationLoader.applicationContext, "zhuce");
                    ToastUtils.showShort(LocaleController.getString("RegisterSuccess", R.string.RegisterSuccess));
                    // After registration succeeds, the user is signed in straight away with the
                    // same name and plaintext password, so no second form is needed.
                    login(username, password);
                }), ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }

    /**
     * Follows the same pattern as registration: hash the password, send with the same flags, and
     * handle the reply on the UI thread.
     */
    private void login(String username, String password) {
        TLRPC.TL_hilamg_signIn req = new TLRPC.TL_hilamg_signIn();
        req.hilamgId = username;
        req.passwd = DigestUtils.md5sum(password.getBytes());
        ConnectionsManager
                .getInstance(currentAccount)
                .sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                    if (null != error) {
                        String text = error.text;
                        ToastUtils.showShort(TextUtils.isEmpty(text)
                                ? LocaleController.getString("ServerError", R.string.ServerError)
                                : text);
                        return;
                    }

                    TLRPC.Tl_hilamg_signInResp resp = (TLRPC.Tl_hilamg_signInResp) response;
                    if (resp.code != 0) {
                        ErrorHandler.handleError(resp.code);
                        return;
                    }

                    // Only a zero code with an authorization object leads to the local session
                    // setup.
                    onAuthSuccess(resp.authorization);
                }), ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }

    /**
     * Switches the current account to the new user. It binds the connection to the user id, wipes
     * and rebuilds the stored user config and message caches, saves the user locally, and then
     * starts post-login checks.
     */
    private void onAuthSuccess(TLRPC.TL_auth_authorization res) {
        ConnectionsManager.getInstance(currentAccount).setUserId(res.user.id);
        // The config is cleared before setCurrentUser and saveConfig, so nothing from a previous
        // account survives into the new one.
        UserConfig.getInstance(currentAccount).clearConfig();
        MessagesController.getInstance(currentAccount).cleanup();
        UserConfig.getInstance(currentAccount).syncContacts = true;
        UserConfig.getInstance(currentAccount).setCurrentUser(res.user);
        UserConfig.getInstance(currentAccount).saveConfig(true);
        // The storage cleanup runs before putUsersAndChats, so the new user record is written into
        // an empty database rather than being wiped afterwards.
        MessagesStorage.getInstance(currentAccount).cleanup(true);
        ArrayList<TLRPC.User> users = new ArrayList<>();
        users.add(res.user);
        MessagesStorage.getInstance(currentAccount).putUsersAndChats(users, null, true, true);
        MessagesController.getInstance(currentAccount).putUser(res.user, false);
        ContactsController.getInstance(currentAccount).checkAppAccount();
        MessagesController.getInstance(currentAccount).checkPromoInfo(true);
        ConnectionsManager.getInstance(currentAccount).updateDcSettings();
        // Navigation happens before push registration. The push call depends only on the account
        // state already set above.
        needFinishActivity(res.user.phone);
        MessagesController.getInstance(currentAccount).registerForPush(SharedConfig.pushString);
    }

    /**
     * Decides where the user goes after signing in. Inside LaunchActivity, the login screen is
     * removed from the back stack and this fragment is replaced.
     */
    private void needFinishActivity(String phone) {
        clearCurrentState();
        if (getParentActivity() instanceof LaunchActivity) {
            LaunchActivity launchActivity = (LaunchActivity) getParentActivity();
            ActionBarLayout actionBarLayout = launchActivity.getActionBarLayout();
            // Only the first login fragment found is removed. The loop stops right away because
            // the removal shifts the later indices.
            for (int i = 0; i < actionBarLayout.fragmentsStack.size(); i++) {
                BaseFragment fragment = actionBarLayout.fragmentsStack.get(i);
                if (fragment instanceof UsernameLoginActivity) {
                    actionBarLayout.removeFragmentFromStack(i);
                    break;
                }
            }

            // Tells listeners that the main user changed, before the next screen is shown.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
            // An account with no phone number is sent to the phone-binding screen. Otherwise, the
            // dialogs list opens with afterSignup set to false.
            if (TextUtils.isEmpty(phone)) {
                presentFragment(new BindPhoneActivity(), true);
            } else {
                Bundle arg = new Bundle();
                arg.putBoolean("afterSignup", false);
                // The true argument removes this fragment as the new one is shown, so Back cannot
                // return to the sign-up form.
                presentFragment(new DialogsFragment(arg), true);
            }

        } else if (getParentActivity() instanceof ExternalActionActivity) {
            ((ExternalActionActivity) getParentActivity()).onFinishLogin();
        }
    }

    /**
     * 清除缓存的登入状态
     */
    private void clearCurrentState() {
        // Wipes every key in the private "logininfo2" preferences in one asynchronous apply().
        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("logininfo2", Activity.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

}

/*
 * Shows a phone-number-and-password sign-in screen and, on success, installs the returned user as
 * the current account. The country list is read from an asset file in createView and is only used
 * to map a picked country name to its dial code. When an account is already active, its phone
 * number fixes both the dial code and the number field. onResume starts a worker thread that
 * fetches the device's public address into the volatile ip field, which the sign-in request reads
 * later on the UI thread. A successful reply runs onAuthSuccess and then needFinishActivity, which
 * picks the next screen from the hosting activity.
 */
package org.telegram.ui;

import android.content.Context;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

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
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class PhoneLoginActivity extends BaseFragment {
    /**
     * Used only when neither the account phone nor a country pick has set countryCode before the
     * prefix view is filled.
     */
    private static final String CHINA_DIAL_CODE = "86";

    /**
     * Dial code without the leading plus. It is put in front of the typed digits in login(String,
     * String), so it must be set before the button can be pressed.
     */
    private String countryCode;

    /**
     * Country display names, sorted alphabetically after loading. The list is only checked for
     * membership in selectCountry.
     */
    private ArrayList<String> countriesArray = new ArrayList<>();
    private HashMap<String, String> countriesMap = new HashMap<>();
    private HashMap<String, String> codesMap = new HashMap<>();
    /**
     * Holds dial codes that have a format column. Its keys are the candidates for the prefix match
     * against the account's phone.
     */
    private HashMap<String, String> phoneFormatMap = new HashMap<>();

    /**
     * Bound to the looper of a dedicated HandlerThread. It is created lazily in onResume and quit
     * in onFragmentDestroy.
     */
    private Handler mWorkHandler;
    /**
     * Written on the worker thread and read on the UI thread when sign-in is sent, hence volatile.
     * It stays null until the lookup succeeds.
     */
    private volatile String ip;

    /**
     * Names not found in the loaded list are ignored, so the prefix stays as it was. The code
     * argument is not used: the dial code comes from countriesMap.
     */
    public void selectCountry(SimpleTextView textView, String name, String code) {
        if (countriesArray.indexOf(name) == -1) {
            return;
        }
        countryCode = countriesMap.get(name);
        textView.setText("+" + countryCode);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        HashMap<String, String> languageMap = new HashMap<>();
        try {
            String languageFile = LocaleController.getCountryFileName();
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(languageFile)));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is split on ';'. Column 0 is the dial code, 1 a short name, 2 the
                // display name and an optional 3 the phone format. A line with fewer than three
                // columns throws, which the catch below turns into a log entry and stops loading.
                String[] args = line.split(";");
                countriesArray.add(0, args[2]);
                countriesMap.put(args[2], args[0]);
                codesMap.put(args[0], args[2]);
                if (args.length > 3) {
                    phoneFormatMap.put(args[0], args[3]);
                }
                languageMap.put(args[1], args[2]);
            }
            reader.close();
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Sorting here makes the insertion order above irrelevant.
        Collections.sort(countriesArray, (o1, o2) -> o1.compareTo(o2));

        String userPhone = null;
        if (UserConfig.getActivatedAccountsCount() > 0) {
            TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
            if (!TextUtils.isEmpty(user.phone)) {
                // The longest matching code wins, so "1242" is taken over "1".
                for (String k : phoneFormatMap.keySet()) {
                    // The userPhone == null test lets the first match through while countryCode
                    // may still be null. Later keys replace it only when longer. For example, with
                    // the phone "12425551234", the key "1" gives userPhone "2425551234", then
                    // "1242" replaces it with "5551234".
                    if (user.phone.startsWith(k) && (userPhone == null || k.length() > countryCode.length())) {
                        countryCode = k;
                        userPhone = user.phone.substring(countryCode.length());
                    }
                }
            }
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        fragmentView = scrollView;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding(
                0,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        42,
                        linearLayout.getResources().getDisplayMetrics()
                ),
                0,
                0
        );

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        SimpleTextView headLabel = new SimpleTextView(context);
        headLabel.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        headLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        headLabel.setTextSize(24);
        headLabel.setText(LocaleController.getString("PhonePasswordLogin", R.string.PhonePasswordLogin));
        linearLayout.addView(headLabel, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16.0f, 30.0f, 0.0f, 0.0f));
        SimpleTextView phoneLabel = new SimpleTextView(context);
        phoneLabel.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        phoneLabel.setTextSize(18);
        phoneLabel.setGravity(Gravity.LEFT);
        phoneLabel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        phoneLabel.setText(LocaleController.getString("Phone", R.string.Phone));
        linearLayout.addView(phoneLabel, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP,
                16, 48, 0, 0));

        FrameLayout phoneLayout = new FrameLayout(context);
        linearLayout.addView(phoneLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP | Gravity.LEFT, 16, 8, 16, 0));
        View phoneDivider = new View(context);
        phoneDivider.setBackgroundColor(Color.parseColor("#ededed"));
        phoneLayout.addView(phoneDivider, LayoutHelper.createFrame(1, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL, 64, 12, 0, 12));
        EditText etPhone = new EditText(context);
        etPhone.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        etPhone.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        etPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        etPhone.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        etPhone.setGravity(Gravity.CENTER_VERTICAL);
        etPhone.setPadding(AndroidUtilities.dp(84), 0, 0, 0);
        etPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the number at 11 digits. The dial code is kept separately and is not counted.
        etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        etPhone.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        etPhone.setHint(LocaleController.getString("InputPhone", R.string.InputPhone));
        phoneLayout.addView(etPhone, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));

        // An account number fills the field and locks it, so only the password can be changed.
        if (!TextUtils.isEmpty(userPhone)) {
            etPhone.setText(userPhone);
            etPhone.setEnabled(false);
        }

        SimpleTextView tvPhonePrefix = new SimpleTextView(context);
        tvPhonePrefix.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        tvPhonePrefix.setTextSize(14);
        tvPhonePrefix.setGravity(Gravity.CENTER);
        tvPhonePrefix.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        phoneLayout.addView(tvPhonePrefix, LayoutHelper.createFrame(64, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        // Picking a country sends the chosen name back through selectCountry, which updates both
        // countryCode and this label.
        tvPhonePrefix.setOnClickListener(v -> {
            CountrySelectActivity fragment = new CountrySelectActivity(true);
            fragment.setCountrySelectActivityDelegate((name, short_name) -> selectCountry(tvPhonePrefix, name, short_name));
            presentFragment(fragment);
        });
        // A dial code found from the account phone locks the prefix. Otherwise the default is
        // applied here, so countryCode is never empty once the view exists.
        if (!TextUtils.isEmpty(countryCode)) {
            tvPhonePrefix.setEnabled(false);
        } else {
            countryCode = CHINA_DIAL_CODE;
        }

        tvPhonePrefix.setText("+" + countryCode);

        SimpleTextView passwordLabel = new SimpleTextView(context);
        passwordLabel.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        passwordLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        passwordLabel.setTextSize(18);
        passwordLabel.setText(LocaleController.getString("Password", R.string.Password));
        linearLayout.addView(passwordLabel, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16.0f, 24.0f, 0.0f, 0.0f));

        FrameLayout passwordFrameLayout = new FrameLayout(context);
        linearLayout.addView(passwordFrameLayout);

        final EditText passwordText = new EditText(context);
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        passwordText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        passwordText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        passwordText.setPadding(0, 0, 0, 0);
        passwordText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        passwordText.setMaxLines(1);
        passwordText.setMaxEms(16);
        passwordText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        passwordText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        passwordText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        passwordText.setTransformationMethod(new PasswordTransformationMethod());
        passwordText.setHint(LocaleController.getString("InputPassword", R.string.InputPassword));
        passwordFrameLayout.addView(passwordText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 46, 16.0f, 8.0f, 16.0f, 0.0f));

        final ImageView imageView = new ImageView(context);
        imageView.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        imageView.setImageResource(R.drawable.ic_invisible);
        passwordFrameLayout.addView(imageView, LayoutHelper.createFrame(32, 32.0f, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 32, 0));

        // Selected state means visible. Each toggle swaps both the icon and the transformation
        // method, then puts the cursor back at the end, because changing the method resets the
        // selection.
        imageView.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                imageView.setImageResource(R.drawable.ic_visible);
                passwordText.setTransformationMethod(new SingleLineTransformationMethod());
            } else {
                imageView.setImageResource(R.drawable.ic_invisible);
                passwordText.setTransformationMethod(new PasswordTransformationMethod());
            }
            passwordText.setSelection(passwordText.getText().length());
        });

        SimpleTextView tvForgetPwd = new SimpleTextView(context);
        tvForgetPwd.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
        tvForgetPwd.setTextSize(13);
        tvForgetPwd.setText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        linearLayout.addView(tvForgetPwd, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16.0f, 6.0f, 0.0f, 0.0f));
        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentFragment(new ModifyPasswordActivity());
            }
        });

        TextView loginBtn = new TextView(context);
        loginBtn.setText(LocaleController.getString("Confirm", R.string.Confirm));
        loginBtn.setGravity(Gravity.CENTER);
        loginBtn.setTextColor(Color.WHITE);
        loginBtn.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        loginBtn.setBackground(Theme.createSimpleSelectorRoundRectDrawable(8, Theme.getActiveTheme().getAccent(false).accentColor, Theme.getColor(Theme.key_windowBackgroundWhiteGreenText)));
        loginBtn.setPadding(AndroidUtilities.dp(34), 0, AndroidUtilities.dp(34), 0);
        linearLayout.addView(loginBtn, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, Gravity.CENTER_HORIZONTAL, 10, 48, 10, 0));

        loginBtn.setOnClickListener(v -> login(etPhone, passwordText));

        // This runs after the account prefill, so a "phone_number" argument replaces the account
        // number in the field even when the field is disabled.
        if (arguments != null) {
            String phone = arguments.getString("phone_number");
            if (!TextUtils.isEmpty(phone)) {
                etPhone.setText(phone);
            }
        }

        return fragmentView;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // quitSafely lets messages that are already due finish. The posted lookup also checks
        // isFinishing before it starts.
        if (mWorkHandler != null) {
            mWorkHandler.getLooper().quitSafely();
        }
        mWorkHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thread is made only once per fragment, but every resume posts a fresh lookup that
        // overwrites ip.
        if (mWorkHandler == null) {
            HandlerThread thread = new HandlerThread("getIp");
            thread.start();
            mWorkHandler = new Handler(thread.getLooper());
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                ip = getMyIp();
            }
        });
    }

    /**
     * Returns the "ip" field of a small JSON reply, or null on any failure. It blocks for up to 5
     * s to connect and 15 s to read, so it must run on the worker thread.
     */
    private String getMyIp() {
        HttpURLConnection conn = null;
        InputStream hin = null;
        try {
            URL url = new URL("https://ip.cn/api/index?ip=&type=0");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            hin = conn.getInputStream();
            // At most 512 bytes are kept. A longer body is cut off, the JSON parse then throws,
            // and the catch makes the method return null.
            final int maxLen = 512;
            byte[] body = new byte[maxLen];
            int readLen = 0;
            while (readLen < maxLen) {
                int n = hin.read(body, readLen, maxLen - readLen);
                if (n <= 0) {
                    break;
                }
                readLen += n;
            }
            JSONObject json = new JSONObject(new String(body, 0, readLen));
            // An address is returned only when "code" is 0 and "rs" is positive. Missing keys read
            // as 0, so a reply without them also gives null.
            if (json.optInt("code") == 0) {
                int rs = json.optInt("rs");
                if (rs > 0) {
                    return json.optString("ip");
                }
            }
        } catch (Throwable e) {
            FileLog.e(e);
        } finally {
            if (hin != null) {
                try {
                    hin.close();
                } catch (IOException e) {
                    FileLog.e(e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * Checks for empty input first. An empty phone or password shows a toast and sends nothing.
     * The phone is checked before the password, so only one message shows.
     */
    private void login(TextView etPhone, TextView etPassword) {
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(LocaleController.getString("PhoneCannotBeNull", R.string.PhoneCannotBeNull));
            return;
        }
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(LocaleController.getString("PasswordCannotBeNull", R.string.PasswordCannotBeNull));
            return;
        }
        login(phone, password);
    }

    private void login(String phone, String password) {
        TLRPC.TL_hilamg_signIn signIn = new TLRPC.TL_hilamg_signIn();
        // The dial code and the local digits are joined without a separator. For example, "86" and
        // "1234567" give "861234567".
        signIn.phone = countryCode + phone;
        signIn.passwd = DigestUtils.md5sum(password.getBytes());
        // If the address lookup has not finished or has failed, an empty string is sent in place
        // of null.
        signIn.ip = TextUtils.isEmpty(ip) ? "" : ip;

        ConnectionsManager.getInstance(currentAccount)
                .sendRequest(signIn, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                    hideLoadingDialog();
                    if (error != null) {
                        String errorText = error.text;
                        // Shows the server's error text when it has some, and a generic
                        // server-error message otherwise.
                        ToastUtils.showShort(TextUtils.isEmpty(errorText) ? LocaleController.getString("ServerError", R.string.ServerError) : errorText);
                        return;
                    }
                    TLRPC.Tl_hilamg_signInResp res = (TLRPC.Tl_hilamg_signInResp) response;
                    // Only code 0 signs the user in. Every other code goes to ErrorHandler and
                    // leaves this screen open.
                    switch (res.code) {
                        case 0: {
                            onAuthSuccess(res.authorization);
                            break;
                        }
                        default: {
                            ErrorHandler.handleError(res.code);
                        }
                    }
                }), ConnectionsManager.RequestFlagWithoutLogin | ConnectionsManager.RequestFlagFailOnServerErrors);

        // Called after sendRequest, on the UI thread. The callback is posted to the same thread,
        // so the hide always runs after this show.
        showLoadingDialog();
    }

    /**
     * The order matters. The account config and the message caches are cleared before the new user
     * is stored, so the clearing cannot wipe it. The user is saved to storage and memory before
     * contacts, promo info and DC settings are refreshed. Push registration comes last, after the
     * screen change.
     */
    private void onAuthSuccess(TLRPC.TL_auth_authorization res) {
        ConnectionsManager.getInstance(currentAccount).setUserId(res.user.id);
        UserConfig.getInstance(currentAccount).clearConfig();
        MessagesController.getInstance(currentAccount).cleanup();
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
        needFinishActivity(res.user.phone);
        MessagesController.getInstance(currentAccount).registerForPush(SharedConfig.pushString);
    }

    /**
     * In LaunchActivity, a user with no phone is sent to bind one. Otherwise the first
     * UsernameLoginActivity in the stack is removed and the dialogs list replaces this fragment.
     * In ExternalActionActivity, the activity is told that login finished. Any other host only has
     * the stored state cleared.
     */
    private void needFinishActivity(String phone) {
        clearCurrentState();
        if (getParentActivity() instanceof LaunchActivity) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mainUserInfoChanged);
            if (TextUtils.isEmpty(phone)) {
                presentFragment(new BindPhoneActivity());
            } else {
                ArrayList<BaseFragment> fragmentsStack = getParentLayout().fragmentsStack;
                for (int i = 0; i < fragmentsStack.size(); i++) {
                    if (fragmentsStack.get(i) instanceof UsernameLoginActivity) {
                        getParentLayout().removeFragmentFromStack(i);
                        break;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("afterSignup", false);
                presentFragment(new DialogsFragment(bundle), true);
            }
        } else if (getParentActivity() instanceof ExternalActionActivity) {
            ((ExternalActionActivity) getParentActivity()).onFinishLogin();
        }
    }

    private void clearCurrentState() {
        // Clears every key in the "logininfo2" preferences file. apply() writes to disk
        // asynchronously.
        ApplicationLoader.applicationContext.getSharedPreferences("logininfo2", Context.MODE_PRIVATE).edit().clear().apply();
    }
}

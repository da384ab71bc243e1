/*
 * Builds a scrolling form for setting a new account password: phone number, verification code, new
 * password and its confirmation. On creation it loads the country list asset and splits the
 * logged-in user's phone into a dial code and a local number; when that works, both phone controls
 * are locked. The code button sends a code request, locks the phone field and runs a shared
 * one-second countdown through the timer field until it can be pressed again. The confirm button
 * validates the inputs in a fixed order and only then sends the hashed password with the phone and
 * code.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import chat.zhifeiji.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.telegram.common.ErrorHandler;
import org.telegram.common.utils.DigestUtils;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class ModifyPasswordActivity extends BaseFragment {

    /**
     * Country display names from the asset, sorted alphabetically after loading; selectCountry
     * checks names against this list.
     */
    private ArrayList<String> countriesArray = new ArrayList<>();
    /**
     * Maps a country display name to its dial code, for example a name read from a line
     * "1;XX;Name" maps to "1".
     */
    private HashMap<String, String> countriesMap = new HashMap<>();
    /**
     * Maps a dial code back to its display name, filled from the same asset lines.
     */
    private HashMap<String, String> codesMap = new HashMap<>();
    /**
     * Maps a dial code to its phone format, only for asset lines that have a fourth field. Its
     * keys are the only codes tried when splitting the user's phone.
     */
    private HashMap<String, String> phoneFormatMap = new HashMap<>();
    /**
     * Current dial code without the plus sign. It is prefixed to the phone text in both requests,
     * so it must be set before either button can be pressed.
     */
    private String countryCode;
    // The logged-in user's number without its dial code. While set, the phone field stays locked.
    private String userPhone;
    /**
     * Non-null while a countdown runs; getCode uses it to refuse a second request during that
     * time.
     */
    private Timer timer;

    /**
     * Builds the views top to bottom into one vertical LinearLayout inside a ScrollView. The
     * user's phone must be parsed first, because the title text and the locking of the phone and
     * country controls depend on it.
     */
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(false);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back button reports id -1; it simply closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        HashMap<String, String> languageMap = new HashMap<>();

        try {
            String line;
            // Any failure while reading, including a line with fewer than three fields, jumps to
            // the catch block and ends the read, so countries after a bad line are never loaded.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(LocaleController.getCountryFileName())));
            // Each line: code;shortName;name[;phoneFormat]
            while ((line = reader.readLine()) != null) {
                String[] args = line.split(";");
                // Names are inserted at the front and then fully sorted below, so the file order
                // of the asset does not matter for the display.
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
        // Sorting uses plain String order: upper case comes before lower case, and accents are not
        // handled the way a user would expect.
        Collections.sort(countriesArray, String::compareTo);

        // Split the logged-in user's phone into country code and local number
        userPhone = null;
        // With no activated account, userPhone stays null and the form opens unlocked with the
        // fallback dial code.
        if (UserConfig.getActivatedAccountsCount() > 0) {
            TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
            if (!TextUtils.isEmpty(user.phone)) {
                // The longest matching code wins, so "1242" is taken over "1".
                for (String key : phoneFormatMap.keySet()) {
                    // The longest prefix is kept whatever order the keys arrive in. For
                    // "12425551234", key "1" gives local "2425551234", and key "1242" then
                    // replaces it because it is longer, giving local "5551234".
                    if (user.phone.startsWith(key) && (userPhone == null || key.length() > countryCode.length())) {
                        countryCode = key;
                        userPhone = user.phone.substring(key.length());
                    }
                }
            }
        }


        int padding = AndroidUtilities.dp(4);
        ScrollView scrollView = new ScrollView(context);
        fragmentView = scrollView;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_avatar_backgroundActionBarBlue));
        scrollView.addView(layout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        SimpleTextView titleTextView = new SimpleTextView(context);
        titleTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTextView.setTextSize(24);
        // With no known phone the screen is titled ForgetPassword; with a known phone it is titled
        // ResetPassword.
        if (TextUtils.isEmpty(userPhone)) {
            titleTextView.setText(LocaleController.getString("ForgetPassword", R.string.ForgetPassword));
        } else {
            titleTextView.setText(LocaleController.getString("ResetPassword", R.string.ResetPassword));
        }
        layout.addView(titleTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16f, 30f, 0f, 0f));

        SimpleTextView phoneTitle = new SimpleTextView(context);
        phoneTitle.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        phoneTitle.setTextSize(18);
        phoneTitle.setGravity(Gravity.LEFT);
        phoneTitle.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        phoneTitle.setText(LocaleController.getString("Phone", R.string.Phone));
        layout.addView(phoneTitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 48, 0, 0));

        FrameLayout phoneLayout = new FrameLayout(context);
        layout.addView(phoneLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.TOP, 16, 8, 16, 0));

        View phoneDivider = new View(context);
        phoneDivider.setBackgroundColor(Color.parseColor("#ededed"));
        // The one-pixel divider sits at 64dp, just right of the 64dp-wide country label added to
        // the same frame.
        phoneLayout.addView(phoneDivider, LayoutHelper.createFrame(1, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL, 64, 12, 0, 12));

        EditText phoneEditView = new EditText(context);
        phoneEditView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        phoneEditView.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        phoneEditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        phoneEditView.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        phoneEditView.setGravity(Gravity.CENTER_VERTICAL);
        // The 84dp left padding starts the typed digits past the country label and the divider,
        // which overlay the same frame.
        phoneEditView.setPadding(AndroidUtilities.dp(84), 0, 0, 0);
        phoneEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the local number at 11 digits. A longer number taken from the account is still
        // shown, because setText does not pass through input filters.
        phoneEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneEditView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        phoneEditView.setHint(LocaleController.getString("InputPhone", R.string.InputPhone));
        phoneLayout.addView(phoneEditView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        // A known user phone is shown and locked; enableGetCode later re-enables this field only
        // when userPhone is empty.
        if (!TextUtils.isEmpty(userPhone)) {
            phoneEditView.setText(userPhone);
            phoneEditView.setEnabled(false);
        }

        SimpleTextView countryField = new SimpleTextView(context);
        countryField.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        countryField.setTextSize(14);
        countryField.setGravity(Gravity.CENTER);
        countryField.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        phoneLayout.addView(countryField, LayoutHelper.createFrame(64, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        // Opens the country picker. The chosen name comes back through selectCountry, which
        // updates both countryCode and the label.
        countryField.setOnClickListener(view -> {
            CountrySelectActivity fragment = new CountrySelectActivity(true);
            fragment.setCountrySelectActivityDelegate((name, shortName) -> selectCountry(countryField, name, shortName));
            presentFragment(fragment);
        });

        // A code found in the user's phone locks the picker. Without one, the preset code 86 is
        // used until the user picks a country.
        if (!TextUtils.isEmpty(countryCode)) {
            countryField.setEnabled(false);
        } else {
            countryCode = "86";
        }
        countryField.setText("+" + countryCode);

        SimpleTextView codeTitle = new SimpleTextView(context);
        codeTitle.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        codeTitle.setTextSize(18);
        codeTitle.setGravity(Gravity.LEFT);
        codeTitle.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        codeTitle.setText(LocaleController.getString("Code", R.string.Code));
        layout.addView(codeTitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 24, 0, 0));

        FrameLayout codeLayout = new FrameLayout(context);
        layout.addView(codeLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.TOP, 16, 8, 16, 0));
        EditText codeEditText = new EditText(context);
        codeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        codeEditText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        codeEditText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        codeEditText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        codeEditText.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        codeEditText.setMaxLines(1);
        // The code field accepts any text up to 12 characters; nothing else in this screen checks
        // its format.
        codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        codeEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        codeEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        codeEditText.setHint(LocaleController.getString("InputCode", R.string.InputCode));
        codeLayout.addView(codeEditText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        TextView getCodeView = new TextView(context);
        getCodeView.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
        getCodeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        getCodeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        getCodeView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        getCodeView.setText(LocaleController.getString("GetCode", R.string.GetCode));
        codeLayout.addView(getCodeView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        // The code button is tied to the phone field, which getCode reads and locks.
        getCodeView.setOnClickListener((view) -> getCode(getCodeView, phoneEditView));

        SimpleTextView passwordTitle = new SimpleTextView(context);
        passwordTitle.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        passwordTitle.setTextSize(18);
        passwordTitle.setGravity(Gravity.LEFT);
        passwordTitle.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        passwordTitle.setText(LocaleController.getString("NewPassword", R.string.NewPassword));
        layout.addView(passwordTitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 24, 0, 0));

        FrameLayout nameLayout = new FrameLayout(context);
        layout.addView(nameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.TOP, 16, 8, 16, 0));
        EditText passwordEditText = new EditText(context);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        passwordEditText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        passwordEditText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        passwordEditText.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        passwordEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        passwordEditText.setMaxLines(1);
        // Together with the minimum of 8 checked in modifyPassword, this cap keeps accepted
        // passwords between 8 and 12 characters.
        passwordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        passwordEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        passwordEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        passwordEditText.setHint(LocaleController.getString("PasswordTips", R.string.PasswordTips));
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        nameLayout.addView(passwordEditText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        ImageView imageView = new ImageView(context);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setImageResource(R.drawable.ic_invisible);
        nameLayout.addView(imageView, LayoutHelper.createFrame(32, 32, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        // Toggles between showing and masking the password
        imageView.setOnClickListener(v -> {
            // The selected state of the icon records whether the password is visible: selected
            // shows plain text, unselected masks it.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                imageView.setImageResource(R.drawable.ic_visible);
                passwordEditText.setTransformationMethod(new SingleLineTransformationMethod());
            } else {
                imageView.setImageResource(R.drawable.ic_invisible);
                passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            }
            // Puts the cursor back at the end of the text after the transformation is swapped.
            passwordEditText.setSelection(passwordEditText.getText().length());
        });


        SimpleTextView repeatPasswordTitle = new SimpleTextView(context);
        repeatPasswordTitle.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        repeatPasswordTitle.setTextSize(18);
        repeatPasswordTitle.setGravity(Gravity.LEFT);
        repeatPasswordTitle.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        repeatPasswordTitle.setText(LocaleController.getString("ConfirmPassword", R.string.ConfirmPassword));
        layout.addView(repeatPasswordTitle, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 24, 0, 0));

        FrameLayout repeatPasswordLayout = new FrameLayout(context);
        layout.addView(repeatPasswordLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.TOP, 16, 8, 16, 0));
        EditText repeatPasswordEditText = new EditText(context);
        repeatPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repeatPasswordEditText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        repeatPasswordEditText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        repeatPasswordEditText.setBackgroundDrawable(Theme.createEditTextDrawable(context, false));
        repeatPasswordEditText.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
        repeatPasswordEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        repeatPasswordEditText.setMaxLines(1);
        repeatPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        repeatPasswordEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        repeatPasswordEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        repeatPasswordEditText.setHint(LocaleController.getString("ConfirmPasswordTips", R.string.ConfirmPasswordTips));
        repeatPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
        repeatPasswordLayout.addView(repeatPasswordEditText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        ImageView repeatPasswordImageView = new ImageView(context);
        repeatPasswordImageView.setPadding(padding, padding, padding, padding);
        repeatPasswordImageView.setImageResource(R.drawable.ic_invisible);
        repeatPasswordLayout.addView(repeatPasswordImageView, LayoutHelper.createFrame(32, 32, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        // Works the same way as the first eye icon, but for the confirmation field.
        repeatPasswordImageView.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                repeatPasswordImageView.setImageResource(R.drawable.ic_visible);
                repeatPasswordEditText.setTransformationMethod(new SingleLineTransformationMethod());
            } else {
                repeatPasswordImageView.setImageResource(R.drawable.ic_invisible);
                repeatPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
            }
            repeatPasswordEditText.setSelection(repeatPasswordEditText.getText().length());
        });

        TextView confirmTitle = new TextView(context);
        confirmTitle.setText(LocaleController.getString("Confirm", R.string.Confirm));
        confirmTitle.setGravity(Gravity.CENTER);
        confirmTitle.setTextColor(Color.WHITE);
        confirmTitle.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        confirmTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmTitle.setBackground(Theme.createSimpleSelectorRoundRectDrawable(
                8, Theme.getActiveTheme().getAccent(false).accentColor,
                Theme.getColor(Theme.key_windowBackgroundWhiteGreenText)));
        confirmTitle.setPadding(AndroidUtilities.dp(34), 0, AndroidUtilities.dp(34), 0);
        layout.addView(confirmTitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, Gravity.CENTER_HORIZONTAL, 18, 48, 18, 0));
        // All four fields are passed in, so validation reads their current text at click time.
        confirmTitle.setOnClickListener(v -> modifyPassword(phoneEditView, codeEditText, passwordEditText, repeatPasswordEditText));

        return fragmentView;
    }

    /**
     * Looks the code up by display name only. A name missing from countriesArray leaves
     * countryCode and the label unchanged; the short-name argument is not used.
     */
    public void selectCountry(SimpleTextView countryButton, String name, String ccode) {
        int index = countriesArray.indexOf(name);
        if (index != -1) {
            countryCode = countriesMap.get(name);
            countryButton.setText("+" + countryCode);
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns: empty phone,
     * empty code, empty password, length under 8, pattern mismatch, empty confirmation, and
     * finally a mismatch between password and confirmation.
     */
    private void modifyPassword(EditText etPhone, EditText etCode, EditText etPassword, EditText etRepeatPassword) {
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(LocaleController.getString("PhoneCannotBeNull", R.string.PhoneCannotBeNull));
            return;
        }
        String code = etCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(LocaleController.getString("CodeCannotBeNull", R.string.CodeCannotBeNull));
            return;
        }
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(LocaleController.getString("PasswordCannotBeNull", R.string.PasswordCannotBeNull));
            return;
        }
        if (password.length() < 8) {
            ToastUtils.showShort(LocaleController.getString("PasswordLengthTooShort", R.string.PasswordLengthTooShort));
            return;
        }
        // The two lookaheads require at least one digit and one ASCII letter anywhere. "abcdefgh"
        // fails for lack of a digit, while "abcd1234" passes.
        String regex = "^(?=.*\\d)(?=.*[a-zA-Z]).*[A-Za-z0-9\\w_-]+.{7}$";
        if (!password.matches(regex)) {
            ToastUtils.showShort(LocaleController.getString("InvalidPassword", R.string.InvalidPassword));
            return;
        }
        String repeatPassword = etRepeatPassword.getText().toString();
        if (TextUtils.isEmpty(repeatPassword)) {
            ToastUtils.showShort(LocaleController.getString("PasswordCannotBeNull", R.string.PasswordCannotBeNull));
            return;
        }
        // The comparison is exact and case-sensitive, so "Abcd1234" and "abcd1234" count as
        // different.
        if (!password.equals(repeatPassword)) {
            ToastUtils.showShort(LocaleController.getString("TwoPasswordDoNotMatch", R.string.TwoPasswordDoNotMatch));
            return;
        }
        modifyPassword(phone, code, password);
    }

    /**
     * Sends the change request and handles the reply on the UI thread. A success closes the
     * screen; any failure leaves the form filled in so the user can try again.
     */
    private void modifyPassword(String phone, String code, String password) {
        TLRPC.Tl_hilamg_modifyPasswordByPhone request = new TLRPC.Tl_hilamg_modifyPasswordByPhone();
        // The dial code is joined to the local number with no plus sign or separator: "44" and
        // "7700900123" become "447700900123".
        request.phone = countryCode + phone;
        request.phoneCode = code;
        // The server gets the md5sum digest of the password bytes in the platform default charset,
        // not the typed text.
        request.password = DigestUtils.md5sum(password.getBytes());
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
            // The callback runs off the main thread, so all toasts and fragment changes are posted
            // to the UI thread.
            AndroidUtilities.runOnUIThread(() -> {
                if (error != null) {
                    String errorText = error.text;
                    // A server error without text falls back to the generic ServerError message.
                    ToastUtils.showShort(TextUtils.isEmpty(errorText) ? LocaleController.getString("ServerError", R.string.ServerError) : errorText);
                } else {
                    // A reply without a transport error still carries a status code: 0 means
                    // success, and any other value goes to ErrorHandler.
                    int code_id = ((TLRPC.Tl_hilamg_Resp) response).code;
                    if (code_id == 0) {
                        ToastUtils.showShort(LocaleController.getString("ModifyPasswordSuccess", R.string.ModifyPasswordSuccess));
                        finishFragment();
                    } else {
                        ErrorHandler.handleError(code_id);
                    }
                }
            });
        }, ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }

    /**
     * Requests a verification code for the joined dial code and phone. The phone field is locked
     * and the countdown starts right after sending, without waiting for the reply; a failed reply
     * undoes both through enableGetCode.
     */
    private void getCode(TextView getCodeView, TextView phoneView) {
        String phone = phoneView.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(LocaleController.getString("PhoneCannotBeNull", R.string.PhoneCannotBeNull));
            return;
        }
        // While a countdown runs, extra taps are ignored, so at most one code request is in flight
        // per countdown.
        if (timer != null) {
            return;
        }
        TLRPC.TL_hilamg_sendCode request = new TLRPC.TL_hilamg_sendCode();
        request.type = 3;
        request.phone = countryCode + phone;
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                if (error != null) {
                    String errorText = error.text;
                    ToastUtils.showShort(TextUtils.isEmpty(errorText) ? LocaleController.getString("ServerError", R.string.ServerError) : errorText);
                    // A transport error stops the countdown at once, so the user can retry without
                    // waiting out the minute.
                    enableGetCode(getCodeView, phoneView);
                } else {
                    int code_id = ((TLRPC.Tl_hilamg_Resp) response).code;
                    if (code_id != 0) {
                        ErrorHandler.handleError(code_id);
                        enableGetCode(getCodeView, phoneView);
                    } else {
                        ToastUtils.showShort(LocaleController.getString("SendSuccess", R.string.SendSuccess));
                    }
                }
            });
        }, ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
        // These run right after sendRequest returns, which is before any reply, so the button
        // shows the countdown at once.
        phoneView.setEnabled(false);
        startTimer(getCodeView, phoneView);
    }

    /**
     * Stops the countdown, restores the GetCode label and unlocks the phone field only when it was
     * not filled from the account.
     */
    private void enableGetCode(TextView textView, TextView etPhone) {
        stopTimer();
        etPhone.setEnabled(TextUtils.isEmpty(userPhone));
        textView.setText(LocaleController.getString("GetCode", R.string.GetCode));
    }

    // Counts down once per second and re-enables the code button when it runs out
    private void startTimer(TextView textView, TextView etPhone) {
        // Cancels any earlier timer first, so two countdowns never write to the same label.
        stopTimer();
        // The tick counter is shared between the timer thread and the UI posts; an AtomicInteger
        // lets the anonymous classes update it.
        AtomicInteger duration = new AtomicInteger(0);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick, one second after starting, shows "59s". At tick 59 the
                        // label reads "1s" and enableGetCode restores GetCode right away, so the
                        // wait lasts 59 seconds.
                        int rest = 60 - duration.incrementAndGet();
                        textView.setText(rest + "s");
                        if (rest <= 1) {
                            enableGetCode(textView, etPhone);
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Clearing the field to null is what marks the countdown as finished for getCode.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        stopTimer();
    }
}

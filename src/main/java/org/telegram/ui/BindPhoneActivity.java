/*
 * Forces the logged-in account to bind a phone number before it reaches the chat list. createView
 * builds a form with a country prefix, a phone field, a code field with a get-code link and a
 * confirm button, and loads country names from an asset file for the country picker. Tapping
 * get-code sends a code request and starts a 60-second countdown held in the timer field, which
 * blocks new requests and locks the phone field until it ends or the request fails. A
 * server-reported phone seen on resume, a successful bind reply and a mainUserInfoChanged
 * notification each lead to bindSuccess, which replaces this screen with the dialog list; the back
 * icon logs the account out instead.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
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
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.telegram.common.ErrorHandler;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * Registers for mainUserInfoChanged between onFragmentCreate and onFragmentDestroy, so a user-info
 * update from elsewhere also ends this screen.
 */
public class BindPhoneActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Dialing code without the plus sign; it is prefixed straight onto the typed digits in every
     * request, and its default matches the "+86" label set in createView.
     */
    private String countryCode = "86";
    /**
     * countriesArray holds display names for the picker check; countriesMap maps name to dialing
     * code, codesMap maps code back to name, and phoneFormatMap maps code to the optional fourth
     * field of a country line. All are filled in createView, so they are empty until the view is
     * built.
     */
    private ArrayList<String> countriesArray = new ArrayList<>();
    private HashMap<String, String> countriesMap = new HashMap<>();
    private HashMap<String, String> codesMap = new HashMap<>();
    private HashMap<String, String> phoneFormatMap = new HashMap<>();
    /**
     * Non-null exactly while a countdown runs; getCode treats it as a busy flag, and stopTimer is
     * the one place that clears it.
     */
    private Timer timer;

    @Override
    public boolean onFragmentCreate() {
        // Paired with the removeObserver call in onFragmentDestroy; skipping either leaves
        // notifications reaching a destroyed screen or never arriving.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.mainUserInfoChanged);
        return super.onFragmentCreate();
    }

    /**
     * Tears down the session locally: push, connection, user config, storage and controller caches
     * are cleared. The connection cleanup waits for the logOut reply, while the other steps run at
     * once without waiting.
     */
    private void logout() {
        getMessagesController().unregistedPush();
        getConnectionsManager().sendRequest(new TLRPC.TL_auth_logOut(), (response, error) -> getConnectionsManager().cleanup(false));
        getUserConfig().clearConfig();
        getMessagesStorage().cleanup(false);
        getMessagesController().cleanup();

        getContactsController().deleteUnknownAppAccounts();

        // If the screen directly below is the username login, finishing this one reveals it;
        // otherwise this screen is replaced by a fresh login screen so it does not stay reachable.
        if (getParentLayout() != null) {
            ArrayList<BaseFragment> fragmentsStack = getParentLayout().fragmentsStack;
            if (fragmentsStack != null) {
                if (fragmentsStack.size() > 1 && fragmentsStack.get(fragmentsStack.size() - 2) instanceof UsernameLoginActivity) {
                    finishFragment();
                    return;
                }
            }
        }

        presentFragment(new UsernameLoginActivity(), true);
    }

    /**
     * Called by the country picker delegate with the prefix label; a name not found in
     * countriesArray, including any name picked before createView loaded the list, leaves both
     * countryCode and the label unchanged.
     */
    public void selectCountry(SimpleTextView phoneTextView, String name, String shortN) {
        if (countriesArray.indexOf(name) != -1) {
            // For example, picking a name mapped to "44" sets countryCode to "44" and the label to
            // "+44", so later requests send "44" followed by the typed digits.
            countryCode = countriesMap.get(name);
            phoneTextView.setText("+" + countryCode);
        }
    }

    /**
     * Builds the whole layout by hand with no action bar, then loads the country table; the
     * returned root is also stored in fragmentView.
     */
    @Override
    public View createView(Context context) {
        // The action bar is hidden and dropped, so the back icon and title below are positioned
        // manually under the status bar, 16dp down.
        actionBar.setVisibility(View.GONE);
        actionBar = null;

        FrameLayout rootLayout = new FrameLayout(context);
        fragmentView = rootLayout;
        rootLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        ImageView backImageView = new ImageView(context);
        backImageView.setContentDescription(LocaleController.getString("AccDescrGoBack", R.string.AccDescrGoBack));
        backImageView.setScaleType(ImageView.ScaleType.CENTER);
        BackDrawable backDrawable = new BackDrawable(false);
        backDrawable.setColor(Color.BLACK);
        backImageView.setBackgroundDrawable(backDrawable);
        backImageView.setPadding(AndroidUtilities.dp(1), 0, 0, 0);
        FrameLayout.LayoutParams layoutParams = LayoutHelper.createFrame(54, 54, Gravity.LEFT | Gravity.TOP);
        layoutParams.topMargin = AndroidUtilities.getStatusBarHeight(context) + AndroidUtilities.dp(16);
        layoutParams.leftMargin = AndroidUtilities.dp(16);
        rootLayout.addView(backImageView, layoutParams);
        // Whatever the logOut reply is, response or error, the callback hops to the UI thread and
        // runs logout, which clears local state and navigates back to login.
        backImageView.setOnClickListener((v) -> {
            TLRPC.TL_auth_logOut req = new TLRPC.TL_auth_logOut();
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                logout();
            }));
        });

        SimpleTextView titleTextView = new SimpleTextView(context);
        titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        titleTextView.setTextSize(18);
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        layoutParams = LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 54, Gravity.LEFT | Gravity.TOP);
        layoutParams.topMargin = AndroidUtilities.getStatusBarHeight(context) + AndroidUtilities.dp(16);
        layoutParams.leftMargin = layoutParams.rightMargin = AndroidUtilities.dp(72);
        rootLayout.addView(titleTextView, layoutParams);
        titleTextView.setText(LocaleController.getString("PersonalInfo", R.string.PersonalInfo));

        ScrollView scrollView = new ScrollView(context);
        layoutParams = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.START | Gravity.TOP);
        // Starts 70dp below the status bar so the scrolling form sits under the 54dp back icon and
        // title row.
        layoutParams.topMargin = AndroidUtilities.getStatusBarHeight(context) + AndroidUtilities.dp(70);
        rootLayout.addView(scrollView, layoutParams);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        SimpleTextView nameTextView = new SimpleTextView(context);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nameTextView.setTextSize(24);
        linearLayout.addView(nameTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 21, 0, 0));

        nameTextView.setText(LocaleController.getString("BindPhoneNumber", R.string.BindPhoneNumber));

        TextView textView = new TextView(context);
        textView.setTextSize(16);
        textView.setText(LocaleController.getString("WontDisplayPhone", R.string.WontDisplayPhone));
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 0));

        SimpleTextView phoneTextView = new SimpleTextView(context);
        phoneTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        phoneTextView.setTextSize(18);
        phoneTextView.setGravity(Gravity.LEFT);
        phoneTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        linearLayout.addView(phoneTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 48, 0, 0));
        phoneTextView.setText(LocaleController.getString("Phone", R.string.Phone));
        FrameLayout view = new FrameLayout(context);
        linearLayout.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.TOP, 16, 8, 16, 0));
        View codeDivider = new View(context);
        codeDivider.setBackgroundColor(Color.parseColor("#ededed"));
        // A 1dp divider placed 64dp from the left, right at the edge of the 64dp prefix label
        // added to the same frame.
        view.addView(codeDivider, LayoutHelper.createFrame(1, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL, 64, 12, 0, 12));


        EditText editTextView = new EditText(context);
        editTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        editTextView.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        editTextView.setTextSize(18);
        editTextView.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectStrokeDrawable(AndroidUtilities.dp(SharedConfig.bubbleRadius), Theme.getActiveTheme().getAccent(false).accentColor, Theme.getColor(Theme.key_windowBackgroundWhiteGreenText)));
        editTextView.setGravity(Gravity.CENTER_VERTICAL);
        // The 84dp left padding keeps typed digits clear of the prefix label and divider drawn
        // over the left side of this field.
        editTextView.setPadding(AndroidUtilities.dp(84), 0, 0, 0);
        editTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps input at 11 characters; together with the number input type this bounds the digits
        // appended to countryCode.
        editTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        editTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        editTextView.setHint(LocaleController.getString("InputPhone", R.string.InputPhone));
        view.addView(editTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        SimpleTextView prefixTextView = new SimpleTextView(context);
        prefixTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        prefixTextView.setTextSize(14);
        prefixTextView.setGravity(Gravity.CENTER);
        prefixTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        view.addView(prefixTextView, LayoutHelper.createFrame(64, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        // Must agree with the countryCode default; selectCountry rewrites both together
        // afterwards.
        prefixTextView.setText("+86");
        prefixTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountrySelectActivity fragment = new CountrySelectActivity(true);
                // The label itself is passed in, so selectCountry updates the prefix shown beside
                // the phone field.
                fragment.setCountrySelectActivityDelegate((name, shortName) -> selectCountry(prefixTextView, name, shortName));

                presentFragment(fragment);
            }
        });

        SimpleTextView codeTextView = new SimpleTextView(context);
        codeTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        codeTextView.setTextSize(18);
        codeTextView.setGravity(Gravity.LEFT);
        codeTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        linearLayout.addView(codeTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 24, 0, 0));
        codeTextView.setText(LocaleController.getString("Code", R.string.Code));

        FrameLayout codeLayout = new FrameLayout(context);
        linearLayout.addView(codeLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.TOP, 16, 8, 16, 0));
        EditText codeEditText = new EditText(context);
        codeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        codeEditText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        codeEditText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        codeEditText.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectStrokeDrawable(AndroidUtilities.dp(SharedConfig.bubbleRadius), Theme.getActiveTheme().getAccent(false).accentColor, Theme.getColor(Theme.key_windowBackgroundWhiteGreenText)));
        codeEditText.setPadding(AndroidUtilities.dp(16), 0, 0, 0);
        codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        codeEditText.setMaxLines(1);
        // Limits the verification code to 12 characters; the field accepts any text, and only
        // emptiness is checked before sending.
        codeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        codeEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        codeEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        codeEditText.setHint(LocaleController.getString("InputCode", R.string.InputCode));
        codeLayout.addView(codeEditText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        TextView getCodeTextView = new TextView(context);
        getCodeTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
        getCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        getCodeTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        getCodeTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        codeLayout.addView(getCodeTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 16, 0));
        getCodeTextView.setText(LocaleController.getString("GetCode", R.string.GetCode));
        getCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the phone field so getCode can read the number and lock the field during
                // the countdown.
                getCode(getCodeTextView, editTextView);
            }
        });

        TextView confirmButton = new TextView(context);
        confirmButton.setText(LocaleController.getString("Confirm", R.string.Confirm));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        confirmButton.setBackground(Theme.createSimpleSelectorRoundRectDrawable(8, Theme.getActiveTheme().getAccent(false).accentColor, Theme.getColor(Theme.key_windowBackgroundWhiteGreenText)));
        confirmButton.setPadding(AndroidUtilities.dp(34), 0, AndroidUtilities.dp(34), 0);
        linearLayout.addView(confirmButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, Gravity.CENTER_HORIZONTAL, 18, 48, 18, 0));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads both fields at tap time; bindPhone does the empty checks and adds
                // countryCode.
                bindPhone(editTextView.getText().toString(), codeEditText.getText().toString());
            }
        });


        // Each asset line is split on ';' with field 0 the dialing code, field 1 a short name,
        // field 2 the display name and an optional field 3 stored as the format.
        HashMap<String, String> languageMap = new HashMap<>();
        try {
            String country = LocaleController.getCountryFileName();
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(country)));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] args = line.split(";");
                // Inserting at index 0 reverses file order, but the sort below fixes the final
                // order anyway.
                countriesArray.add(0, args[2]);
                countriesMap.put(args[2], args[0]);
                codesMap.put(args[0], args[2]);
                // The format field is optional, so a three-field line still registers the country.
                if (args.length > 3) {
                    phoneFormatMap.put(args[0], args[3]);
                }
                // A line with fewer than three fields throws out of this loop; the catch logs it
                // and stops reading, keeping entries already loaded.
                languageMap.put(args[1], args[2]);
            }
            reader.close();
        } catch (Exception e) {
            FileLog.e(e);
        }

        // Sorts names by plain String.compareTo, which is case-sensitive code-point order, not
        // locale collation.
        Collections.sort(countriesArray, (o1, o2) -> o1.compareTo(o2));
        return fragmentView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecking on each resume lets an account that already has a phone skip straight past
        // this screen.
        getUser();
    }

    /**
     * Fetches the full record of the signed-in user, caches the user and full info, and if the
     * server already reports a phone, finishes through bindSuccess.
     */
    private void getUser() {
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = new TLRPC.TL_inputUserSelf();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.UserFull res = (TLRPC.UserFull) response;
                MessagesController.getInstance(currentAccount).putUser(res.user, false);
                getMessagesStorage().updateUserInfo(res, false);
                if (!TextUtils.isEmpty(res.user.phone)) {
                    bindSuccess();
                    ToastUtils.showShort(LocaleController.getString("HasBindPhone", R.string.HasBindPhone));
                }
            } else {
                String text = error.text;
                // Shows the server's error text when present, otherwise a generic server-error
                // string; the same pattern is used after every request here.
                ToastUtils.showShort(TextUtils.isEmpty(text) ? LocaleController.getString("ServerError", R.string.ServerError) : text);
            }
        }), ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }

    /**
     * Validates the phone, sends a code request, then locks the phone field and starts the
     * countdown right away, without waiting for the reply.
     */
    private void getCode(TextView getCode, TextView phoneTextView) {
        String phone = phoneTextView.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(LocaleController.getString("PhoneCannotBeNull", R.string.PhoneCannotBeNull));
            return;
        }
        // A running countdown means a request was sent within the last minute, so repeated taps do
        // nothing.
        if (timer != null) {
            return;
        }
        TLRPC.TL_hilamg_sendCode req = new TLRPC.TL_hilamg_sendCode();
        req.type = 1;
        // The code is joined without a plus or separator: countryCode "86" and input "12345" send
        // "8612345", the same form bindPhone sends.
        req.phone = countryCode + phone;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.Tl_hilamg_Resp res = (TLRPC.Tl_hilamg_Resp) response;
                // A reply with a non-zero code is a business failure: ErrorHandler reports it and
                // the countdown is cancelled so the user can retry at once.
                if (res.code != 0) {
                    ErrorHandler.handleError(res.code);
                    enableGetCode(getCode, phoneTextView);
                } else {
                    ToastUtils.showShort(LocaleController.getString("SendSuccess", R.string.SendSuccess));
                }
            } else {
                String text = error.text;
                ToastUtils.showShort(TextUtils.isEmpty(text) ? LocaleController.getString("ServerError", R.string.ServerError) : text);
                enableGetCode(getCode, phoneTextView);
            }
        }), ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
        // Locking the field keeps the number fixed while a code sent to it may still arrive;
        // enableGetCode unlocks it.
        phoneTextView.setEnabled(false);
        startTimer(getCode, phoneTextView);
    }

    /**
     * Ends a countdown early or on time: clears the timer, unlocks the phone field and restores
     * the link text.
     */
    private void enableGetCode(TextView getCode, TextView phoneTextView) {
        stopTimer();
        phoneTextView.setEnabled(true);
        getCode.setText(LocaleController.getString("GetCode", R.string.GetCode));
    }

    /**
     * Counts down once per second from one second after the call; any previous timer is cancelled
     * first so only one can tick.
     */
    private void startTimer(TextView getCode, TextView phoneTextView) {
        stopTimer();
        AtomicInteger time = new AtomicInteger(0);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so each tick is posted to the UI
                // thread before touching views.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick shows 59s; after the 59th tick left is 1, so the
                        // countdown ends about 59 seconds after the request.
                        int left = 60 - time.incrementAndGet();
                        getCode.setText(left + "s");
                        if (left <= 1) {
                            enableGetCode(getCode, phoneTextView);
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Safe to call with no countdown running; always leaves timer null so getCode accepts the next
     * tap.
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
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.mainUserInfoChanged);
        // Cancels the countdown so no further ticks are scheduled once the screen is gone.
        stopTimer();
    }

    /**
     * Binds the phone to the current account with the entered code; both fields must be non-empty
     * before any request goes out.
     */
    private void bindPhone(String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(LocaleController.getString("PhoneCannotBeNull", R.string.PhoneCannotBeNull));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(LocaleController.getString("CodeCannotBeNull", R.string.CodeCannotBeNull));
            return;
        }
        TLRPC.TL_hilamg_bindPhone req = new TLRPC.TL_hilamg_bindPhone();
        // Built exactly as in getCode, so the code is checked against the same full number it was
        // sent to.
        req.phone = countryCode + phone;
        req.phoneCode = code;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                TLRPC.Tl_hilamg_Resp res = (TLRPC.Tl_hilamg_Resp) response;
                // On success the cached current user gets the same joined number so other screens
                // see it without a refetch.
                if (res.code == 0) {
                    TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
                    user.phone = countryCode + phone;
                    MessagesController.getInstance(currentAccount).putUser(user, false);
                    bindSuccess();
                } else {
                    ErrorHandler.handleError(res.code);
                }
            } else {
                String text = error.text;
                ToastUtils.showShort(TextUtils.isEmpty(text) ? LocaleController.getString("ServerError", R.string.ServerError) : text);
            }
        }), ConnectionsManager.RequestFlagFailOnServerErrors | ConnectionsManager.RequestFlagWithoutLogin);
    }

    /**
     * Used by every path that finds the account bound; it may run more than once, for example when
     * a bind reply and a user-info notification both arrive.
     */
    private void bindSuccess() {
        if (getParentLayout() != null) {
            // the login screens below leave the stack with this one
            ArrayList<BaseFragment> fragmentsStack = getParentLayout().fragmentsStack;
            // Walking from the top down lets removal by index go on without shifting entries not
            // yet visited.
            for (int i = fragmentsStack.size() - 1; i >= 0; i--) {
                if (fragmentsStack.get(i) instanceof UsernameLoginActivity || fragmentsStack.get(i) instanceof PhoneLoginActivity) {
                    getParentLayout().removeFragmentFromStack(i);
                }
            }
        }
        Bundle args = new Bundle();
        args.putBoolean("afterSignup", false);
        // Opens the dialog list and closes this screen; afterSignup is false since this follows an
        // existing login.
        presentFragment(new DialogsFragment(args), true);
    }

    /**
     * Any change to the main user's info is taken as the bind having happened and ends this
     * screen.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.mainUserInfoChanged) {
            bindSuccess();
        }
    }

    /**
     * Returning false consumes system back, so this screen is not popped by it; leaving goes
     * through the back icon's logout or through a bind.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}

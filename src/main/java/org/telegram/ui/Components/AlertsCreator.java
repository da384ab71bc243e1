/*
 * Static helpers that build the app's alert dialogs. createInputDialog builds the dialog, shows it
 * at once, and passes the entered text back through a Handler.Callback. createSimpleAlert only
 * prepares a builder, so the caller adds the buttons and shows it.
 */
package org.telegram.ui.Components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import chat.zhifeiji.R;

import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class AlertsCreator {

    /**
     * Shows a dialog with a text field. Confirm hands the callback a Message whose obj is the
     * entered String; cancel just closes. Null when the fragment has no activity.
     *
     * @param hint    the field's hint
     * @param message a line of text above the field
     */
    public static AlertDialog createInputDialog(BaseFragment fragment, String title, String hint, String message, Handler.Callback callback) {
        Activity activity = fragment.getParentActivity();
        if (activity == null) {
            // Without an activity there is no window to show the dialog in, so callers must handle
            // a null result.
            return null;
        }
        EditText editText = new EditText(activity);
        editText.setHint(hint);
        // A single-line field keeps newlines out of the returned text.
        editText.setSingleLine(true);
        editText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        editText.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        editText.setBackground(Theme.createEditTextDrawable(activity, true));
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(editText)
                .setPositiveButton(LocaleController.getString("Confirm", R.string.Confirm), (dialog, which) -> {
                    Message msg = Message.obtain();
                    // The raw text is passed untrimmed and may be empty, so the callback has to
                    // check it.
                    msg.obj = editText.getText().toString();
                    // The callback is called directly rather than through a Handler, and only obj
                    // is set on the Message.
                    callback.handleMessage(msg);
                })
                .setNegativeButton(activity.getString(android.R.string.cancel), null)
                .show();
    }

    /** A builder for a dialog with the app's name as title and the text; buttons are up to the caller. */
    public static AlertDialog.Builder createSimpleAlert(Context context, String text) {
        return new AlertDialog.Builder(context)
                .setTitle(LocaleController.getString("AppName", R.string.AppName))
                .setMessage(text);
    }
}

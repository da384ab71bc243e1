/*
 * Builds a plain Dialog from Builder settings: create stacks an optional title, message and custom
 * view in a vertical layout, then adds a row of buttons at the end edge and sets the result as the
 * dialog's content. Each optional part is left out when its value is null, so a builder with
 * nothing set gives an empty padded panel. The builder's fields are read only in create, so the
 * setters can be called in any order, and each call to create makes a new dialog from the current
 * values.
 */
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A dialog of a title, a message, an optional view and a row of text buttons, built by Builder.
 * A button calls its listener and then dismisses the dialog.
 */
public class AlertDialog extends Dialog {

    private AlertDialog(Context context) {
        super(context);
        // Removes the platform title bar, so a title, when set, is drawn as a TextView inside the
        // content. This must run before setContentView in create, and the constructor is the one
        // place that comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * A later call replaces both the text and the listener. A null listener still gives a
         * button that only dismisses the dialog, while a null text gives no button at all.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            // Padding is 24dp on the sides, 20dp at the top and 8dp at the bottom. The buttons'
            // own 12dp padding adds to the 8dp below them.
            layout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(20), AndroidUtilities.dp(24), AndroidUtilities.dp(8));
            if (title != null) {
                TextView titleView = addText(layout, title, 18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if (message != null) {
                addText(layout, message, 16);
            }
            if (view != null) {
                // The custom view spans the width and gets the same 12dp bottom margin as the
                // texts, so it sits 12dp above the buttons. BaseFragment's loading dialog takes
                // this path with only a ProgressBar and no title, message or buttons.
                layout.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 12));
            }
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            // Negative is added before positive, so in a left-to-right layout the positive button
            // ends up rightmost. Gravity.END pushes the pair to the end edge.
            addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            layout.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Adds a full-width text with a 12dp bottom margin, so the title, message and view are
         * each spaced 12dp apart. The size is in dp, so it does not follow the user's font scale.
         */
        private TextView addText(LinearLayout layout, CharSequence text, int size) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            layout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 12));
            return textView;
        }

        private void addButton(LinearLayout buttons, AlertDialog dialog, CharSequence text, DialogInterface.OnClickListener listener, int which) {
            // A null text means that button was never set, so nothing is added. This is how a
            // dialog ends up with zero, one or two buttons.
            if (text == null) {
                return;
            }
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextColor(Theme.getActiveTheme().getAccent(false).accentColor);
            button.setGravity(Gravity.CENTER);
            int padding = AndroidUtilities.dp(12);
            button.setPadding(padding, padding, padding, padding);
            // The listener runs before dismiss, so it can still read the dialog's views. It
            // receives the BUTTON_NEGATIVE or BUTTON_POSITIVE constant passed in as which. The
            // dialog is dismissed even when there is no listener.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            });
            buttons.addView(button);
        }
    }
}

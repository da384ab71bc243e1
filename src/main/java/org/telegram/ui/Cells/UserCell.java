/*
 * Builds a fixed 58dp user row in code: an avatar at the start, a name line over a status line,
 * and an end-aligned button that stays shown or gone for the cell's lifetime. The constructor
 * fixes all geometry in dp and onMeasure forces the height. setData is the only call that changes
 * content, and it can be repeated on a recycled cell. The avatar shows a cached photo when one
 * exists, and otherwise the given drawable or the initials from avatarDrawable.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A 58dp user row: round avatar, name and status, and an optional button at the end.
 */
public class UserCell extends FrameLayout {
    private final BackupImageView avatarImageView;
    /**
     * Reused on every setData call, which replaces its colour and initials; it is the placeholder
     * unless resId is non-zero.
     */
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameTextView;
    private final TextView statusTextView;
    private final TextView addButton;

    /**
     * @param padding       extra start indent in dp
     * @param checkbox      kind of selection box; this cell has none
     * @param admin         whether an admin mark is wanted; this cell shows none
     * @param needAddButton shows the button returned by getAddButton()
     */
    public UserCell(Context context, int padding, int checkbox, boolean admin, boolean needAddButton) {
        super(context);
        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(23));
        // The avatar spans 7+padding to 53+padding dp, and both texts start at 68+padding, which
        // leaves a 15dp gap.
        addView(avatarImageView, LayoutHelper.createFrame(46, 46, Gravity.START | Gravity.TOP, 7 + padding, 6, 0, 0));

        // With the button, the texts stop 100dp from the end so they ellipsize before the button;
        // without it they run to 16dp from the end.
        int endMargin = needAddButton ? 100 : 16;
        nameTextView = createText(context, 17, Theme.key_windowBackgroundWhiteBlackText, 68 + padding, 8, endMargin);
        // The name sits at 8–28dp from the top and the status at 31–51dp, both inside the 58dp
        // height forced in onMeasure.
        statusTextView = createText(context, 14, Theme.key_windowBackgroundWhiteGrayText, 68 + padding, 31, endMargin);

        addButton = new TextView(context);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addButton.setGravity(Gravity.CENTER);
        int buttonPadding = AndroidUtilities.dp(12);
        addButton.setPadding(buttonPadding, 0, buttonPadding, 0);
        addButton.setVisibility(needAddButton ? VISIBLE : GONE);
        addView(addButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 28, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 14, 0));
    }

    private TextView createText(Context context, int size, String colorKey, int startMargin, int topMargin, int endMargin) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setTextColor(Theme.getColor(colorKey));
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.START);
        addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, Gravity.START | Gravity.TOP, startMargin, topMargin, endMargin, 0));
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, so the row is 58dp even in a wrap-content list.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY));
    }

    public TextView getAddButton() {
        return addButton;
    }

    /**
     * @param name   shown as the name; null for the user's own name
     * @param resId  a drawable shown in place of the initials, or 0
     */
    public void setData(TLRPC.User user, CharSequence name, CharSequence status, int resId) {
        avatarDrawable.setInfo(user);
        // A cached photo is drawn over either placeholder, so resId only replaces the initials,
        // never a found photo.
        avatarImageView.setImage(ImageLocation.getForUser(user, false), "50_50", resId != 0 ? getContext().getDrawable(resId) : avatarDrawable, user);
        // Example: name "Alice" is shown as given; a null name with a user shows the user's own
        // name; a null name and a null user clear the text.
        nameTextView.setText(name != null || user == null ? name : UserObject.getUserName(user));
        statusTextView.setText(status);
    }
}

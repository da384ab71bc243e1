/*
 * Builds a screen with a white card showing the current user's avatar, name, username and a QR
 * code for a profile link, and lets the user share or save a snapshot of that card. createView
 * sets up the action bar and scroll container. addQrcodeView lays out the card inside shareLayout,
 * and both the share path (shareLink, then showInviteDialog) and the save path read that layout
 * back as a drawing-cache bitmap. createLink builds the QR payload. onResume and onPause switch
 * the status bar icon style, and onFragmentDestroy resets the gradient that createView painted
 * onto the host activity's action bar layout.
 */
package org.telegram.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import chat.zhifeiji.R;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

import org.telegram.common.utils.FileUtils;
import org.telegram.common.utils.QrcodeUtils;
import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

public class QrcodeActivity extends BaseFragment {


    /**
     * Created in addQrcodeView and given its text later in createView, so addQrcodeView must run
     * before the username is set.
     */
    private TextView usernameText;
    /**
     * When true at resume, onResume clears it and schedules a single share 500 ms later.
     */
    private boolean autoShare;
    private ActionBarMenuItem menuItem;
    /**
     * The white card container. Its drawing cache is the bitmap that both share and save export,
     * so only views added to it appear in the image; the avatar and the two buttons sit in the
     * outer layout and are left out.
     */
    private FrameLayout shareLayout;
    /**
     * Kept in a field so the dialog's own callback can dismiss it.
     */
    private AlertDialog inputDialog;

    @Override
    public View createView(Context context) {
        BackDrawable backDrawable = new BackDrawable(false);
        actionBar.setBackButtonDrawable(backDrawable);
        backDrawable.setColor(Color.WHITE);
        actionBar.setTitle(LocaleController.getString("ShareMyPage", R.string.ShareMyPage));
        actionBar.setTitleColor(Color.WHITE);
        actionBar.setCastShadows(false);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button; 0 matches the id of the menu item added below.
                if (id == -1) {
                    QrcodeActivity.this.finishFragment();
                } else if (id == 0) {
                    showInputInviteCodeDialog();
                }
            }
        });

        // Kept transparent; the gradient is set on the host activity's layout further down
        // instead.
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        menuItem = actionBar.createMenu().addItem(0, LocaleController.getString("AddInviteCode", R.string.AddInviteCode));
        menuItem.getTextView().setTextColor(Color.WHITE);
        // The invite-code item is created but hidden, so its click branch cannot fire while it
        // stays GONE.
        menuItem.setVisibility(View.GONE);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        // The scroll view becomes the fragment's root, so the fixed-size card can scroll on short
        // screens.
        fragmentView = scrollView;

        scrollView.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout frameLayout = new FrameLayout(context);
        scrollView.addView(frameLayout);

        // The current user is read without a null check; a null username passes straight through
        // to the card and the link.
        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
        // The card must be built first because it creates usernameText, which is used just below.
        addQrcodeView(frameLayout, user, user.first_name, user.username, LocaleController.getString("ScanToAddUser", R.string.ScanToAddUser));

        // The cast assumes the parent activity is LaunchActivity, and any other host throws
        // ClassCastException. The gradient set here stays on that shared layout until
        // onFragmentDestroy clears it.
        FrameLayout actionBarLayout = ((LaunchActivity) getParentActivity()).getActionBarLayout();
        if (actionBarLayout != null) {
            // The username line is only filled when the host layout exists; otherwise usernameText
            // stays empty.
            usernameText.setText(LocaleController.formatString("UsernameFormat", R.string.UsernameFormat, user.username));
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{Color.parseColor("#2760C2"), Color.parseColor("#4899E4")});
            actionBarLayout.setBackground(gradientDrawable);
        }
        return fragmentView;
    }

    /**
     * 输入邀请码
     */
    private void showInputInviteCodeDialog() {
        // Title, hint and note strings go to the shared input-dialog helper. The callback only
        // dismisses the dialog and returns false.
        inputDialog = AlertsCreator.createInputDialog(QrcodeActivity.this, LocaleController.getString("InputInviteCode", R.string.InputInviteCode),
                LocaleController.getString("InputOtherSideHilamgNo", R.string.InputOtherSideHilamgNo),
                LocaleController.getString("InputWillCannotModify", R.string.InputWillCannotModify), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        inputDialog.dismiss();
                        return false;
                    }
                }
        );
    }

    /**
     * 白色分隔背景：两侧半圆缺口，中间虚线
     */
    private void setLayerDrawable(View view, int w, int h) {
        // Closed outline of the whole w by h strip in pixels, from which the two notches are cut.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.lineTo(0, h);
        path.lineTo(0, 0);

        // The radius is half the height, so each circle spans the full strip height. With h =
        // dp(25), each notch reaches 12.5 dp into its side.
        float radius = h / 2f;
        Path pathLeft = new Path();
        // The circle is centred on the left edge at mid-height, so DIFFERENCE removes only its
        // inner half and leaves a semicircular notch; the right circle does the same on the
        // opposite edge.
        pathLeft.addCircle(0, radius, radius, Path.Direction.CCW);
        path.op(pathLeft, Path.Op.DIFFERENCE);

        Path pathRight = new Path();
        pathRight.addCircle(w, radius, radius, Path.Direction.CCW);
        path.op(pathRight, Path.Op.DIFFERENCE);

        // The standard size equals the drawable bounds, so the path is drawn at 1:1 scale.
        PathShape pathShape = new PathShape(path, w, h);

        ShapeDrawable shapeDrawable = new ShapeDrawable(pathShape);
        shapeDrawable.setBounds(0, 0, w, h);
        shapeDrawable.getPaint().setColor(Color.WHITE);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        GradientDrawable lineDrawable = new GradientDrawable();
        lineDrawable.setShape(GradientDrawable.LINE);
        // A LINE-shaped GradientDrawable draws a horizontal stroke through its vertical centre;
        // here it runs between the notches, from x = radius to w - radius.
        lineDrawable.setBounds((int) radius, 0, (int) (w - radius), h);
        // One dp in pixels, used for a 1 dp stroke with 8 dp dashes and 8 dp gaps; at density 3
        // that is a 3 px line with 24 px dashes and gaps.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, view.getResources().getDisplayMetrics());
        lineDrawable.setStroke(size, Color.parseColor("#E8E8E8"), 8 * size, 8 * size);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shapeDrawable, lineDrawable});
        // This inset places the dashed line between the notches once the LayerDrawable lays out
        // its layers, replacing the bounds set on the line above.
        layerDrawable.setLayerInset(1, (int) radius, 0, (int) radius, 0);
        view.setBackground(layerDrawable);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
    }

    /**
     * 添加二维码展示
     */
    private void addQrcodeView(FrameLayout frameLayout, Object object, String name, String username, String description) {
        Context context = frameLayout.getContext();
        shareLayout = new FrameLayout(context);
        shareLayout.setClipChildren(false);
        shareLayout.setClipToPadding(false);
        shareLayout.setClipToOutline(false);
        // The card is 325 dp wide, centred, and starts 80 dp from the top; every child below is
        // placed by its top margin in dp inside it.
        frameLayout.addView(shareLayout, LayoutHelper.createFrame(325, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 80, 0, 0));

        View topBg = new View(context);
        float[] radii = new float[]{32, 32, 32, 32, 0, 0, 0, 0};
        // The card stacks as the top piece from 0 to 120 dp, the notched divider from 120 to 145
        // dp, and promiseBg from 145 dp to the bottom, forming one white card split by the strip.
        topBg.setBackground(Theme.createRoundRectDrawable(radii, Color.WHITE));
        shareLayout.addView(topBg, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 120));
        View dividerView = new View(context);
        // Pixel sizes are converted from the same 325 by 25 dp as the frame the divider is placed
        // in, so the path fits the view exactly.
        setLayerDrawable(dividerView, AndroidUtilities.dp(325), AndroidUtilities.dp(25));
        shareLayout.addView(dividerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 25, Gravity.TOP, 0, 120, 0, 0));

        View promiseBg = new View(context);
        radii = new float[]{0, 0, 0, 0, 32, 32, 32, 32};
        promiseBg.setBackground(Theme.createRoundRectDrawable(radii, Color.WHITE));
        // MATCH_PARENT inside a wrap-content card stretches this piece to the height the other
        // children give. descriptionView ends at 405 + 20 + 20 dp of margin, so the card is 445 dp
        // tall.
        shareLayout.addView(promiseBg, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 145, 0, 0));

        View avatarBg = new View(context);
        avatarBg.setBackgroundDrawable(Theme.createRoundRectDrawable(9, Color.WHITE));
        // avatarBg (38 to 86 dp) and the 80 dp avatar (40 to 120 dp) go in the outer layout after
        // the card, so they draw over the card's top edge, which starts at 80 dp.
        frameLayout.addView(avatarBg, LayoutHelper.createFrame(84, 48, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 38, 0, 0));

        BackupImageView imageView = new BackupImageView(context);

        // Avatar corners follow the global bubble radius setting.
        imageView.setRoundRadius(AndroidUtilities.dp(SharedConfig.bubbleRadius));

        AvatarDrawable drawable = new AvatarDrawable();
        drawable.setTextSize(AndroidUtilities.dp(12));
        drawable.setSmallSize(false);

        frameLayout.addView(imageView, LayoutHelper.createFrame(80, 80, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40, 0, 0));
        TextView textView = new TextView(context);
        textView.setTextSize(18);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The name sits 56 dp into the card, just below the avatar, which ends 40 dp into the
        // card.
        shareLayout.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 32, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 56, 0, 0));

        usernameText = new TextView(context);
        usernameText.setTextSize(14);
        usernameText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        usernameText.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        shareLayout.addView(usernameText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 32, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 92, 0, 0));

        TextView promiseView = new TextView(context);
        promiseView.setTextSize(14);
        promiseView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        promiseView.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        final int padding = AndroidUtilities.dp(14);
        promiseView.setPadding(padding, 0, padding, 0);
        promiseView.setText(LocaleController.getString("OurPromise", R.string.OurPromise));
        // The promise text starts at 145 dp, the top of promiseBg, directly under the dashed
        // divider.
        shareLayout.addView(promiseView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 20, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 145, 0, 0));

        ImageView qrcodeImageView = new ImageView(context);
        // The QR image is a 200 dp square from 185 to 385 dp, above the description at 405 dp.
        shareLayout.addView(qrcodeImageView, LayoutHelper.createFrame(200, 200, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 185, 0, 0));

        TextView descriptionView = new TextView(context);
        descriptionView.setTextSize(12);
        descriptionView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        descriptionView.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        descriptionView.setPadding(padding, 0, padding, 0);
        shareLayout.addView(descriptionView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 20, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 405, 0, 20));

        // Only User and Chat objects get an avatar; any other type leaves the image view empty.
        if (object instanceof TLRPC.User) {
            TLRPC.User user = (TLRPC.User) object;
            drawable.setInfo(user);
            // AvatarDrawable, filled from the user's info, is the placeholder until the image at
            // this location loads.
            imageView.setImage(ImageLocation.getForUser(user, false), "50_50", drawable, object);
        } else if (object instanceof TLRPC.Chat) {
            TLRPC.Chat chat = (TLRPC.Chat) object;
            drawable.setInfo(chat);
            imageView.setImage(ImageLocation.getForChat(chat, false), "50_50", drawable, object);
        }
        textView.setText(name);
        descriptionView.setText(description);


        // The link always describes the current account user, even when the object passed in is a
        // Chat.
        String link = createLink();
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
        Bitmap qrcodeBitmap = QrcodeUtils.createQRCodeBitmap(link, bmp);
        qrcodeImageView.setImageBitmap(qrcodeBitmap);

        TextView share = new TextView(context);
        Drawable inviteDrawable = share.getResources().getDrawable(R.drawable.layer_share_qrcode);
        inviteDrawable.setBounds(0, 0, inviteDrawable.getIntrinsicWidth(), inviteDrawable.getIntrinsicHeight());//让图片显示实际大小
        share.setCompoundDrawables(null, inviteDrawable, null, null);//只放上面
        share.setGravity(Gravity.CENTER);
        share.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        share.setText(LocaleController.getString("Share", R.string.Share));
        share.setTextSize(12);
        share.setTextColor(Color.WHITE);
        // Both buttons are placed 560 dp down in the outer layout, 80 dp in from opposite sides,
        // with a 40 dp bottom margin that extends the scroll content.
        frameLayout.addView(share, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START, 80, 560, 0, 40));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLink();
            }
        });

        TextView save = new TextView(context);
        inviteDrawable = share.getResources().getDrawable(R.drawable.layer_download_qrcode);
        inviteDrawable.setBounds(0, 0, inviteDrawable.getIntrinsicWidth(), inviteDrawable.getIntrinsicHeight());//让图片显示实际大小
        save.setCompoundDrawables(null, inviteDrawable, null, null);//只放上面
        save.setGravity(Gravity.CENTER);
        save.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        save.setText(LocaleController.getString("Save", R.string.Save));
        save.setTextSize(12);
        save.setTextColor(Color.WHITE);
        frameLayout.addView(save, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.END, 0, 560, 80, 40));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If storage write permission is not granted, the user is asked first and this
                // click ends without saving. After granting, Save must be tapped again.
                if (getParentActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = AlertsCreator.createSimpleAlert(getParentActivity(), LocaleController.getString("PermissionStorage", R.string.PermissionStorage));
                    builder.setPositiveButton(LocaleController.getString("Agree", R.string.Agree), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Request code 104 is what the activity's permission callback receives
                            // for this request.
                            getParentActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString("Decline", R.string.Decline), null);
                    builder.show();
                    return;
                }
                // Only shareLayout is captured. The cache is disabled again right after use, which
                // discards it so the next capture reflects the current view.
                shareLayout.setDrawingCacheEnabled(true);
                FileUtils.saveImageToGallery(getParentActivity(), shareLayout.getDrawingCache(), username);
                shareLayout.setDrawingCacheEnabled(false);
                ToastUtils.showShort(LocaleController.getString("SaveSuccess", R.string.SaveSuccess));
            }
        });
    }

    private void shareLink() {
        TLRPC.User user = getUserConfig().getCurrentUser();
        String userName = user.username;
        if (TextUtils.isEmpty(userName)) {
            userName = user.username;
        }
        shareLayout.setDrawingCacheEnabled(true);
        // The cache is built explicitly before it is read and is disabled only after
        // showInviteDialog has written it to a file.
        shareLayout.buildDrawingCache();
        // The username becomes the exported PNG's file name.
        showInviteDialog(Bitmap.createBitmap(shareLayout.getDrawingCache()), userName);
        shareLayout.setDrawingCacheEnabled(false);
    }

    private void showInviteDialog(Bitmap resource, String title) {
        try {
            Activity activity = getParentActivity();
            // Writes into the app's own external files directory under media, replacing any
            // earlier file with the same name; a null title gives null.png.
            File file = new File(activity.getExternalFilesDir("media"), title + ".png");
            // try-with-resources closes the stream before the file is offered to other apps.
            try (FileOutputStream out = new FileOutputStream(file)) {
                resource.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/png");
            // The authority must match a FileProvider declared as the package name plus .provider;
            // otherwise getUriForFile throws and the catch below only logs it.
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file));
            // The read grant lets the chosen receiving app open the content URI.
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getParentActivity().startActivityForResult(Intent.createChooser(sendIntent, "二维码"), 500);
            // The analytics event is recorded only once the chooser has launched without throwing.
            MobclickAgent.onEvent(ApplicationLoader.applicationContext, "invite");
        } catch (Exception e) {
            // Any failure here, such as a write error or URI error, is logged and the user sees
            // nothing.
            FileLog.e(e);
        }
    }

    private String createLink() {
        String FMT_LINK = "http://%s?type=%s&username=%s&chat_id=%s&user_id=%s";
        TLRPC.User user = getUserConfig().getCurrentUser();
        String linkPrefix = getMessagesController().linkPrefix;
        String type = "user";
        // Falls back to a fixed host when the messages controller has no link prefix.
        if (TextUtils.isEmpty(linkPrefix)) {
            linkPrefix = "share.example";
        }
        // chat_id is left empty for a user link; a null username is formatted as the text null.
        String link = String.format(FMT_LINK, linkPrefix, type, user.username, "", user.id);
        FileLog.d("createLink : " + link);
        return link;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Light status bar icons are turned off while this screen shows over the coloured header,
        // and onPause turns them back on.
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), false);
        if (autoShare) {
            autoShare = false;
            // The flag is cleared before scheduling, so the share runs once per time it is set.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    shareLink();
                }
            }, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AndroidUtilities.setLightStatusBar(getParentActivity().getWindow(), true);
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Same LaunchActivity cast as in createView. The reset keeps the gradient from staying on
        // the shared host layout after this fragment is gone.
        FrameLayout actionBarLayout = ((LaunchActivity) getParentActivity()).getActionBarLayout();
        if (actionBarLayout != null) {
            actionBarLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}

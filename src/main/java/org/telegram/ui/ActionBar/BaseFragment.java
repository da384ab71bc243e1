/*
 * Base for screens: subclasses override the lifecycle hooks and createView, and reach the
 * per-account singletons through getters keyed by currentAccount. parentLayout links the fragment
 * to its layout, which it uses to present other fragments, remove itself and find its activity.
 * Until parentLayout is set, the navigation calls return false or do nothing, and
 * getParentActivity returns null. Each fragment owns at most one loading dialog, and
 * onFragmentDestroy releases it.
 */
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;

/**
 * A screen shown by an ActionBarLayout. The layout calls onFragmentCreate when it is presented
 * (false: not shown), creates the action bar and then createView once, calls onResume and onPause
 * as the fragment becomes and stops being the top, and onFragmentDestroy when it is removed.
 */
public class BaseFragment {
    protected ActionBar actionBar;
    protected View fragmentView;
    protected Bundle arguments;
    /**
     * Read once at construction from the selected account, so switching accounts later does not
     * move an existing fragment. Every manager getter below uses this value.
     */
    protected int currentAccount = UserConfig.selectedAccount;
    protected ActionBarLayout parentLayout;
    /** Whether the tab bar belongs under this fragment while it is the top. */
    public boolean showTabContainer;
    /** The action bar over fragmentView; made by the layout on first show. */
    View containerView;
    boolean finishing;
    private AlertDialog loadingDialog;

    public BaseFragment() {
    }

    public BaseFragment(Bundle args) {
        arguments = args;
    }

    /**
     * Returns null by default. Subclasses build their view here and assign fragmentView, as
     * CacheControlActivity does.
     */
    public View createView(Context context) {
        return null;
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onFragmentDestroy() {
        // A subclass that overrides this must call super, or a loading dialog that is still
        // showing is not dismissed.
        hideLoadingDialog();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** False keeps the fragment on system back. */
    public boolean onBackPressed() {
        return true;
    }

    public boolean isSwipeBackEnabled(MotionEvent event) {
        return true;
    }

    protected ActionBar createActionBar(Context context) {
        return new ActionBar(context);
    }

    public ActionBarLayout getParentLayout() {
        return parentLayout;
    }

    /** The activity the layout lives in, or null before the fragment was presented. */
    public Activity getParentActivity() {
        // Walks down the ContextWrapper layers until it reaches an Activity. The result is null
        // when the chain holds no Activity or there is no layout.
        Context context = parentLayout != null ? parentLayout.getContext() : null;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public boolean presentFragment(BaseFragment fragment) {
        // && short-circuits, so with no layout nothing is called and false is returned.
        return parentLayout != null && parentLayout.presentFragment(fragment);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast);
    }

    /** Removes this fragment from its layout; from another thread it is posted to the UI thread. */
    public void finishFragment() {
        // finishing stops a second removal. A call posted from another thread passes through this
        // check again when it runs on the UI thread.
        if (parentLayout == null || finishing) {
            return;
        }
        // Off the main thread, the method posts itself to the UI thread and returns, so
        // removeFragmentFromStack only ever runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(this::finishFragment);
            return;
        }
        parentLayout.removeFragmentFromStack(this);
    }

    /** True once the fragment has left its layout's stack. */
    public boolean isFinishing() {
        return finishing;
    }

    /** Asks the host to show or hide the tab bar. */
    public void showTabContainer(boolean show, boolean animated) {
        if (parentLayout != null && parentLayout.delegate != null) {
            parentLayout.delegate.showTabContainer(show);
        }
    }

    /** Shows a modal spinner until hideLoadingDialog. */
    public void showLoadingDialog() {
        Activity activity = getParentActivity();
        // Allows at most one dialog: a second call while one is showing does nothing, and nothing
        // is shown without an activity.
        if (loadingDialog != null || activity == null) {
            return;
        }
        loadingDialog = new AlertDialog.Builder(activity).setView(new ProgressBar(activity)).create();
        // Not cancelable, so back and outside taps cannot close it; only hideLoadingDialog or
        // onFragmentDestroy does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field lets showLoadingDialog create a fresh dialog next time. Calling
            // this when no dialog is showing does nothing.
            loadingDialog = null;
        }
    }

    public ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    public MessagesStorage getMessagesStorage() {
        return MessagesStorage.getInstance(currentAccount);
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }

    public ContactsController getContactsController() {
        return ContactsController.getInstance(currentAccount);
    }

    public NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(currentAccount);
    }
}

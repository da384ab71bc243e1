/*
 * Keeps an ordered stack of fragments and attaches only the top one's view, which it builds lazily
 * from the fragment's action bar and content. Every stack change goes through showTop. showTop
 * detaches and pauses the old top, attaches the new one, tells the delegate, then resumes the new
 * top unless the layout is paused. The layout's onResume and onPause reach only the current top.
 * Fragments below the top keep their built views until they are removed, and removing a fragment
 * destroys it.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;

import java.util.ArrayList;

/**
 * Holds the stack of fragments; the last one is the top and the only one whose view is attached.
 */
public class ActionBarLayout extends FrameLayout {

    public interface ActionBarLayoutDelegate {
        /** Called when a fragment becomes the top, before its onResume. */
        void onTopFragmentChanged(BaseFragment top);

        void showTabContainer(boolean show);
    }

    /**
     * Change it only through present and remove, which call showTop. A direct edit leaves
     * currentTop and the attached view out of step with the stack.
     */
    public ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    ActionBarLayoutDelegate delegate;
    /** The fragment whose view is attached. */
    private BaseFragment currentTop;
    /**
     * Starts false, so a fragment shown before the first onPause is resumed at once.
     */
    private boolean paused;
    /** Where a swipe-back began at the left edge, or -1 while none is tracked. */
    private float swipeStartX = -1;

    public ActionBarLayout(Context context) {
        super(context);
    }

    public void setDelegate(ActionBarLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    public boolean presentFragment(BaseFragment fragment) {
        return presentFragment(fragment, false, false, true, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return presentFragment(fragment, removeLast, false, true, false);
    }

    /**
     * Makes the fragment the top: one already in the stack is moved there, a new one is created
     * first (false from onFragmentCreate: nothing changes). With removeLast the previous top is
     * then removed.
     */
    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation, boolean check, boolean preview) {
        BaseFragment previous = getLastFragment();
        // Presenting null or the current top changes nothing and returns false.
        if (fragment == null || fragment == previous) {
            return false;
        }
        // A fragment already in the stack is moved to the top and keeps its view. Only a new one
        // goes through create. Removing first prevents a duplicate entry.
        if (!fragmentsStack.remove(fragment) && !create(fragment)) {
            return false;
        }
        fragmentsStack.add(fragment);
        // The new top is shown before previous is removed, so removing previous only destroys it.
        // Example: with stack [A, B] and C presented with removeLast, the stack goes to [A, B, C],
        // C is shown, and B is destroyed, leaving [A, C].
        showTop();
        if (removeLast && previous != null) {
            removeFragmentFromStack(previous);
        }
        return true;
    }

    private boolean create(BaseFragment fragment) {
        fragment.parentLayout = this;
        // Reset so a fragment that was destroyed before can be presented again.
        fragment.finishing = false;
        // parentLayout is set before onFragmentCreate, so the fragment can use it there. It is
        // cleared again if the fragment refuses.
        if (!fragment.onFragmentCreate()) {
            fragment.parentLayout = null;
            return false;
        }
        return true;
    }

    public void removeFragmentFromStack(int index) {
        // An index out of range is ignored.
        if (index >= 0 && index < fragmentsStack.size()) {
            removeFragmentFromStack(fragmentsStack.get(index));
        }
    }

    /**
     * Destroys the fragment (presented again, it gets a new view); when it was the top, the next
     * one becomes the top.
     */
    public void removeFragmentFromStack(BaseFragment fragment) {
        // A fragment that is not in the stack is ignored, so removing it twice does nothing the
        // second time.
        if (!fragmentsStack.remove(fragment)) {
            return;
        }
        fragment.finishing = true;
        // leaveTop runs before onFragmentDestroy, so the fragment is paused (unless the layout
        // already is) and detached before it is destroyed.
        if (fragment == currentTop) {
            leaveTop();
        }
        fragment.onFragmentDestroy();
        // Cleared so that a later presentFragment builds a new view.
        fragment.containerView = null;
        // Shows whatever is last now. Nothing changes if a fragment below the top was removed.
        showTop();
    }

    /** Drops the views of the fragments under the top; each is made again (e.g. in a new language) when shown. */
    public void rebuildAllFragmentViews() {
        for (BaseFragment fragment : fragmentsStack) {
            // The top keeps its attached view and is not rebuilt here.
            if (fragment != currentTop) {
                fragment.containerView = null;
            }
        }
    }

    /**
     * System back: the top fragment may refuse (handled, it stays); else it is finished while
     * another one is below it. False when nothing is left to go back to.
     */
    public boolean onBackPressed() {
        BaseFragment top = getLastFragment();
        if (top == null) {
            return false;
        }
        // False from the fragment means it handled back itself. It stays, and the event counts as
        // consumed.
        if (!top.onBackPressed()) {
            return true;
        }
        // Back never removes the last fragment. Returning false leaves that case to the caller.
        if (fragmentsStack.size() > 1) {
            removeFragmentFromStack(top);
            return true;
        }
        return false;
    }

    /**
     * Swipe-back: a drag to the right that starts at the left edge over a fragment that allows it
     * (isSwipeBackEnabled) and has another below it is taken from the children; let go past a third
     * of the width, it acts as system back.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            BaseFragment top = getLastFragment();
            // Within 20dp of the left edge. edge is false while the stack has one fragment or
            // fewer, so top is never null when isSwipeBackEnabled is called.
            boolean edge = ev.getX() <= AndroidUtilities.dp(20) && fragmentsStack.size() > 1;
            // Every ACTION_DOWN resets tracking, so an earlier gesture can't carry over.
            swipeStartX = edge && top.isSwipeBackEnabled(ev) ? ev.getX() : -1;
        }
        // Intercepts only once the finger has moved right beyond the touch slop. Until then the
        // children get the events, and a leftward move never intercepts.
        return swipeStartX >= 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getX() - swipeStartX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no swipe tracked, the events are left unconsumed.
        if (swipeStartX < 0) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Example: with a width of 1080 px, releasing more than 360 px right of the start goes
            // back. ACTION_CANCEL never goes back.
            boolean back = action == MotionEvent.ACTION_UP && ev.getX() - swipeStartX > getWidth() / 3f;
            // Cleared before onBackPressed, so the next gesture starts fresh.
            swipeStartX = -1;
            if (back) {
                onBackPressed();
            }
        }
        return true;
    }

    public void onResume() {
        // Guarded so repeated calls don't resume the top twice.
        if (paused) {
            paused = false;
            if (currentTop != null) {
                currentTop.onResume();
            }
        }
    }

    public void onPause() {
        if (!paused) {
            paused = true;
            if (currentTop != null) {
                currentTop.onPause();
            }
        }
    }

    private void leaveTop() {
        if (!paused) {
            // A paused layout has already paused the top, so it isn't paused again.
            currentTop.onPause();
        }
        // The view stays in fragment.containerView, so it can be added again later unless that
        // field is cleared.
        removeView(currentTop.containerView);
        currentTop = null;
    }

    private void showTop() {
        BaseFragment top = getLastFragment();
        // Does nothing when the top hasn't changed, for example after a fragment below it was
        // removed.
        if (top == currentTop) {
            return;
        }
        if (currentTop != null) {
            leaveTop();
        }
        if (top == null) {
            return;
        }
        // A kept view is reused. A new one is built only on the first show or after containerView
        // was cleared.
        if (top.containerView == null) {
            top.containerView = createContainer(top);
        }
        addView(top.containerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentTop = top;
        if (delegate != null) {
            delegate.onTopFragmentChanged(top);
        }
        // While the layout is paused, the resume waits for the layout's own onResume.
        if (!paused) {
            top.onResume();
        }
    }

    /** The action bar (unless the fragment dropped it) above the fragment's view. */
    private LinearLayout createContainer(BaseFragment fragment) {
        Context context = getContext();
        // Set before createView runs, so fragment.actionBar is already available there.
        fragment.actionBar = fragment.createActionBar(context);
        View view = fragment.createView(context);
        // A null from createView keeps any earlier fragmentView, which is then reused.
        if (view != null) {
            fragment.fragmentView = view;
        }
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        if (fragment.actionBar != null) {
            container.addView(fragment.actionBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (fragment.fragmentView != null) {
            // Taken out of any old container first, because addView throws for a child that
            // already has a parent.
            if (fragment.fragmentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) fragment.fragmentView.getParent()).removeView(fragment.fragmentView);
            }
            // A height of 0 with weight 1 fills all the space under the action bar.
            container.addView(fragment.fragmentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        return container;
    }
}

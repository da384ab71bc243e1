/*
 * Holds a horizontal, vertically centred row of text items for one ActionBar. addItem appends each
 * new item after the earlier ones, so items show in the order they were added.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import org.telegram.ui.Components.LayoutHelper;

/**
 * The row of items at the end of an ActionBar; a click on an item reports its id to the bar.
 */
public class ActionBarMenu extends LinearLayout {
    private final ActionBar parentActionBar;

    ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        parentActionBar = actionBar;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public ActionBarMenuItem addItem(int id, String text) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext());
        item.getTextView().setText(text);
        // The lambda captures this call's id, so each item always reports the id it was added
        // with. Two items added with the same id report the same value and cannot be told apart in
        // onItemClick.
        item.setOnClickListener(v -> parentActionBar.onItemClick(id));
        addView(item, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        return item;
    }
}

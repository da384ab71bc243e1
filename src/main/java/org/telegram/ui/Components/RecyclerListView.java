/*
 * Adds position-based item clicks to RecyclerView by giving each child one shared click listener
 * as it is attached. That listener maps the clicked view back to its adapter position before
 * reporting it.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that reports clicks on its items' views, unless a view handles its own clicks.
 */
public class RecyclerListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;
    private final View.OnClickListener itemClickListener = view -> {
        int position = getChildAdapterPosition(view);
        // NO_POSITION shows up while a view is being removed or the adapter has just changed, and
        // such clicks are dropped.
        if (onItemClickListener != null && position != NO_POSITION) {
            onItemClickListener.onItemClick(view, position);
        }
    };

    public RecyclerListView(Context context) {
        super(context);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // New and recycled rows pick up the listener whenever they are attached.
                listenTo(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            // Rows already on screen were attached before a listener existed, so they are wired
            // here.
            listenTo(getChildAt(i));
        }
    }

    private void listenTo(View view) {
        // A view that sets its own click listener keeps it and is never reported.
        if (onItemClickListener != null && !view.hasOnClickListeners()) {
            view.setOnClickListener(itemClickListener);
        }
    }
}

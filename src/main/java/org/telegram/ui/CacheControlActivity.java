/*
 * Shows the total size of the media cache folder and a row that deletes everything inside it.
 * createView sets up the back handling and builds a grey vertical layout holding two white
 * TextCells. updateSize walks the folder recursively and writes the formatted total into the first
 * cell, both when the view is created and after each clear. Clearing keeps the cache folder itself
 * and removes only its content.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;

import chat.zhifeiji.R;

import java.io.File;

import org.telegram.common.utils.ToastUtils;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The size of the cache folder and a row that empties it.
 */
public class CacheControlActivity extends BaseFragment {
    private TextCell sizeCell;

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("ClearCache", R.string.ClearCache));
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 finishes the fragment; any other id does nothing.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        fragmentView = layout;

        sizeCell = new TextCell(context);
        sizeCell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        sizeCell.setColors(Theme.key_windowBackgroundWhiteGrayIcon, Theme.key_windowBackgroundWhiteBlackText);
        layout.addView(sizeCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // sizeCell must be assigned before updateSize, which reads its context. The size row is
        // given a divider that separates it from the clear row.
        updateSize();

        TextCell clearCell = new TextCell(context);
        clearCell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        clearCell.setColors(Theme.key_windowBackgroundWhiteGrayIcon, Theme.key_windowBackgroundWhiteBlackText);
        clearCell.setText(LocaleController.getString("ClearCache", R.string.ClearCache), false);
        clearCell.setOnClickListener(v -> {
            // false keeps the cache folder itself. updateSize then recomputes the size from disk,
            // so the shown size includes any file that was not removed.
            delete(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), false);
            updateSize();
            ToastUtils.showShort(LocaleController.getString("CacheCleared", R.string.CacheCleared));
        });
        layout.addView(clearCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return fragmentView;
    }

    private void updateSize() {
        String size = Formatter.formatFileSize(sizeCell.getContext(), sizeOf(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE)));
        sizeCell.setTextAndValue(LocaleController.getString("CacheSize", R.string.CacheSize), size, true);
    }

    private static long sizeOf(File file) {
        // listFiles returns null for a plain file and for a folder that cannot be listed, so that
        // case falls back to length(), which is 0 for a missing path. A folder's size is the sum
        // of its files: a folder holding a 3 KB and a 5 KB file gives 8 KB, and the folder entries
        // themselves add nothing.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /** Deletes the folder's content, and the folder itself when self is true. */
    private static void delete(File file, boolean self) {
        // Children are deleted before their parent, because File.delete cannot remove a folder
        // that still has content.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}

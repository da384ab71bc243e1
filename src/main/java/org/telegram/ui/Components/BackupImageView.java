/*
 * A View that draws one bitmap or, failing that, its placeholder drawable. setImage decodes the
 * bitmap synchronously from the file cache. Every setImage call resets the state, so a previous
 * picture never shows for a new location. onDraw clips to a rounded rect of roundRadius and
 * centre-crops the bitmap into the view's bounds.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;

import org.telegram.messenger.FileLoader;
import org.telegram.messenger.ImageLocation;

/**
 * Shows an image's cached file (center-cropped) or, while there is none, the placeholder; both
 * clipped to the round radius. Nothing is downloaded.
 */
public class BackupImageView extends View {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Rect src = new Rect();
    private Drawable placeholder;
    private Bitmap bitmap;
    private int roundRadius;

    public BackupImageView(Context context) {
        super(context);
    }

    /** Corner radius in px. */
    public void setRoundRadius(int value) {
        roundRadius = value;
        invalidate();
    }

    /**
     * Loads the location's file "volume_id_local_id.jpg" from the cache folder when it exists.
     *
     * @param filter      the wanted size, e.g. "50_50"; the view scales the file itself
     * @param parentObject the user or chat the image belongs to
     */
    public void setImage(ImageLocation location, String filter, Drawable placeholder, Object parentObject) {
        this.placeholder = placeholder;
        // Cleared first, so a missing file or failed decode leaves the placeholder showing rather
        // than the previous picture.
        bitmap = null;
        if (location != null && location.location != null) {
            // Only the location's volume and local ids choose the file; the filter and the parent
            // object have no effect on which file is read.
            File file = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), location.location.volume_id + "_" + location.location.local_id + ".jpg");
            if (file.exists()) {
                // Decodes on the calling thread at the file's full size; decodeFile returns null
                // for an undecodable file, and the placeholder is drawn then.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        rect.set(0, 0, width, height);
        canvas.save();
        // A zero radius skips clipping, and the content is drawn square.
        if (roundRadius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        if (bitmap != null && width > 0 && height > 0) {
            // Centre-crop: the larger scale makes the bitmap cover both sides. Example: a 100x100
            // view and a 200x100 bitmap give scale max(0.5, 1.0) = 1.0, so a 100x100 source from
            // left 50 is drawn, the middle square.
            float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
            int w = (int) (width / scale);
            int h = (int) (height / scale);
            int left = (bitmap.getWidth() - w) / 2;
            int top = (bitmap.getHeight() - h) / 2;
            src.set(left, top, left + w, top + h);
            canvas.drawBitmap(bitmap, src, rect, bitmapPaint);
        } else if (placeholder != null) {
            // The placeholder is resized to the view on each draw, so it follows layout changes.
            placeholder.setBounds(0, 0, width, height);
            placeholder.draw(canvas);
        }
        // Pairs with save() so the clip doesn't leak into the rest of the draw pass.
        canvas.restore();
    }
}

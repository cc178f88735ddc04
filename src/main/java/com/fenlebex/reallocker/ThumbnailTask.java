/*
 * Runs in two steps: the worker thread decodes a frame and may crop it, and the UI step checks the
 * target view before using the result.
 */
package com.fenlebex.reallocker;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Makes a square thumbnail of a video file for one slot row. The row's view holds this task
 * through a WeakOwnerDrawable, and the bitmap is set only while the view still holds this task.
 */
class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
    String filename;
    /**
     * Weak, so a pending task does not keep a discarded view alive.
     */
    private final WeakReference viewRef;
    private final int size;

    ThumbnailTask(ImageView view, int size) {
        super();
        this.viewRef = new WeakReference(view);
        this.size = size;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        filename = params[0];
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Video.Thumbnails.MINI_KIND);
        // With size 0 or less, the MINI_KIND frame keeps its own size. Otherwise it is
        // centre-cropped, so 120 gives a 120×120 bitmap.
        if (bitmap != null && size > 0) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, size, size);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView view = (ImageView) viewRef.get();
        if (bitmap != null && view != null) {
            Drawable d = view.getDrawable();
            // A recycled view now owned by another task fails this check, so an older result never
            // replaces a newer row's image.
            if (d instanceof WeakOwnerDrawable && ((WeakOwnerDrawable) d).getOwner() == this) {
                view.setImageBitmap(bitmap);
            }
        }
    }
}

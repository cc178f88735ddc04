/*
 * Rows in one static list are filled by addVideo and addImage and read back by query,
 * openTypedAssetFile and getType through the number that ends the Uri. register must run first in
 * each test: it empties the list, so ids restart at 1, and it installs the provider for the media
 * store authority through Robolectric. Each row holds the file, its width, its height and its
 * thumbnail file.
 */
package com.fenlebex.reallocker.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The phone's media store, as the picker's result Uris reach it: real files on disk, served
 * under content://media/external/{video,images}/media/N with their path, size and dimensions, a
 * video's thumbnail, and the video's metadata through MediaMetadataRetriever.
 */
public class HostMediaStore extends ContentProvider {
    /**
     * Videos and images share this list, so a video then an image give .../video/media/1 and
     * .../images/media/2.
     */
    private static final ArrayList<Object[]> rows = new ArrayList<Object[]>();

    public static void register() {
        rows.clear();
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a video file of the given size and returns its media store Uri. */
    public static Uri addVideo(File dir, String name, int width, int height) throws IOException {
        // The length is 1000 plus the rows before it: the first video is 1000 bytes and the next
        // 1001, so the SIZE column differs between them.
        File file = write(new File(dir, name), new byte[1000 + rows.size()]);
        File thumb = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            // The thumbnail is a tenth of the video each way, e.g. 64 by 36 for 640 by 360; a side
            // under 10 gives 0, which createBitmap rejects.
            Bitmap.createBitmap(width / 10, height / 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The shadow is keyed by the file path, so MediaMetadataRetriever on this path reads the
        // same width and height as the query's columns.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        rows.add(new Object[] { file, width, height, thumb });
        return Uri.parse("content://media/external/video/media/" + rows.size());
    }

    /** Writes a picture file and returns its media store Uri. */
    public static Uri addImage(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An image serves as its own thumbnail, with a fixed size of 40 by 30.
        rows.add(new Object[] { file, 40, 30, file });
        return Uri.parse("content://media/external/images/media/" + rows.size());
    }

    private static File write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static Object[] row(Uri uri) {
        // A non-numeric last segment throws NumberFormatException; an id of 0 or past the last row
        // throws IndexOutOfBoundsException.
        return rows.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments and sort order are ignored; the Uri alone picks the row, so the
        // cursor always has exactly one row.
        Object[] row = row(uri);
        File file = (File) row[0];
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            switch (projection[i]) {
                case MediaStore.MediaColumns.DATA: values[i] = file.getPath(); break;
                case MediaStore.MediaColumns.SIZE: values[i] = file.length(); break;
                case MediaStore.MediaColumns.WIDTH: values[i] = row[1]; break;
                case MediaStore.MediaColumns.HEIGHT: values[i] = row[2]; break;
                default: values[i] = null;
            }
        }
        cursor.addRow(values);
        return cursor;
    }

    /** The thumbnail (ContentResolver.loadThumbnail asks for image/*). */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // The mime filter and options are ignored: every Uri gets its row's thumbnail, which for
        // an image is the picture itself.
        File thumb = (File) row(uri)[3];
        // Closed through the JDK: the platform's close path needs java.io opened to it.
        ParcelFileDescriptor fd = new ParcelFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY)) {
            @Override
            public void close() throws IOException {
                new FileInputStream(getFileDescriptor()).close();
            }
        };
        return new AssetFileDescriptor(fd, 0, thumb.length());
    }

    @Override
    public String getType(Uri uri) {
        // Decided from the path alone, without a row lookup, so any Uri containing /video/ reads
        // as video/mp4.
        return uri.getPath().contains("/video/") ? "video/mp4" : "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not served: insert gives null, and delete and update report no rows changed.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

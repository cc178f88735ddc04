/*
 * Keeps downloads in one static table ordered by id and shared by every DownloadManager instance,
 * guarded by the class lock. enqueue records the request and posts the transfer to the main
 * looper, so nothing is fetched until that looper runs; query, getUriForDownloadedFile and remove
 * read or change the same table. reset empties it between tests and restarts ids at 1.
 */
package com.fenlebex.reallocker.host;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import example.themes.ThemeServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host part: the device's download service under Robolectric, where the platform's one does not
 * download. Each enqueued request for the theme host goes to the in-process theme server's file
 * endpoint (ThemeServer.serve, as the network would carry it), the answer is written to the
 * request's destination file, and ACTION_DOWNLOAD_COMPLETE with EXTRA_DOWNLOAD_ID goes to the app
 * as the device sends it. query() answers the platform's columns (status, reason, sizes,
 * description, local uri / file name), getUriForDownloadedFile gives the destination's file Uri
 * and remove() drops the entry and its file, as the platform does. Requests for any other host
 * fail (there is no network). Use with @Config(shadows = HostDownloadManager.class).
 */
@Implements(DownloadManager.class)
public class HostDownloadManager {

	/**
	 * One download's row; status starts PENDING and totalSize stays -1 unless the download
	 * succeeds.
	 */
	static class Entry {
		long id;
		String uri, title, description;
		File destination;
		List<Pair<String, String>> headers;
		int status = DownloadManager.STATUS_PENDING;
		int reason;
		long totalSize = -1, bytesSoFar;
		long lastModified = System.currentTimeMillis();
	}

	/**
	 * Insertion order makes query return rows oldest first; every read and write of this map and
	 * nextId holds the class lock.
	 */
	private static final Map<Long, Entry> entries = new LinkedHashMap<Long, Entry>();
	/**
	 * Ids start at 1 and are never reused until reset.
	 */
	private static long nextId = 1;

	@Resetter
	public static synchronized void reset() {
		entries.clear();
		nextId = 1;
	}

	@Implementation
	protected long enqueue(DownloadManager.Request request) {
		final Entry entry = new Entry();
		// DownloadManager.Request keeps these fields without public getters, so they are read by
		// reflection; a request with no destination gets a null file and ends failed.
		Uri destination = ReflectionHelpers.getField(request, "mDestinationUri");
		entry.uri = String.valueOf(ReflectionHelpers.<Uri>getField(request, "mUri"));
		entry.title = String.valueOf(ReflectionHelpers.<CharSequence>getField(request, "mTitle"));
		entry.description = String.valueOf(ReflectionHelpers.<CharSequence>getField(request, "mDescription"));
		entry.destination = destination == null ? null : new File(destination.getPath());
		entry.headers = ReflectionHelpers.getField(request, "mRequestHeaders");
		synchronized (HostDownloadManager.class) {
			entry.id = nextId++;
			entries.put(entry.id, entry);
		}
		// Posting instead of downloading inline lets enqueue return the id before the completion
		// broadcast, so the caller can keep the id before its receiver hears about it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				download(entry);
			}
		});
		return entry.id;
	}

	private static void download(Entry entry) {
		synchronized (HostDownloadManager.class) {
			// An entry removed before its turn is skipped entirely: no status change and no
			// broadcast.
			if (!entries.containsKey(entry.id))
				return;
			entry.status = DownloadManager.STATUS_RUNNING;
		}
		// These defaults stand for any other host or a missing destination: failed with
		// ERROR_UNKNOWN.
		int status = DownloadManager.STATUS_FAILED;
		int reason = DownloadManager.ERROR_UNKNOWN;
		long size = 0;
		try {
			// A URI with no host gives a null host here; the resulting exception is caught below
			// and ends as ERROR_FILE_ERROR.
			if (Uri.parse(entry.uri).getHost().equals(ThemeServer.HOST) && entry.destination != null) {
				Map<String, String> headers = new HashMap<String, String>();
				for (Pair<String, String> header : entry.headers)
					headers.put(header.first, header.second);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int http = ThemeServer.serve(entry.uri, headers, body);
				// Any other answer fails with the HTTP code as the reason, for example 404.
				if (http == 200) {
					// Creating the parent directories lets a destination in a missing folder still
					// be written.
					entry.destination.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(entry.destination);
					body.writeTo(out);
					out.close();
					status = DownloadManager.STATUS_SUCCESSFUL;
					reason = 0;
					size = body.size();
				} else {
					reason = http;
				}
			}
		} catch (Exception e) {
			// Any failure while serving or writing, including a missing host, ends as
			// ERROR_FILE_ERROR.
			reason = DownloadManager.ERROR_FILE_ERROR;
		}
		synchronized (HostDownloadManager.class) {
			entry.status = status;
			entry.reason = reason;
			// On failure totalSize goes back to -1 and bytesSoFar stays 0, since size is only set
			// after a 200 answer.
			entry.totalSize = status == DownloadManager.STATUS_SUCCESSFUL ? size : -1;
			entry.bytesSoFar = size;
			entry.lastModified = System.currentTimeMillis();
		}
		Context context = RuntimeEnvironment.getApplication();
		// The completion broadcast goes out for failures as well as successes, limited to the
		// app's package.
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.setPackage(context.getPackageName())
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, entry.id));
	}

	@Implementation
	protected Cursor query(DownloadManager.Query query) {
		// A null id list means all entries and null status flags mean all statuses, as when the
		// query sets no filter.
		long[] ids = ReflectionHelpers.getField(query, "mIds");
		Integer statusFlags = ReflectionHelpers.getField(query, "mStatusFlags");
		MatrixCursor cursor = new MatrixCursor(new String[] { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_TITLE,
				DownloadManager.COLUMN_DESCRIPTION, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_MEDIA_TYPE,
				DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_LOCAL_URI,
				DownloadManager.COLUMN_LOCAL_FILENAME, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
				DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP });
		synchronized (HostDownloadManager.class) {
			// Rows are built from a copy of the entries, under the lock.
			for (Entry entry : new ArrayList<Entry>(entries.values())) {
				if (ids != null && !contains(ids, entry.id))
					continue;
				// STATUS_* values are single bits, so a mask such as SUCCESSFUL | FAILED matches
				// entries in either state.
				if (statusFlags != null && (statusFlags & entry.status) == 0)
					continue;
				// The local uri and file name are filled only for successful entries, otherwise
				// null; the media type is always null.
				boolean done = entry.status == DownloadManager.STATUS_SUCCESSFUL;
				cursor.addRow(new Object[] { entry.id, entry.title, entry.description, entry.uri, null, entry.totalSize,
						done ? Uri.fromFile(entry.destination).toString() : null,
						done ? entry.destination.getAbsolutePath() : null, entry.status, entry.reason, entry.bytesSoFar,
						entry.lastModified });
			}
		}
		return cursor;
	}

	@Implementation
	protected Uri getUriForDownloadedFile(long id) {
		synchronized (HostDownloadManager.class) {
			Entry entry = entries.get(id);
			// Unknown ids and downloads not yet successful both give null.
			if (entry == null || entry.status != DownloadManager.STATUS_SUCCESSFUL)
				return null;
			return Uri.fromFile(entry.destination);
		}
	}

	@Implementation
	protected int remove(long... ids) {
		int count = 0;
		synchronized (HostDownloadManager.class) {
			for (long id : ids) {
				Entry entry = entries.remove(id);
				if (entry != null) {
					if (entry.destination != null)
						entry.destination.delete();
					count++;
				}
			}
		}
		return count;
	}

	private static boolean contains(long[] ids, long id) {
		for (long each : ids)
			if (each == id)
				return true;
		return false;
	}
}

/*
 * Stores chapter download tasks in a per-user SQLite table and maps rows to DownLoadInfo and back.
 * Every read and write goes through db(), which opens the database of the user saved under
 * SHARE_PRE_CURR_LOGIN_USER, or reopens it after that user changes. init must run first, because
 * the helper is built from the saved application context. Reads and writes are synchronized on the
 * class, so the helper swap and the queries do not interleave.
 */
package com.caldario.epaper.util.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldario.libs.utils.CWSys;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节包下载任务表 (SQLite)。每个登录用户一个数据库文件 download_&lt;userId&gt;.db, 一行一个
 * (bookId, chapterId) 任务; 状态、进度与保存路径都在这里, 重启后任务由 DownloadTaskManager 从这里恢复。
 */
public class DownLoadDbHelper
{
	private static final String TABLE = "download_task";
	private static final int VERSION = 1;

	/**
	 * Application context only, so this static field does not keep an activity alive.
	 */
	private static Context context;
	private static Helper helper;
	/**
	 * User id the open helper belongs to; -1 while none is open.
	 */
	private static long helperUser = -1;

	private static class Helper extends SQLiteOpenHelper
	{
		Helper(Context context, String name)
		{
			super(context, name, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// The (bookId, chapterId) primary key is what lets save replace a task in place; qrKey
			// holds DownLoadInfo.key.
			db.execSQL("CREATE TABLE " + TABLE + " (bookId TEXT NOT NULL, chapterId TEXT NOT NULL, bookName TEXT, iconUrl TEXT,"
					+ " chapterName TEXT, url TEXT, savePath TEXT, size TEXT, status INTEGER, progress INTEGER, hash TEXT,"
					+ " isFree INTEGER, isKaoShi INTEGER, isPublish INTEGER, length INTEGER, qrKey TEXT,"
					+ " PRIMARY KEY (bookId, chapterId))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	public static void init(Context ctx)
	{
		context = ctx.getApplicationContext();
	}

	private static long currentUser()
	{
		// Defaults to 0, so with no saved user the tasks go to download_0.db.
		return CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0);
	}

	private static synchronized SQLiteDatabase db()
	{
		long user = currentUser();
		// A different saved user closes the old file and opens its own: for example, user 42 after
		// user 7 switches from download_7.db to download_42.db.
		if (helper == null || helperUser != user)
		{
			if (helper != null)
			{
				helper.close();
			}
			helper = new Helper(context, "download_" + user + ".db");
			helperUser = user;
		}
		return helper.getWritableDatabase();
	}

	/**
	 * 退出登录: 关闭当前用户的数据库, 下次使用时按新用户打开
	 */
	public static synchronized void logOut()
	{
		if (helper != null)
		{
			helper.close();
			helper = null;
		}
		helperUser = -1;
	}

	public static synchronized void clearAll()
	{
		db().delete(TABLE, null, null);
	}

	/**
	 * 新增或更新一个任务 (以 bookId + chapterId 为主键)
	 */
	public static synchronized void save(DownLoadInfo info)
	{
		// Both key columns are NOT NULL, so a task missing either is dropped without a write.
		if (info == null || info.getBookId() == null || info.getChapterId() == null)
		{
			return;
		}
		ContentValues values = new ContentValues();
		values.put("bookId", info.getBookId());
		values.put("chapterId", info.getChapterId());
		values.put("bookName", info.getBookName());
		values.put("iconUrl", info.getIconUrl());
		values.put("chapterName", info.getChapterName());
		values.put("url", info.getUrl());
		values.put("savePath", info.getSavePath());
		values.put("size", info.getSize());
		values.put("status", info.getStatus());
		values.put("progress", info.getProgress());
		values.put("hash", info.getHash());
		values.put("isFree", info.getIsFree());
		values.put("isKaoShi", info.getIsKaoShi());
		values.put("isPublish", info.getIsPublish());
		values.put("length", info.getLength());
		values.put("qrKey", info.getKey());
		// CONFLICT_REPLACE overwrites every column of an existing task, so the caller must pass
		// the full info, not just the changed fields.
		db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void saveDownLoadInfo(DownLoadInfo info)
	{
		save(info);
	}

	public static void updateDownLoadInfo(DownLoadInfo info)
	{
		save(info);
	}

	/**
	 * The unfinished tasks (waiting, downloading, paused, failed, unzipping) that the task manager
	 * takes up again when it starts; chapters never started (0) or done (3) are not tasks.
	 */
	public static synchronized List<DownLoadInfo> loadAll()
	{
		// The status values are bound as strings; the INTEGER affinity of the column makes SQLite
		// compare them as numbers.
		return query("status NOT IN (?, ?)", new String[] { "0", "3" });
	}

	/**
	 * Every row, whatever its status.
	 */
	public static synchronized List<DownLoadInfo> queryAll()
	{
		return query(null, null);
	}

	public static List<DownLoadInfo> getAllTasks()
	{
		return queryAll();
	}

	public static synchronized List<DownLoadInfo> queryByBookId(String bookId)
	{
		// String.valueOf turns a null bookId into the text "null", so a null id matches no
		// ordinary row instead of failing the bind.
		return query("bookId = ?", new String[] { String.valueOf(bookId) });
	}

	public static List<DownLoadInfo> getDownLoadInfos(String bookId)
	{
		return queryByBookId(bookId);
	}

	public static synchronized DownLoadInfo queryByIds(String bookId, String chapterId)
	{
		List<DownLoadInfo> list = query("bookId = ? AND chapterId = ?",
				new String[] { String.valueOf(bookId), String.valueOf(chapterId) });
		// The primary key allows at most one match; the result is null when there is none.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 按二维码地址找任务: key 是该章节的二维码地址列表 "u1,u2,"
	 */
	public static synchronized DownLoadInfo queryByKey(String key)
	{
		if (key == null || key.length() == 0)
		{
			return null;
		}
		// Matches the key followed by its comma anywhere in qrKey, so key "u2" matches "u1,u2,";
		// the first match by rowid is returned.
		List<DownLoadInfo> list = query("qrKey LIKE ?", new String[] { "%" + key + ",%" });
		return list.isEmpty() ? null : list.get(0);
	}

	private static List<DownLoadInfo> query(String selection, String[] args)
	{
		List<DownLoadInfo> list = new ArrayList<DownLoadInfo>();
		// Reads all columns in rowid order, so repeated reads list the tasks the same way.
		Cursor c = db().query(TABLE, null, selection, args, null, null, "rowid");
		try
		{
			while (c.moveToNext())
			{
				DownLoadInfo info = new DownLoadInfo();
				info.setBookId(c.getString(c.getColumnIndex("bookId")));
				info.setChapterId(c.getString(c.getColumnIndex("chapterId")));
				info.setBookName(c.getString(c.getColumnIndex("bookName")));
				info.setIconUrl(c.getString(c.getColumnIndex("iconUrl")));
				info.setChapterName(c.getString(c.getColumnIndex("chapterName")));
				info.setUrl(c.getString(c.getColumnIndex("url")));
				info.setSavePath(c.getString(c.getColumnIndex("savePath")));
				info.setSize(c.getString(c.getColumnIndex("size")));
				info.setStatus(c.getInt(c.getColumnIndex("status")));
				info.setProgress(c.getInt(c.getColumnIndex("progress")));
				info.setHash(c.getString(c.getColumnIndex("hash")));
				info.setIsFree(c.getInt(c.getColumnIndex("isFree")));
				info.setIsKaoShi(c.getInt(c.getColumnIndex("isKaoShi")));
				info.setIsPublish(c.getInt(c.getColumnIndex("isPublish")));
				info.setLength(c.getInt(c.getColumnIndex("length")));
				info.setKey(c.getString(c.getColumnIndex("qrKey")));
				list.add(info);
			}
		}
		finally
		{
			c.close();
		}
		return list;
	}
}

/*
 * Stores answers in a per-user SQLite table behind a lazily swapped helper. db() reads the current
 * user id on each call and reopens the helper when the id changes, so reads and writes hit the
 * signed-in user's file. Writes copy a few answer fields into columns for filtering and sorting,
 * while the full answer lives in answer_json. The database methods are static synchronized, so
 * they run one at a time across threads.
 */
package com.caldario.epaper.modules.me.dao.db.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习记录本地库：每个用户一个 SQLite 文件，保存提交中、提交失败和已提交的答案。
 * 一行一个答案，答案本身以 JSON 保存；_id 是行号，也写回答案的 _id。
 * 记录类型 0 为作业（带作业 id，或扫描交的答题卡，带考试码），1 为自学的学习记录。
 */
public class StudyRecordDB {

    private static final String TABLE = "study_record";
    private static final int VERSION = 1;

    private static Context context;
    private static DbHelper helper;
    /**
     * -1 marks that no file is open; db() also reopens whenever helper is null.
     */
    private static long openedUserId = -1;

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context ctx, String name) {
            super(ctx, name, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "record_type INTEGER, submit_status INTEGER, module_id INTEGER, "
                    + "do_work_id TEXT, local_path TEXT, create_time INTEGER, answer_json TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops every stored record, including unsent answers, and recreates an
            // empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    private static long currentUserId() {
        // A null user and any failure while reading the user both map to id 0, so that work goes
        // to study_record_0.db.
        try {
            UserInfoBase user = EApplication.getInstance().getUserInfo();
            return user == null ? 0 : user.getUserId();
        } catch (Exception e) {
            return 0;
        }
    }

    private static synchronized SQLiteDatabase db() {
        long uid = currentUserId();
        // For example, if user 12 signs out and user 34 signs in, the next call closes the helper
        // for study_record_12.db and opens study_record_34.db.
        if (helper == null || uid != openedUserId) {
            if (helper != null) {
                helper.close();
            }
            Context ctx = context != null ? context : EApplication.getInstance();
            helper = new DbHelper(ctx, "study_record_" + uid + ".db");
            openedUserId = uid;
        }
        return helper.getWritableDatabase();
    }

    /**
     * 0 作业（有作业 id 或考试码），1 学习记录。
     */
    public static int recordTypeOf(Answer answer) {
        String workId = answer.getWorkId();
        // workId "0" with codeId 0 gives 1; workId "0" with codeId 7 gives 0; workId "W9" gives 0
        // whatever the code id is.
        return (workId == null || workId.length() == 0 || "0".equals(workId)) && answer.getCodeId() == 0 ? 1 : 0;
    }

    private static ContentValues toValues(Answer answer) {
        ContentValues values = new ContentValues();
        values.put("record_type", recordTypeOf(answer));
        values.put("submit_status", answer.getSubmitStatus());
        values.put("module_id", answer.getModuleId());
        values.put("do_work_id", answer.getDoWorkId());
        values.put("local_path", answer.getDoWorkLocalPath());
        values.put("create_time", answer.getCreateTime());
        // The JSON holds the answer's _id at the moment of the call; for a new row, insertWorkData
        // rewrites it once the row id is known.
        values.put("answer_json", new Gson().toJson(answer));
        return values;
    }

    /**
     * 保存答案：已有行号（_id>0 且存在）则更新该行，否则新增一行并把行号写回答案。
     *
     * @return 行号，失败为 -1
     */
    public static synchronized long insertWorkData(Answer answer) {
        if (answer == null) {
            return -1;
        }
        SQLiteDatabase db = db();
        long id = answer.get_id();
        // A positive _id is tried as an update first; if no row has it, the row is inserted with
        // that same explicit _id so the answer keeps its number.
        if (id > 0) {
            int rows = db.update(TABLE, toValues(answer), "_id=?", new String[]{String.valueOf(id)});
            if (rows > 0) {
                return id;
            }
            ContentValues values = toValues(answer);
            values.put("_id", id);
            return db.insert(TABLE, null, values);
        }
        // An id of 0 or below counts as new; insert returns -1 on failure, and that value is
        // passed back unchanged.
        long newId = db.insert(TABLE, null, toValues(answer));
        if (newId > 0) {
            answer.set_id(newId);
            // The second write stores JSON that includes the new _id.
            ContentValues values = new ContentValues();
            values.put("answer_json", new Gson().toJson(answer));
            db.update(TABLE, values, "_id=?", new String[]{String.valueOf(newId)});
        }
        return newId;
    }

    public static synchronized void deleteDataById(String id) {
        // The id is the row number as a string; deleting an absent id does nothing.
        db().delete(TABLE, "_id=?", new String[]{id});
    }

    /**
     * 某类型的全部本地记录，按创建时间倒序。
     */
    public static synchronized ArrayList<Answer> queryAllWorkList(int recordType) {
        ArrayList<Answer> answers = new ArrayList<Answer>();
        // Rows with equal create_time are ordered newest _id first; rows whose JSON parses to null
        // are skipped, and _id is taken from the column, not from the JSON.
        Cursor cursor = db().query(TABLE, new String[]{"_id", "answer_json"}, "record_type=?",
                new String[]{String.valueOf(recordType)}, null, null, "create_time DESC, _id DESC");
        Gson gson = new Gson();
        try {
            while (cursor.moveToNext()) {
                Answer answer = gson.fromJson(cursor.getString(1), Answer.class);
                if (answer != null) {
                    answer.set_id(cursor.getLong(0));
                    answers.add(answer);
                }
            }
        } finally {
            cursor.close();
        }
        return answers;
    }

    /**
     * 用服务器返回的已提交记录（101）替换该类型本地的已提交记录；提交中和失败的保留。
     */
    public static synchronized void reFillCompeletedList(int recordType, List<Answer> completed) {
        SQLiteDatabase db = db();
        // The delete and the inserts run in one transaction, so a failure part way leaves the old
        // completed rows in place.
        db.beginTransaction();
        try {
            db.delete(TABLE, "record_type=? AND submit_status=?",
                    new String[]{String.valueOf(recordType), "101"});
            if (completed != null) {
                for (Answer answer : completed) {
                    ContentValues values = toValues(answer);
                    // Type and status are forced from the arguments rather than derived from each
                    // answer, so each listed answer is stored under the requested type with status
                    // 101, and a null list only clears those rows.
                    values.put("record_type", recordType);
                    values.put("submit_status", 101);
                    db.insert(TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 退出登录：关闭当前用户的库，下次使用时按新用户打开。
     */
    public static synchronized void logOut() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        // Resetting to -1 makes the next db() call open a file for whoever is signed in at that
        // point.
        openedUserId = -1;
    }
}

package com.caldario.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 应用级的键值存储 (SharedPreferences) 与根目录。
 * 可序列化对象以 Base64 的 Java 序列化字节保存在同一个 SharedPreferences 中。
 */
public class CWSys {

    public static final String SHARED_NAME = "caldario_shared";

    private static final String ROOT_DIR_NAME = "caldario";

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    private static SharedPreferences getShared() {
        if (context == null) {
            throw new IllegalStateException("CWSys.setContext() has not been called");
        }
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 应用的存储根目录 (外部存储/caldario), 不以分隔符结尾。
     */
    public static String getCaldarioRoot() {
        File base = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                base = Environment.getExternalStorageDirectory();
            }
        } catch (Exception e) {
            base = null;
        }
        if (base == null && context != null) {
            base = context.getFilesDir();
        }
        if (base == null) {
            base = new File(System.getProperty("java.io.tmpdir"));
        }
        File root = new File(base, ROOT_DIR_NAME);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }

    public static boolean getSharedBoolean(String key, boolean defValue) {
        return getShared().getBoolean(key, defValue);
    }

    public static void setSharedBoolean(String key, boolean value) {
        getShared().edit().putBoolean(key, value).commit();
    }

    public static int getSharedInt(String key, int defValue) {
        return getShared().getInt(key, defValue);
    }

    public static void setSharedInt(String key, int value) {
        getShared().edit().putInt(key, value).commit();
    }

    public static long getSharedLong(String key, long defValue) {
        return getShared().getLong(key, defValue);
    }

    public static void setSharedLong(String key, long value) {
        getShared().edit().putLong(key, value).commit();
    }

    public static String getSharedString(String key) {
        return getSharedString(key, null);
    }

    public static String getSharedString(String key, String defValue) {
        return getShared().getString(key, defValue);
    }

    public static void setSharedString(String key, String value) {
        if (value == null) {
            getShared().edit().remove(key).commit();
        } else {
            getShared().edit().putString(key, value).commit();
        }
    }

    /**
     * 读取保存的对象, 没有时返回 null。
     */
    public static Object getSharedSerializable(String key) throws IOException, ClassNotFoundException {
        String encoded = getShared().getString(key, null);
        if (encoded == null || encoded.length() == 0) {
            return null;
        }
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    /**
     * 保存对象; obj 为 null 时删除该键。
     */
    public static void setSharedSerializable(String key, Object obj) throws IOException {
        if (obj == null) {
            getShared().edit().remove(key).commit();
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        try {
            out.writeObject(obj);
            out.flush();
        } finally {
            out.close();
        }
        getShared().edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).commit();
    }

    /**
     * 保存可序列化对象, 失败时返回 false (不抛出异常)。
     */
    public static boolean setSerializableObject(String key, Object obj) {
        try {
            setSharedSerializable(key, obj);
            return true;
        } catch (IOException e) {
            CWLog.e("CWSys", "setSerializableObject failed: " + e);
            return false;
        }
    }

}

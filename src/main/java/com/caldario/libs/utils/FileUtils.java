package com.caldario.libs.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具: 写文本, 复制, 递归删除。
 */
public class FileUtils {

    private static String logPath;

    /**
     * 日志目录 (由应用启动时设置)。
     */
    public static void setLogPath(String path) {
        logPath = path;
        if (path != null) {
            new File(path).mkdirs();
        }
    }

    /**
     * 以 UTF-8 写入文本, 覆盖原文件, 必要时创建父目录。
     */
    public static void save(String content, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            if (content != null) {
                out.write(content.getBytes("UTF-8"));
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 复制文件 src 到 dest (覆盖), 必要时创建父目录。
     */
    public static void copyFile(String src, String dest) throws IOException {
        File destFile = new File(dest);
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 删除文件或目录 (递归)。路径为空或不存在时返回 false。
     */
    public static boolean delete(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}

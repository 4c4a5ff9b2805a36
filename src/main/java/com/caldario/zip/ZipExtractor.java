/*
 * Packs files and directory trees into a zip archive, unpacks an archive into a directory, and
 * lists an archive's entry names, all with java.util.zip. unzip and zip copy data through one
 * 8192-byte buffer per call and close their streams in finally blocks. A failure part way
 * therefore leaves whatever was already written and surfaces as an IOException. getEntryNames
 * catches read errors instead and reports them as an empty list.
 */
package com.caldario.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * zip 压缩与解压。
 */
public class ZipExtractor {

    private static final int BUFFER_SIZE = 8192;

    /**
     * 把 zipFile 解压到目录 destPath (不存在时创建), 已有的同名文件被覆盖。
     * 条目路径指向 destPath 之外时抛出 IOException。
     *
     * @return 解压完成时为 true
     * @throws IOException 文件不存在, 不是 zip, 或读写失败
     */
    public static boolean unzip(File zipFile, String destPath) throws IOException {
        File destDir = new File(destPath);
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // The trailing separator stops a sibling such as /data/outside from passing as a child of
        // /data/out.
        String destCanonical = destDir.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[BUFFER_SIZE];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                String targetCanonical = target.getCanonicalPath();
                // Canonical paths resolve .. segments, so an entry named ../x resolves outside and
                // is refused, while entries extracted before it stay on disk. Adding a separator
                // to the target lets an entry that resolves to destDir itself, such as ./, pass.
                if (!(targetCanonical + File.separator).startsWith(destCanonical)) {
                    throw new IOException("zip entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                // An archive need not list a directory entry before the files inside it, so
                // missing parents are created here as well.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zip.getInputStream(entry);
                try {
                    // FileOutputStream truncates an existing file, which is how a file with the
                    // same name gets overwritten.
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                    try {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
        return true;
    }

    /**
     * 把文件和目录压缩到 zipFile。目录以它自己的名字为条目前缀递归加入, 文件以文件名加入。
     *
     * @throws IOException 读写失败
     */
    public static void zip(List<File> files, File zipFile) throws IOException {
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (File file : files) {
                // Null and missing files are skipped without notice, so the archive can hold fewer
                // top-level entries than the files given.
                if (file != null && file.exists()) {
                    addEntry(out, file, file.getName(), buffer);
                }
            }
        } finally {
            out.close();
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name, byte[] buffer) throws IOException {
        if (file.isDirectory()) {
            // Directory entries end in /, and nested names always use / whatever the platform
            // separator is. Two inputs with the same name make putNextEntry throw a ZipException
            // for a duplicate entry.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            // listFiles returns null when the directory cannot be read, and then only the empty
            // directory entry is written.
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName(), buffer);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /**
     * zip 中各条目的名称 (按存放顺序); 无法读取时返回空列表。
     */
    public static List<String> getEntryNames(File zipFile) {
        List<String> names = new ArrayList<String>();
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                names.add(entries.nextElement().getName());
            }
        } catch (IOException e) {
            // This drops names read before the failure, so a partly read archive gives an empty
            // list, the same as a missing or non-zip file.
            names.clear();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
        return names;
    }
}

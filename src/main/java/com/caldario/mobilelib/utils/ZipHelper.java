/*
 * Singleton that unzips archives synchronously or on a background runner, and zips lists of files,
 * both through ZipExtractor. Both unzip methods hold the runningTasks monitor for the whole
 * extraction, so only one unzip runs at a time. Each records its path in runningTasks while it
 * runs and deletes the source archive afterwards, whatever the outcome. zipFiles removes null and
 * duplicate paths before zipping.
 */
package com.caldario.mobilelib.utils;

import com.caldario.zip.ZipExtractor;
import com.caldario.mobilelib.callback.RequestCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZipHelper {
    private static List<String> runningTasks = null;
    
    private static ZipHelper instance = null;
    
    private ZipHelper(){
        
    }
    
    /**
     * A File whose equals compares the stored path string with the other object's getPath.
     * zipFiles relies on it through List.contains to skip duplicates.
     */
    private class ZipFile extends File{
        
        private String path = null;
        
        public ZipFile(String path) {
            super(path);
            this.path = path;
        }
        
        @Override
        public boolean equals(Object o) {
            if (path == null) {
                return false;
            }
            if (path.equals(((ZipFile)o).getPath())) {
                return true;
            }else {
                return false;
            }
        }
    }
    
    /**
     * The first call creates both the instance and the runningTasks list that the unzip methods
     * lock on.
     */
    public static ZipHelper getInstance(){
        if (instance == null) {
            instance = new ZipHelper();
            runningTasks = new ArrayList<>();
        }
        return instance;
    }
    
    public void unzipAsync(final String path, final String destPath, final RequestCallback callback) {
        Runnable runnable = new Runnable() {
            
            @Override
            public void run() {
                synchronized (runningTasks) {
                    File zipFile = new File(path);
                    try {
                        runningTasks.add(path);
                        ZipExtractor.unzip(zipFile, destPath);
                        if (callback!=null) {
                            callback.success(path);
                        }
                    }catch(OutOfMemoryError e) {
                        if (callback!=null) {
                            callback.failed("解压缩失败");
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        if (callback!=null) {
                            callback.failed("解压缩失败");
                        }
                    }finally{
                        // Runs whether extraction succeeded or failed, so the archive is always
                        // removed and the callback cannot retry with it.
                        runningTasks.remove(path);
                        if(zipFile.exists()){
                            zipFile.delete();
                        }
                    }
                    
                }
            }
        };
        
        BackgroundTaskRunner.getInstance().execute(runnable, 10);
    }
    
    /**
     * 解压缩
     * 
     * @param path
     * @param destPath
     */
    public boolean unzip(String path, String destPath) {
        synchronized (runningTasks) {
            boolean success = true;
            File zipFile = new File(path);
            try {
                runningTasks.add(path);
                // success carries ZipExtractor's result, and an OutOfMemoryError turns it into
                // false. The early return in the Exception branch still runs finally first, so the
                // archive is deleted in that case too.
                success = ZipExtractor.unzip(zipFile, destPath);
            }catch(OutOfMemoryError e) {
                success = false;
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }finally{
                runningTasks.remove(path);
                if(zipFile.exists()){
                    zipFile.delete();
                }
            }
            
            return success;
        }
    }
    
    public boolean zipFiles(List<String> file, String outputZipFile) {
        boolean ret = false;
        List<File> lstFile = new ArrayList<>();
        
        // A null or empty list returns false without creating the output file.
        if (file == null || file.size() == 0) {
            return false;
        }
        
        for (String s : file) {
            ZipFile p = s == null ? null : new ZipFile(s);
            // contains uses ZipFile.equals, so ["a.txt", "a.txt", null] leaves one entry.
            if (s != null && !lstFile.contains(p)){
                lstFile.add(p);
            }
        }
        
        try {
            // Any exception from zipping makes the method return false.
            ZipExtractor.zip(lstFile, new File(outputZipFile));
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
    }
}

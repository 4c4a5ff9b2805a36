/*
 * Prepares the app's local web and offline resources on a background thread, then keeps
 * server-provided zip packages in step with a cached list. initLocalPackages checks that four
 * module folders and their entry pages exist, unpacks bundled asset zips, starts the offline
 * speech SDK and hands over to syncZipPackages. syncZipPackages compares the server's package list
 * with the cached one and calls downloadPackage for each new or changed package. Each finished
 * download is unzipped under the root directory and added to a shared list that is saved back to
 * the cache. The caller's callback gets success as soon as the local pages are all present;
 * otherwise it waits for the last package's download.
 */
package com.caldario.epaper.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.ZipPackageInfo;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.utils.ZipHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ZipPackageUtils {

    /**
     * Runs the whole startup sequence as one background task. The caller's callback may get
     * success more than once: once here when all local pages exist, and again from downloadPackage
     * if a later full update reaches its last package.
     */
    public static void initLocalPackages(final Context context, final RequestCallback callback) {
        BackgroundTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Starts true and becomes false as soon as any one module folder or its entry page
                // is missing. This single flag decides both the early success call and whether
                // every package is fetched again.
                boolean isLoacalHtmlFileExit = true;
                // 检查本地 html 资源目录及入口文件是否存在
                for (int i = 0; i < 5; i++) {
                    // Cases 0 to 3 each test one folder under the root directory together with its
                    // entry page, for example signUp with signUp.html. Case 4 tests nothing, so
                    // the loop checks four modules.
                    switch (i) {
                        case 0:
                            String oldPath = FilePaths.getRootDir() + File.separator + "signUp";
                            File file = new File(oldPath);
                            File file2 = new File(
                                    new StringBuilder(oldPath).append(File.separator)
                                            .append("signUp.html").toString());
                            if (!file.isDirectory() || !file2.exists()) {

                                Log.d("ZipPackageUtils", "####### !isLoacalHtmlFileExit test#####signUp");
                                isLoacalHtmlFileExit = false;
                            }
                            break;
                        case 1:
                            String oldPath2 = FilePaths.getRootDir() + File.separator + "onlinePaper";
                            file = new File(oldPath2);
                            file2 = new File(new StringBuilder(oldPath2).append(File.separator).append("paper.html").toString());
                            if (!file.isDirectory() || !file2.exists()) {

                                Log.d("ZipPackageUtils", "####### !isLoacalHtmlFileExit test#####onlinePaper");
                                isLoacalHtmlFileExit = false;
                            }
                            break;
                        case 2:
                            String oldPath3 = FilePaths.getRootDir() + File.separator + "newVideo";
                            file = new File(oldPath3);
                            file2 = new File(new StringBuilder(oldPath3).append(File.separator).append("newVideo.html").toString());
                            if (!file.isDirectory() || !file2.exists()) {

                                Log.d("ZipPackageUtils", "####### !isLoacalHtmlFileExit test#####newVideo");
                                isLoacalHtmlFileExit = false;
                            }
                            break;
                        case 3:
                            String oldPath4 = FilePaths.getRootDir() + File.separator + "ListenSpeak";
                            file = new File(oldPath4);
                            file2 = new File(new StringBuilder(oldPath4).append(File.separator).append("lsResult.html").toString());
                            if (!file.isDirectory() || !file2.exists()) {

                                Log.d("ZipPackageUtils", "####### !isLoacalHtmlFileExit test#####ListenSpeak");
                                isLoacalHtmlFileExit = false;
                            }
                            break;
                        case 4:
                            break;
                        case 5:
                            break;

                    }
                }
                // The anonymous cache callback below can only capture an effectively final
                // variable, so the flag is copied here after the loop has finished changing it.
                final boolean finalIsLoacalHtmlFileExit = isLoacalHtmlFileExit;
                // copy Offline resouce
                String oldPath = FilePaths.getRootDir() + File.separator + "lsReform.zip";
                File file = new File(oldPath);
                // Any lsReform.zip left from an earlier run is removed, so this asset is copied
                // and unpacked again on every startup. The html and video archives below are only
                // unpacked when their folder is missing.
                if (file.exists()) {
                    file.delete();
                }
                boolean isSuccess = FileHelper.copyAssetToFile(context, "lsReform.zip",
                        file);
                CWLog.d("debug", "copy LISTENSPEAK " + isSuccess + "");
                if (isSuccess) {
                    // Unpacks into the root directory itself, so the folders inside the archive
                    // become siblings of the other module folders. The unzip is skipped when the
                    // copy failed.
                    isSuccess = ZipHelper.getInstance().unzip(oldPath,
                            FilePaths.getRootDir());
                    CWLog.d("debug", "unzip LISTENSPEAK " + isSuccess + "");
                }

                // Stores 1 when the offline SDK reports NOERROR and 2 for any other result. The
                // SDK is given the app's private files directory.
                EpaperConstants.sIndex = OralEvalSDKFactory
                        .initOfflineSDK(context.getApplicationContext(), context.getFilesDir()
                                .getAbsolutePath()) == IOralEvalSDK.OfflineSDKError.NOERROR ? 1 : 2;

                // copy html
                String strHtmlFilePath = FilePaths.getRootDir() + File.separator + "html";
                File htmlFile = new File(strHtmlFilePath);
                // Only a missing html folder triggers the copy and unzip, so an existing folder is
                // never refreshed from the bundled asset.
                if (!htmlFile.isDirectory()) {
                    String oldHtmlPath = FilePaths.getRootDir() + File.separator + "html.zip";
                    File htmlRepoFile = new File(oldHtmlPath);
                    if (htmlRepoFile.exists()) {
                        htmlRepoFile.delete();
                    }
                    isSuccess = FileHelper.copyAssetToFile(context, "html.zip",
                            htmlRepoFile);
                    CWLog.d("debug", "copy html " + isSuccess + "");
                    if (isSuccess) {
                        isSuccess = ZipHelper.getInstance().unzip(oldHtmlPath,
                                FilePaths.getRootDir());
                        CWLog.d("debug", "unzip VIEDO " + isSuccess + "");
                    }
                }

                String strVioedoFilePath = FilePaths.getRootDir() + File.separator + "video";
                File violeoFile = new File(strVioedoFilePath);
                if (!violeoFile.isDirectory()) {
                    String oldVioedoPath = FilePaths.getRootDir() + File.separator + "video.zip";
                    // The variable is reused to point at video.zip instead of the folder, so the
                    // delete and copy below act on the archive.
                    violeoFile = new File(oldVioedoPath);
                    if (violeoFile.exists()) {
                        violeoFile.delete();
                    }
                    isSuccess = FileHelper.copyAssetToFile(context, "video.zip",
                            violeoFile);
                    CWLog.d("debug", "copy html " + isSuccess + "");
                    if (isSuccess) {
                        isSuccess = ZipHelper.getInstance().unzip(oldVioedoPath,
                                FilePaths.getRootDir());
                        CWLog.d("debug", "unzip VIEDO " + isSuccess + "");
                    }
                }


                // With all four pages present the UI can start at once. The package sync below
                // still runs, but in incremental mode it does not report to the callback.
                if (isLoacalHtmlFileExit && callback != null) {
                    callback.success(true);
                }

                // A cached list is loaded only to compare digests. With no list, or when loading
                // fails, every package is fetched from scratch in full-update mode.
                SerializableCache.getInstance().loadSerializable("SHARE_KEY_ZIP_PACKAGE_LIST_INFO", new RequestCallback() {

                    @Override
                    public void success(Object data) {
                        if (data != null) {
                            List<ZipPackageInfo> packages = (List<ZipPackageInfo>) data;
                            // Full update only when a local page is missing. With all pages
                            // present the cached list is compared package by package instead.
                            syncZipPackages(context, packages, finalIsLoacalHtmlFileExit ? false : true, callback);
                        } else {
                            // nothing cached yet (first start): fetch and unpack every package
                            syncZipPackages(context, null, true, callback);
                        }
                    }

                    @Override
                    public void failed(int errorCode, Object data) {
                        syncZipPackages(context, null, true, callback);
                    }

                    @Override
                    public void failed(Object data) {
                        syncZipPackages(context, null, true, callback);
                    }
                });
            }
        }, 1);
    }

    /**
     * Fetches the server list for this app version and downloads packages. With allUpdate true it
     * deletes and fetches every package, and it reports server failures or an empty list to the
     * callback. With allUpdate false it fetches only new or changed packages, and packages must
     * then be non-null.
     */
    public static void syncZipPackages(final Context context, final List<ZipPackageInfo> packages, final boolean allUpdate, final RequestCallback callback) {
        // Sent to the server as a decimal string. It is 0 when the package lookup fails.
        final int versionCode = getVersionCode(context);
        AnswerManager.getInstance().getZipPackages(String.valueOf(versionCode), new RequestCallback() {
            @Override
            public void success(Object data) {
                super.success(data);

                List<ZipPackageInfo> packagesServer = (List<ZipPackageInfo>) data;
                // the packages unpacked at the server's digest: saved as the local list, a package
                // joining it once fetched and unpacked, so one whose download fails is fetched again
                final List<ZipPackageInfo> current = new ArrayList<ZipPackageInfo>();
                Log.d("MainActivity", "#####getZipUpdateInfo success########");
                // A null or empty server list leaves the cached list unchanged and only signals
                // failure in full-update mode.
                if (packagesServer != null && packagesServer.size() > 0) {
                    Log.d("MainActivity", "#####getZipUpdateInfo success########" + packagesServer.size());
                    if (allUpdate) {
                        for (int i = 0; i < packagesServer.size(); i++) {
                            ZipPackageInfo packageInfo = packagesServer.get(i);

                            String dirPath = FilePaths.getRootDir() + File.separator + packageInfo.getRepoName();
                            File repoDir = new File(dirPath);
                            // The repo name is only used as a folder when it resolves inside the
                            // root directory, so a name like "../x" never causes a deletion
                            // outside it.
                            if (isInsideRootDir(packageInfo.getRepoName()) && repoDir.isDirectory()) {
                                FileHelper.deleteRecursive(repoDir);
                            }
                            // Only the package at the last index is flagged. Its download then
                            // ends the wait of a caller whose local pages were missing, whether or
                            // not earlier downloads have finished.
                            downloadPackage(packageInfo, FilePaths.getRootDir() + File.separator + packageInfo.getRepoName() + ".zip", i == (packagesServer.size() - 1) ? true : false, callback, current);

                        }
                    } else {
                        for (ZipPackageInfo serverInfo : packagesServer) {
                            boolean isKnown = false;
                            // Each server package is matched by repo id against every cached
                            // entry. A server package matching no cached entry counts as new.
                            for (ZipPackageInfo packageInfoLocal : packages) {
                                if (packageInfoLocal.getRepoId() == serverInfo.getRepoId()) {
                                    isKnown = true;
                                    // A changed digest removes the folder under the cached name,
                                    // which covers a repo that has been renamed, then downloads
                                    // under the server's name. isLast is false, so incremental
                                    // updates never call the callback.
                                    if (!packageInfoLocal.getDigest().equals(serverInfo.getDigest())) {
                                        String dirPath = FilePaths.getRootDir() + File.separator + packageInfoLocal.getRepoName();
                                        File repoDir = new File(dirPath);
                                        if (isInsideRootDir(packageInfoLocal.getRepoName()) && repoDir.isDirectory()) {
                                            FileHelper.deleteRecursive(repoDir);
                                        }
                                        downloadPackage(serverInfo, FilePaths.getRootDir() + File.separator + serverInfo.getRepoName() + ".zip", false, callback, current);
                                    } else {
                                        // The digest is unchanged, so the package is kept without
                                        // a download and goes into the saved list at once.
                                        current.add(serverInfo);
                                    }
                                }
                            }
                            if (!isKnown) {
                                downloadPackage(serverInfo, FilePaths.getRootDir() + File.separator + serverInfo.getRepoName() + ".zip", false, callback, current);
                            }
                        }
                    }
                    // Saves a copy straight away, holding only the unchanged packages or, in full
                    // mode, nothing yet. Each later successful unzip adds its package and saves
                    // again. Cached packages that the server no longer lists drop out of the saved
                    // list, but their folders stay on disk.
                    SerializableCache.getInstance().saveSerializable("SHARE_KEY_ZIP_PACKAGE_LIST_INFO", new ArrayList<ZipPackageInfo>(current));
                } else if (allUpdate && callback != null) {
                    callback.failed(data);
                }
            }

            @Override
            public void failed(int errorCode, Object data) {
                Log.d("MainActivity", "#####getZipUpdateInfo failed########");
                // In incremental mode a failed request is only logged, because the caller has
                // already been told the local pages are ready.
                if (allUpdate && callback != null) {
                    callback.failed(errorCode, data);
                }
            }

            @Override
            public void failed(Object data) {
                Log.d("MainActivity", "#####getZipUpdateInfo failed########");
                if (allUpdate && callback != null) {
                    callback.failed(data);
                }
            }
        });
    }


    /**
     * Downloads one package zip to targetPath and, on completion, replaces the package folder with
     * the zip's contents. current is the list shared by all downloads from one sync; a package
     * joins it only after a successful unzip.
     */
    public static void downloadPackage(final ZipPackageInfo info, final String targetPath, final boolean isLast, final RequestCallback callback, final List<ZipPackageInfo> current) {
        // A repo name that would escape the root directory is never downloaded. If it is the last
        // package, success is still reported so that a waiting caller is not left hanging.
        if (!isInsideRootDir(info.getRepoName())) {
            Log.d("ZipPackageUtils", "########invalid repoName#####" + info.getRepoName());
            if (isLast && callback != null) {
                callback.success(true);
            }
            return;
        }
        FileDownloader queueTarget = FileDownloader.getImpl();
        // Caps the shared downloader at one network thread, so the queued package downloads
        // transfer one after another.
        queueTarget.setMaxNetworkThreadCount(1);
        queueTarget.create(info.getUrl()).setPath(targetPath).setCallbackProgressTimes(15).setTag(info).setListener(new FileDownloadLargeFileListener() {
            @Override
            protected void pending(BaseDownloadTask baseDownloadTask, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask baseDownloadTask, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                Log.d("ZipPackageUtils", "########completed task.getTargetFilePath()#####"
                        + task.getTargetFilePath());
                String oldRepoDirPath = FilePaths.getRootDir()
                        + File.separator + info.getRepoName();
                // Removes the old folder before unpacking, so files dropped from the new package
                // version do not linger.
                FileHelper.deleteRecursive(new File(oldRepoDirPath));
                // Unlike the bundled assets, a package is unpacked into a folder named after its
                // repo rather than into the root directory.
                boolean isSuccess = ZipHelper.getInstance().unzip(targetPath, FilePaths.getRootDir() + File.separator + info.getRepoName());
                Log.d("ZipPackageUtils",
                        "########addToUpZipTask isSuccess#####"
                                + isSuccess);
                if (isSuccess) {
                    // The saved list grows by one each time an unzip succeeds. A failed unzip
                    // leaves the package out, so the next sync sees it as new and fetches it
                    // again.
                    current.add(info);
                    SerializableCache.getInstance().saveSerializable("SHARE_KEY_ZIP_PACKAGE_LIST_INFO", new ArrayList<ZipPackageInfo>(current));
                }
                // Success is reported even when this last unzip failed. Only a download error
                // leads to failed.
                if (isLast && callback != null) {
                    callback.success(true);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // An error on any package but the last is silent. That package is missing from the
                // saved list and is retried on the next sync.
                if (isLast && callback != null) {
                    callback.failed(e);
                }
            }
        }).start();
    }

    /**
     * Returns true only when name resolves, after ".." and links are resolved, to a path strictly
     * below the root directory. Null, an empty name or an IO error give false. For example, with
     * root /r, "a" becomes /r/a (true), "../b" becomes /b (false), and "." becomes /r itself
     * (false, because the trailing separator is required).
     */
    private static boolean isInsideRootDir(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        try {
            File base = new File(FilePaths.getRootDir()).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads this app's versionCode from the PackageManager. It returns 0 if the app's own package
     * cannot be found.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            System.out.println(versionCode + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
}

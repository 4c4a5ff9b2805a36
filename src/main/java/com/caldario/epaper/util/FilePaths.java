/*
 * Builds the app's on-disk layout as path strings under two AppConfig roots: getDataDir for
 * feature folders and answers, getStorageRootDir for chapter packages and homework. Folder getters
 * such as getHtmlDir and getAnswersDir create missing folders with mkdirs as a side effect. The
 * catalogue, storage and file-path getters only join strings, so callers must create those paths
 * themselves. Many methods are aliases that resolve to the same roots. buildResourceName composes
 * underscore-joined resource keys and puts "0" in place of any missing part.
 */
package com.caldario.epaper.util;

import android.text.TextUtils;

import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.utils.AppConfig;

import java.io.File;

public class FilePaths extends AppConfig {

    public FilePaths() {
    }

    //拿到使用的HTML文件夹
    public static String getHtmlDir() {
        String path = getDataDir() + File.separator + "html";
        File file = new File(path);
        if (!file.exists()) {
            // The result of mkdirs is not checked, so the path is returned even when it could not
            // be created; the other folder getters follow the same pattern.
            file.mkdirs();
        }
        return path;
    }

    //拿到分享时使用的icon文件夹
    public static String getShareIconDir() {
        String path = getDataDir() + File.separator + "shareicon";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    //作业文件夹
    public static String getHomeworkDir() {
        String path = getStorageRootDir() + File.separator + "homework";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    //拿到视频的文件夹
    public static String getVideoDir() {
        String path = getDataDir() + File.separator + "video";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    //拿到在线批阅用到的文件夹
    public static String getOnlinePaperDir() {
        String path = getDataDir() + File.separator + "onlinePaper";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    //拿到报名用到的文件夹
    public static String getSignUpDir() {
        String path = getDataDir() + File.separator + "signUp";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    //拿到新版视频用的文件夹
    public static String getNewVideoDir() {
        String path = getDataDir() + File.separator + "newVideo";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    //拿到听说模块所用到的文件夹
    public static String getListenSpeakDir() {
        String path = getDataDir() + File.separator + "ListenSpeak";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    //改版后听说读写的文件夹
    public static String getLsReformDir() {
        String path = getDataDir() + File.separator + "lsReform";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    //拿到书本目录文件夹
    public static String getCatalogueDir(String versionId, String chapterId) {
        // For example, versionId "12" and chapterId "7" give <storage root>/catalogue_12_7. Unlike
        // the folder getters above, this does not create the folder.
        String path = getStorageRootDir() + File.separator + "catalogue" + "_" + versionId + "_" + chapterId;
        return path;
    }

    //拿到以dir为名字的文件夹路径
    public static String getStorageDir(String dir) {
        String path = getStorageRootDir() + File.separator + dir;
        return path;
    }

    //拿到书本目录文件夹下的main.json,需要手动创建文件夹及文件
    public static String getMainJsonPath(String versionId, String chapterId) {
        return getCatalogueDir(versionId, chapterId) + File.separator + "main.json";
    }

    //拿到书本目录文件夹下的resource文件夹
    public static String getResourceDir(String versionId, String chapterId) {
        return getCatalogueDir(versionId, chapterId) + File.separator + "resource";
    }

    //拿到书本目录文件夹下的catalogue.json文件
    public static String getCatalogueJsonPath(String versionId, String chapterId) {
        return getCatalogueDir(versionId, chapterId) + File.separator + "catalogue.json";
    }

    //获取本地资源的文件路径，这个方法把传来的path先拼了app的文件路径再返回
    public static String toFileUrl(String path) {
        if (path == null) {
            return path;
        }
        return "file://" + getStorageRootDir() + File.separator + path;
    }

    public static String escapeQuotes(String path) {
        // In the regex replacement, "\\\\'" means a literal backslash followed by a quote, so
        // "it's" becomes "it\'s", ready to sit inside a single-quoted string literal. A null path
        // throws.
        return path.replaceAll("'", "\\\\'");
    }

    //章节包解压所在的存储根目录: main.json 里的 catalogueFile、resourceFile、refAnswerFile、qrCodeFile 都相对于它
    public static String getEpaperDir() {
        return getStorageRootDir();
    }

    // Chapter files (catalogue JSON, resources, videos) are found relative to the storage root,
    // so this hides AppConfig's clearable cache dir for those callers.
    public static String getCacheDir() {
        return getStorageRootDir();
    }

    /**
     * This getter and the three that follow return the storage root unchanged; they differ only in
     * name.
     */
    public static String getResourceRoot() {
        return getStorageRootDir();
    }

    public static String getCatalogueRootDir() {
        return getStorageRootDir();
    }

    public static String getModulesDir() {
        return getStorageRootDir();
    }

    public static String getQrCodeDir() {
        return getStorageRootDir();
    }

    public static String getRefAnswerDir() {
        return getStorageRootDir();
    }

    public static String getResourceFilePath(String resourceFile) {
        // Joins a resource file path, as stored in the module content, onto the storage root
        // without creating anything.
        return getStorageDir(resourceFile);
    }

    //作业包解压后的目录 answers/<包名>/main.json (DownloadManager 把下载的作业包解压到 answers, 本机交的作业也在 answers/<id>)
    public static String getWorkDir() {
        // Both work-dir getters return the answers folder and create it if it is missing.
        return getAnswersDir();
    }

    public static String getWorkRootDir() {
        return getAnswersDir();
    }

    //作业包里的答案文件 answers/<包名>/userAnswer.json (DownloadManager 解压到 answers)
    public static String getAnswerJsonPath(String id) {
        // Gives the same answers/<id>/userAnswer.json as getAnswerFilePath, but this one leaves
        // the <id> folder uncreated, while getAnswerFilePath creates it through
        // getOrCreateAnswerDir.
        return getAnswerDir(id) + File.separator + "userAnswer.json";
    }

    //作业包里的资源(录音、图片)所在目录
    public static String getAnswerResourceDir(String id) {
        return getAnswerDir(id);
    }

    //答案文件 answers/<id>/userAnswer.json
    public static String getAnswerFilePath(String id) {
        return getUserAnswerJsonPath(id);
    }

    //答案的录音目录 answers/<id>/media
    public static String getAnswerAudioDir(String id) {
        return getAnswerMediaDir(id);
    }

    //答案打包后的zip路径 answers/<id>.zip (与 AnswerManager.packWorkZip 一致)
    public static String getZipPath(String id) {
        // The zip sits next to the <id> folder, not inside it, e.g. answers/abc.zip; nothing is
        // created here.
        return getAnswerDir(id) + ".zip";
    }

    //返回Dir例如 data/answers
    public static String getAnswersDir() {
        String path = getDataDir() + File.separator + "answers";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    //返回每个答案的答案文件夹下面的文件夹, 例如 data/answer/fa576b8f0a
    public static String getAnswerDir(String id) {
        // Creates the answers parent through getAnswersDir, but not the <id> folder itself.
        String path = getAnswersDir() + File.separator + id;
        return path;
    }

    //拿到答案的文件路径，如果没有文件就手动创建
    public static String getOrCreateAnswerDir(String id) {
        String path = getAnswerDir(id);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    //拿到答案所属文件夹的main.json路径
    public static String getAnswerMainJsonPath(String id) {
        // Creates the <id> folder but not the file; callers write main.json themselves. The same
        // holds for the userAnswer.json and refAnswer.json getters below.
        return getOrCreateAnswerDir(id) + File.separator + "main.json";
    }

    //拿到答案所属文件夹的userAnswer.json路径
    public static String getUserAnswerJsonPath(String id) {
        return getOrCreateAnswerDir(id) + File.separator + "userAnswer.json";
    }

    //拿到答案所属文件夹的refAnswer.json路径
    public static String getRefAnswerJsonPath(String id) {
        return getOrCreateAnswerDir(id) + File.separator + "refAnswer.json";
    }

    //拿到答案文件夹下的media文件夹
    public static String getAnswerMediaDir(String id) {
        // getOrCreateAnswerDir has already made answers/<id>, so mkdirs here only adds the media
        // folder; the image getter below works the same way.
        String path = getOrCreateAnswerDir(id) + File.separator + "media";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    //拿到答案文件夹下的image文件夹
    public static String getAnswerImageDir(String id) {
        String path = getOrCreateAnswerDir(id) + File.separator + "image";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static String buildResourceName(DownLoadInfo downLoadInfo, Module module, int contentIndex, String paragraphId, String sentenceId) {
        // Passes "0" into the sentenceId slot and the caller's sentenceId into the resourceType
        // slot. For example, paragraphId "p" and sentenceId "s" give
        // "s_<book>_<chapter>_<parent>_<version>_p_0".
        return buildResourceName(downLoadInfo, module, contentIndex, paragraphId, "0", sentenceId);
    }

    public static String buildResourceName(DownLoadInfo downLoadInfo, Module module, int contentIndex, String paragraphId, String sentenceId, int pageIndex) {
        // Appends pageIndex with no separator, e.g. page 3 gives "..._p_03".
        return buildResourceName(downLoadInfo, module, contentIndex, paragraphId, "0", sentenceId) + pageIndex;
    }

    public static String buildResourceName(DownLoadInfo downLoadInfo, Module module, int contentIndex, String paragraphId, String sentenceId, int pageIndex, String resourceType) {
        // Appends pageIndex and then resourceType with no separators, e.g. page 2 and "mp3" give
        // "..._02mp3".
        return buildResourceName(downLoadInfo, module, contentIndex, paragraphId, "0", sentenceId) + pageIndex + resourceType;
    }

    //构建资源名字,resourceType+bookId+chapterId+parentVersionId+versionId+paragraphId+sentenceId
    public static String buildResourceName(DownLoadInfo downLoadInfo, Module module, int contentIndex, String paragraphId, String sentenceId, String resourceType) {
        // For example, resourceType "mp3", bookId "b1", an empty chapterId, a null module,
        // paragraphId "p2" and a null sentenceId give "mp3_b1_0_0_0_p2_0". resourceType itself is
        // not zero-filled, so null prints as "null".
        String bookId = downLoadInfo == null ? "0" : zeroIfEmpty(downLoadInfo.getBookId());
        String chapterId = downLoadInfo == null ? "0" : zeroIfEmpty(downLoadInfo.getChapterId());
        // The content is taken only when the list is non-empty and contentIndex is below its size;
        // otherwise both version parts fall back to "0".
        ModuleContent moduleContent = module == null || module.getResourceList() == null || (module.getResourceList().isEmpty() || contentIndex >= module.getResourceList().size()) ? null : (ModuleContent) module.getResourceList().get(contentIndex);
        return resourceType + "_" + bookId + "_"
                + chapterId + "_"
                + (moduleContent == null ? "0" : zeroIfEmpty(moduleContent.getParentVersionId())) + "_"
                + (moduleContent == null ? "0" : zeroIfEmpty(moduleContent.getVersionId())) + "_"
                + zeroIfEmpty(paragraphId) + "_"
                + zeroIfEmpty(sentenceId);
    }

    public static String zeroIfEmpty(String str) {
        // Only null and "" become "0"; a string of spaces is kept as it is.
        return TextUtils.isEmpty(str) ? "0" : str;
    }
}

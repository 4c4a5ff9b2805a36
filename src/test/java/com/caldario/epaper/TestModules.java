/*
 * Builds the bare catalogue beans that tests hand to the screens they open: a resource entry, a
 * module that wraps resources under a module id and cId, and a chapter that names a book and a
 * chapter. Each factory only calls setters, so any argument passed as null leaves that field at
 * the bean's default.
 */
package com.caldario.epaper;

import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.ModuleInfo;
import com.caldario.epaper.util.download.DownLoadInfo;

import java.util.ArrayList;
import java.util.Arrays;

/** A chapter and its module as the catalogue gives them to the screens the tests open (null leaves a field unset). */
public final class TestModules {

    private TestModules() {
    }

    public static ModuleContent resource(String name, String file, String versionId, String parentVersionId) {
        ModuleContent content = new ModuleContent();
        content.setResourceName(name);
        content.setResourceFile(file);
        content.setVersionId(versionId);
        content.setParentVersionId(parentVersionId);
        return content;
    }

    /**
     * The varargs resources are copied into a new ArrayList, so the module's list can grow, unlike
     * the fixed-size Arrays.asList view. Passing no resources gives an empty list.
     */
    public static Module module(int moduleId, String cId, ModuleContent... resources) {
        ModuleInfo info = new ModuleInfo();
        info.setModuleId(moduleId);
        info.setcId(cId);
        Module module = new Module();
        module.setModuleInfo(info);
        module.setResourceList(new ArrayList<>(Arrays.asList(resources)));
        return module;
    }

    public static DownLoadInfo chapter(String bookId, String chapterId) {
        DownLoadInfo chapter = new DownLoadInfo();
        chapter.setBookId(bookId);
        chapter.setChapterId(chapterId);
        return chapter;
    }
}

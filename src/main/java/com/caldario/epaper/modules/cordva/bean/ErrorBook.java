/*
 * Maps one page of the error book as the server returns it: the paging fields (index, size and
 * total) plus the list of items on this page. Each ErrorItem names a saved question by its version
 * id and resource name, together with the work it came from (cId, package, module, doWorkId and
 * type) and the time it was added. The fields have getters only, so nothing in the code sets them
 * except serialization or a reflective parser.
 */
package com.caldario.epaper.modules.cordva.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's error book (questions the user added from papers), as the server sends
 * it and the error-book page reads it.
 */
public class ErrorBook implements Serializable {
    private int pageIndex;
    private int pageSize;
    private int totalCount;
    private List<ErrorItem> pageList;

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<ErrorItem> getPageList() {
        return pageList;
    }

    public static class ErrorItem implements Serializable {
        /**
         * versionId is also the value that delectErrorBook sends to remove this item.
         */
        private String versionId;
        private String resourceName;
        private int moduleId;
        private String cId;
        private String packageId;
        private String doWorkId;
        private int typeId;
        private long addTime;

        public String getVersionId() {
            return versionId;
        }

        public String getResourceName() {
            return resourceName;
        }

        public int getModuleId() {
            return moduleId;
        }

        public String getcId() {
            return cId;
        }

        public String getPackageId() {
            return packageId;
        }

        public String getDoWorkId() {
            return doWorkId;
        }

        public int getTypeId() {
            return typeId;
        }

        public long getAddTime() {
            return addTime;
        }
    }
}

/*
 * Describes one module entry, with its moduleId, display name, cId and package catalogue id, as a
 * bean filled and read through plain accessors. ModuleInfoId collects the known integer module ids
 * and work tags that a moduleId value can be compared against.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;

public class ModuleInfo extends BaseBean{

	/**
	 * The module ids are not contiguous: small ones such as 5, 7, 9, 10, 15, 18 and 30 sit beside
	 * 123 to 126. WORK_TAG_BOOK and WORK_TAG_EXAM (1 and 2) are tags, and no field in this class
	 * holds them.
	 */
	public static class ModuleInfoId{
		/**
		 * 听写
		 */
		public static final int MODULE_ID_DICTATION = 30;
		/**
		 * 作业
		 */
		public static final int WORK_TAG_BOOK = 1;
		/**
		 * 考试
		 */
		public static final int WORK_TAG_EXAM = 2;
		/**
		 * 课外口语
		 */
		public static final int MODULE_ID_TEST = 5;
		/**
		 * 听口语
		 */
		public static final int MODULE_ID_LISTEN_SPEAK_EXAM = 15;
		/**
		 * 微技能
		 */
		public static final int MODULE_ID_MICRO_SKILLS = 18;
		/**
		 * 重复训练
		 */
		public static final int MODULE_ID_REPEAT = 10;
		/**
		 * 达标训练
		 */
		public static final int MODULE_ID_TRAIN = 9;
		/**
		 * 视频解析
		 */
		public static final int MODULE_ID_VIDEO_EXPLAIN = 123;
		/**
		 * 在线答疑
		 */
		public static final int MODULE_ID_ONLINE_ANSWER = 124;
		/**
		 * 视频解析 作业
		 */
		public static final int MODULE_ID_VIDEO_EXPLAIN_NEW = 126;
		/**
		 * 作文
		 */
		public static final int MODULE_ID_ESSAY = 7;
		/**
		 * 考试
		 */
		public static final int MODULE_ID_EXAM = 125;
	}
	
	/**
	 * Unlike the identifiers in Answer, these fields have no defaults, so they start as null or 0
	 * until set.
	 */
	private String cId;
	private int moduleId;
	private String moduleName;
	private String packageCatalogueId;//包的类型
	
	public String getcId() {
		return cId;
	}
	public void setcId(String cId) {
		this.cId = cId;
	}
	public int getModuleId() {
		return moduleId;
	}
	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	public String getPackageCatalogueId() {
		return packageCatalogueId;
	}
	public void setPackageCatalogueId(String packageCatalogueId) {
		this.packageCatalogueId = packageCatalogueId;
	}

}

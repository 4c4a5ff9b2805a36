/*
 * Holds the endpoint URLs used by the paper module, each built by appending a path to HOST
 * inherited from UpgradeUrls, and maps an action string to a URL. getActionUrl tests the action
 * against the constants in order and returns the first one that is equal. Because each returned
 * constant equals the input, a matched action comes back as the same URL text. Any action without
 * a branch here, LISTEN_CORRECT among them, is resolved by the superclass.
 */
package com.caldario.epaper.modules.epaper.answer;

import com.caldario.mobilelib.utils.UpgradeUrls;

public class EpaperUrls extends UpgradeUrls
{
	/**
	 * All paths share the HOST prefix, so a change to HOST moves every endpoint at once.
	 */
	public static final String SERVICE_PRODUCTS_BY_ID = HOST + "/v5/service/v2/get_service_products_by_id";// 用户可装包产品
	public static final String PACKAGE_CATALOGUES = HOST + "/v1/package/catalogues";// 获取产品的目录
	public static final String PACKAGE_CATALOGUES_PACKAGE = HOST + "/v1/package/catalogues_package";// 获取产品的目录(套餐模式)
	public static final String USER_WORKS = HOST + "/v6/epaperwork/getUserWorks";// 获取班级作业
	public static final String THEME_LIST = HOST + "/v5/entry/get_theme_list";// 获取主题列表
	public static final String RECEIVE_BOOK_CHAPTERS = HOST + "/v5/epaperwork/getReceiveBookchapters";// 获取指定班级下有作业的课本id
	public static final String SET_READ = HOST + "/v1/epaperwork/set_read";// 上报习题解析阅读
	public static final String CATALOGUE_INFO = HOST + "/v1/package/catalogue_info";// 获取课目下的章节目录
	public static final String SUBMIT_WORK = HOST + "/v6/epaperwork/submitWork";// 学生作业提交
	public static final String SUBMIT_WORK_ALIAS = HOST + "/v6/epaperwork/submitWork";// 学生作业提交
	public static final String COVER_UNIT_TEST_STATUS = HOST + "/v1/epaperwork/cover_unit_test_status";// 免考章节量规表
	public static final String EPAGE_PRODUCTS_BY_SERVICE_IDS = HOST + "/v5/service/v2/get_epage_product_by_serviceIds";// 获取目录下课本的信息
	public static final String EPAGE_PRODUCTS_BY_SERVICE_IDS_NEW = HOST + "/v5/service/v2/get_epage_product_by_serviceIds_new";// 获取目录下课本的信息
	public static final String SET_EPAGE_USER_BOOKCASE = HOST + "/v5/service/v2/set_epage_user_bookcase";// 课本加入书架
	public static final String DEL_EPAGE_USER_BOOKCASE = HOST + "/v5/service/v2/del_epage_user_bookcase";// 课本移除书架
	public static final String SELECT_EPAGE_USER_BOOKCASE = HOST + "/v5/service/v2/select_epage_user_bookcase";// 查询书架中的课本
	public static final String WORK_ANSWERS = HOST + "/v5/epaperwork/getWorkAnswers";// 获取作业的答案
	public static final String LISTEN_CORRECT = HOST + "/v5/listen/correct";// 听说考试纠错
	public static final String LISTEN_SUBMIT = HOST + "/v5/listen/submit";// 听说考试提交答案
	public static final String LISTEN_SCORE_RESULT = HOST + "/v5/listen/scoreResult";// 获取听说测试成绩结果集
	public static final String CHECK_VALID = HOST + "/v1/jfyservice/v2/checkValid";
	public static final String EXAMINATION_DATA = HOST + "/v1/Package/ExaminationDataForApp";
	public static final String HYBRID_HAITANG = HOST + "/v1/repos/hybrid/haitang";

	@Override
	public String getActionUrl(String action)
	{
		// The action must be non-null because equals is called on it; the first equal constant
		// wins. For example, passing USER_WORKS returns HOST + "/v6/epaperwork/getUserWorks".
		if (action.equals(SERVICE_PRODUCTS_BY_ID))
		{
			return SERVICE_PRODUCTS_BY_ID;
		}

		else if (action.equals(PACKAGE_CATALOGUES))
		{
			return PACKAGE_CATALOGUES;
		}

		else if (action.equals(USER_WORKS))
		{
			return USER_WORKS;
		}

		else if (action.equals(SUBMIT_WORK))
		{
			return SUBMIT_WORK;
		}

		else if (action.equals(SET_READ) || action.equals(SET_READ))
		{
			// For SET_READ the result comes from the superclass.
			return super.getActionUrl(action);
		} else if (action.equals(SUBMIT_WORK_ALIAS))
		{
			return SUBMIT_WORK_ALIAS;
		} else if (action.equals(SET_READ))
		{
			return SET_READ;
		} else if (action.equals(CATALOGUE_INFO))
		{
			return CATALOGUE_INFO;
		} else if (action.equals(COVER_UNIT_TEST_STATUS))
		{
			return COVER_UNIT_TEST_STATUS;
		}

		else if (action.equals(EPAGE_PRODUCTS_BY_SERVICE_IDS))
		{
			return EPAGE_PRODUCTS_BY_SERVICE_IDS;
		}

		else if (action.equals(SET_EPAGE_USER_BOOKCASE))
		{
			return SET_EPAGE_USER_BOOKCASE;
		}

		else if (action.equals(DEL_EPAGE_USER_BOOKCASE))
		{
			return DEL_EPAGE_USER_BOOKCASE;
		}

		else if (action.equals(SELECT_EPAGE_USER_BOOKCASE))
		{
			return SELECT_EPAGE_USER_BOOKCASE;
		}

		else if (action.equals(WORK_ANSWERS))
		{
			return WORK_ANSWERS;
		}

		else if (action.equals(THEME_LIST))
		{
			return THEME_LIST;
		}

		else if (action.equals(PACKAGE_CATALOGUES_PACKAGE))
		{
			return PACKAGE_CATALOGUES_PACKAGE;
		}

		else if (action.equals(RECEIVE_BOOK_CHAPTERS))
		{
			return RECEIVE_BOOK_CHAPTERS;
		}

		else if (action.equals(LISTEN_SCORE_RESULT))
		{
			return LISTEN_SCORE_RESULT;
		}

		else if (action.equals(EPAGE_PRODUCTS_BY_SERVICE_IDS_NEW))
		{
			return EPAGE_PRODUCTS_BY_SERVICE_IDS_NEW;
		}

		else if (action.equals(HYBRID_HAITANG))
		{
			return HYBRID_HAITANG;
		}

		else if (action.equals(CHECK_VALID))
		{
			return CHECK_VALID;
		}

		else if (action.equals(LISTEN_SUBMIT))
		{
			return LISTEN_SUBMIT;
		}
		else if (action.equals(EXAMINATION_DATA))
		{
			return EXAMINATION_DATA;
		}

		// Reached only when no constant above matched, so the superclass decides the URL for every
		// other action.
		return super.getActionUrl(action);
	}
}

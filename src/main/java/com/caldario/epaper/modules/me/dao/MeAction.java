/*
 * Resolves the me module's request URLs and hands every other string to the parent class. All
 * constants share the HOST prefix, so changing HOST moves them together. getActionUrl compares the
 * given string with each constant by equals in a fixed if-else chain; the first hit returns that
 * constant, and a miss goes to super.getActionUrl. An endpoint added here needs both a new
 * constant and a new branch, or it silently falls through to the parent.
 */
package com.caldario.epaper.modules.me.dao;

import com.caldario.mobilelib.utils.UpgradeUrls;

/**
 * URLs of the "me" module. Each constant is HOST plus a fixed path; callers pass the same full URL as the
 * action, and getActionUrl returns it unchanged when it is one of these constants.
 */
public class MeAction extends UpgradeUrls {
    /**
     * Token endpoints come first in both the constant list and the match chain, so the most
     * frequent login calls take the fewest comparisons.
     */
    public final static String ACTION_GET_USER_TOKEN = HOST + "/v5/user/get_user_token";// 登录获取用户token
    public final static String ACTION_UPDATE_USER_TOKEN = HOST + "/v5/user/update_user_token";// 刷新用户token
    public final static String ACTION_GET_TOKEN_BY_CODE = HOST + "/v5/user/get_token_by_code";// 通过授权码获取token
    public final static String ACTION_GET_TOKEN_BY_OPENID = HOST + "/v5/user/get_token_by_openid";// 通过openid获取token
    public final static String ACTION_GET_USER_INFO_BASE = HOST + "/v5/user/get_user_info_base";// 获取用户基本信息
    public final static String ACTION_POST_UPDATE_USER_INFO = HOST + "/v5/user/update_user_info";// 修改用户信息
    public final static String ACTION_GET_USER_ID_BY_PHONE = HOST + "/v5/user/get_userid_by_phone";// 通过手机号获取用户ID
    public final static String ACTION_REGIST_USER = HOST + "/v5/user/regist_user";// 注册账号
    public final static String ACTION_VERIFY_PWD = HOST + "/v5/user/verify_password";// 验证密码
    public final static String ACTION_MODIFY_PWD = HOST + "/v5/user/modify_password";// 修改密码
    public final static String ACTION_RESET_PSW = HOST + "/v5/user/reset_password";// 重置密码
    public final static String GET_BIND_PHONE_INFO = HOST + "/v5/user/get_bind_phone_info";// 获取绑定手机信息
    public final static String ACTION_BIND_PHONE = HOST + "/v5/user/bind_phone";// 绑定手机
    /**
     * The two SMS endpoints live under v5/sms, apart from the user paths above, and are matched as
     * separate branches.
     */
    public final static String ACTION_GET_SMS_VERITY_CODE = HOST + "/v5/sms/send_verify_code";// 获取短信验证码
    public final static String ACTION_CHECK_SMS_VERITY_CODE = HOST + "/v5/sms/check_verify_code";// 校验短信验证码
    public final static String ACTION_GET_SCHOOL_INFO = HOST + "/v5/school/get_school_info";// 获取学校信息
    /**
     * Class endpoints: list, list by mobile, members, detail, info and two join variants, each a
     * distinct path under v5/class.
     */
    public final static String ACTION_GET_CLASS_LIST = HOST + "/v5/class/get_class_list";// 获取班级列表
    public final static String ACTION_GET_CLASS_LIST_BY_MOBILE = HOST + "/v5/class/get_class_list_by_mobile";// 通过老师手机号获取班级列表
    public final static String ACTION_GET_CLASS_MEMBERS = HOST + "/v5/class/get_class_members";// 获取班级成员
    public final static String ACTION_GET_CLASS_DETAIL = HOST + "/v5/class/get_class_detail";// 获取班级详情
    public final static String ACTION_GET_CLASS_INFO = HOST + "/v5/class/get_class_info";// 获取班级信息
    public final static String ACTION_JOIN_CLASS = HOST + "/v5/class/join_class";// 加入班级
    public final static String ACTION_JOIN_CLASS_BY_ID = HOST + "/v5/class/join_class_by_id";// 通过班级ID加入班级
    /**
     * Service state, list and price use the v2 sub-path under v5/service, while open_experiment
     * below does not; keep that split when editing paths.
     */
    public final static String ACTION_SERVICE_STATE = HOST + "/v5/service/v2/get_service_state";// 服务状态查询
    public final static String ACTION_GET_SERVICE_LIST = HOST + "/v5/service/v2/get_service_list";// 获取服务列表
    public final static String GET_GET_SERVICE_PIRCE = HOST + "/v5/service/v2/get_service_price";// 获取服务价格
    public final static String ACTION_OPEN_EXPERIMENT = HOST + "/v5/service/open_experiment";// 开通服务体验
    /**
     * The two pay endpoints sit under v2 rather than v5.
     */
    public final static String ACTION_IS_BUY_SERVICE = HOST + "/v2/pay/buy_service";// 购买服务(支付页)
    public final static String ACTION_REF_PLAY_GET_ORDER = HOST + "/v2/pay/get_order";// 免费领取下单
    /**
     * Study records use v6, while the other work endpoints below stay on v5.
     */
    public final static String ACTION_GET_MY_STUDY_RECORD = HOST + "/v6/epaperwork/getMyStudyRecord";// 获取学习记录
    public final static String ACTION_GET_LISTEN_WORK_CORRECT = HOST + "/v5/listen/getListenWorkCorrect";// 获取听说成绩详情
    public final static String ACTION_DOWORK_REPORT = HOST + "/v5/epaperwork/getDoWorkReport";// 获取做题报告
    public final static String ACTION_GET_WRONG_QUESTON = HOST + "/v5/epaperwork/getWrongQuestions";// 获取错题
    /**
     * Feedback and log upload are matched last in the chain, so they take the most comparisons.
     */
    public final static String ACTION_GET_ISSUED = HOST + "/v5/feedback/add_issued";// 问题反馈
    public final static String ACTION_ADD_FEEDBACK_LOG = HOST + "/v5/log/add_feedback_log";// 上报本地异常日志

    /**
     * Returns the matched constant rather than url itself, but the two are equal strings, so the
     * caller sees the same value. A null url throws NullPointerException at the first equals call.
     * For example, HOST plus /v5/class/join_class matches ACTION_JOIN_CLASS at the 22nd test.
     */
    @Override
    public String getActionUrl(String url) {
        // Order affects only speed: all paths are distinct, so at most one branch can match.
        if (url.equals(ACTION_GET_USER_TOKEN)) {
            return ACTION_GET_USER_TOKEN;
        } else if (url.equals(ACTION_UPDATE_USER_TOKEN)) {
            return ACTION_UPDATE_USER_TOKEN;
        } else if (url.equals(ACTION_GET_TOKEN_BY_CODE)) {
            return ACTION_GET_TOKEN_BY_CODE;
        } else if (url.equals(ACTION_GET_TOKEN_BY_OPENID)) {
            return ACTION_GET_TOKEN_BY_OPENID;
        } else if (url.equals(ACTION_GET_USER_INFO_BASE)) {
            return ACTION_GET_USER_INFO_BASE;
        } else if (url.equals(ACTION_POST_UPDATE_USER_INFO)) {
            return ACTION_POST_UPDATE_USER_INFO;
        } else if (url.equals(ACTION_GET_USER_ID_BY_PHONE)) {
            return ACTION_GET_USER_ID_BY_PHONE;
        } else if (url.equals(ACTION_REGIST_USER)) {
            return ACTION_REGIST_USER;
        } else if (url.equals(ACTION_VERIFY_PWD)) {
            return ACTION_VERIFY_PWD;
        } else if (url.equals(ACTION_MODIFY_PWD)) {
            return ACTION_MODIFY_PWD;
        } else if (url.equals(ACTION_RESET_PSW)) {
            return ACTION_RESET_PSW;
        } else if (url.equals(GET_BIND_PHONE_INFO)) {
            return GET_BIND_PHONE_INFO;
        } else if (url.equals(ACTION_BIND_PHONE)) {
            return ACTION_BIND_PHONE;
        } else if (url.equals(ACTION_GET_SMS_VERITY_CODE)) {
            return ACTION_GET_SMS_VERITY_CODE;
        } else if (url.equals(ACTION_CHECK_SMS_VERITY_CODE)) {
            return ACTION_CHECK_SMS_VERITY_CODE;
        } else if (url.equals(ACTION_GET_SCHOOL_INFO)) {
            return ACTION_GET_SCHOOL_INFO;
        } else if (url.equals(ACTION_GET_CLASS_LIST)) {
            return ACTION_GET_CLASS_LIST;
        } else if (url.equals(ACTION_GET_CLASS_LIST_BY_MOBILE)) {
            return ACTION_GET_CLASS_LIST_BY_MOBILE;
        } else if (url.equals(ACTION_GET_CLASS_MEMBERS)) {
            return ACTION_GET_CLASS_MEMBERS;
        } else if (url.equals(ACTION_GET_CLASS_DETAIL)) {
            return ACTION_GET_CLASS_DETAIL;
        } else if (url.equals(ACTION_GET_CLASS_INFO)) {
            return ACTION_GET_CLASS_INFO;
        } else if (url.equals(ACTION_JOIN_CLASS)) {
            return ACTION_JOIN_CLASS;
        } else if (url.equals(ACTION_JOIN_CLASS_BY_ID)) {
            return ACTION_JOIN_CLASS_BY_ID;
        } else if (url.equals(ACTION_SERVICE_STATE)) {
            return ACTION_SERVICE_STATE;
        } else if (url.equals(ACTION_GET_SERVICE_LIST)) {
            return ACTION_GET_SERVICE_LIST;
        } else if (url.equals(GET_GET_SERVICE_PIRCE)) {
            return GET_GET_SERVICE_PIRCE;
        } else if (url.equals(ACTION_OPEN_EXPERIMENT)) {
            return ACTION_OPEN_EXPERIMENT;
        } else if (url.equals(ACTION_IS_BUY_SERVICE)) {
            return ACTION_IS_BUY_SERVICE;
        } else if (url.equals(ACTION_REF_PLAY_GET_ORDER)) {
            return ACTION_REF_PLAY_GET_ORDER;
        } else if (url.equals(ACTION_GET_MY_STUDY_RECORD)) {
            return ACTION_GET_MY_STUDY_RECORD;
        } else if (url.equals(ACTION_GET_LISTEN_WORK_CORRECT)) {
            return ACTION_GET_LISTEN_WORK_CORRECT;
        } else if (url.equals(ACTION_DOWORK_REPORT)) {
            return ACTION_DOWORK_REPORT;
        } else if (url.equals(ACTION_GET_WRONG_QUESTON)) {
            return ACTION_GET_WRONG_QUESTON;
        } else if (url.equals(ACTION_GET_ISSUED)) {
            return ACTION_GET_ISSUED;
        } else if (url.equals(ACTION_ADD_FEEDBACK_LOG)) {
            return ACTION_ADD_FEEDBACK_LOG;
        }
        // Anything not listed, including other modules' URLs, lands here; so does a listed URL
        // with any extra suffix, such as a query string, because matching is exact.
        return super.getActionUrl(url);
    }
}

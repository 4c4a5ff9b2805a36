/*
 * Builds and queues the app's account, login, class, service and feedback requests against the
 * remote API, one static method per call. Nearly every method fills a string map with request
 * fields plus two routing keys, REQUEST_ACTION (usually a MeAction constant) and REQUEST_MODULES
 * (MeAction's class name). It wraps the map in an ApiRequest whose two callbacks turn results into
 * RequestCallback success or failed calls, sets how the response is parsed, and hands the request
 * to the queue held by AppContextInitializer. Each method returns as soon as the request is
 * queued, and results arrive later through the callbacks. No state is shared between calls apart
 * from the static values each method reads from EpaperConstants, EApplication and the verify info
 * at the moment it is called.
 */
package com.caldario.epaper.modules.me.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.LoginErrorLog;
import com.caldario.epaper.bean.LoginInfo;
import com.caldario.epaper.bean.LoginTokenInfo;
import com.caldario.epaper.bean.NewRegistUser;
import com.caldario.epaper.bean.RfTokenInfo;
import com.caldario.epaper.modules.epaper.answer.ByteBodyRequest;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.me.bean.BindInfo;
import com.caldario.epaper.modules.me.bean.BindPhoneInfo;
import com.caldario.epaper.modules.me.bean.ClassMember;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.DoWorkReport;
import com.caldario.epaper.modules.me.bean.ExperimentService;
import com.caldario.epaper.modules.me.bean.Issued;
import com.caldario.epaper.modules.me.bean.NewUserInfo;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.bean.ServiceInfo;
import com.caldario.epaper.modules.me.bean.ServicePriceInfo;
import com.caldario.epaper.modules.me.bean.WrongQuestion;
import com.caldario.epaper.util.ApiRequest;
import com.caldario.epaper.util.AppUtils;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.ErrorReporter;
import com.caldario.libs.utils.StringUtils;
import com.caldario.libs.utils.volley.BaseRequest.ResponseCallback;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.utils.AppContextInitializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static request builders only, with no instance state; a caller must keep its own RequestCallback
 * alive until the queue delivers a result, because none of these methods returns data directly.
 */
public class MeRequest {

    /**
     * Queue tag given to addRequest by getUserToken, updateToken and getUserIdByPhone, so those
     * three login-related requests carry one shared label while every other request here is queued
     * untagged.
     */
    public static final String TAG_REQUEST_LOGIN = "TAG_REQUEST_LOGIN";

    /**
     * 注册账号
     *
     * @param businessId
     * @param mobile
     * @param verifyCode  唯一验证码
     * @param realName
     * @param sex
     * @param passWord
     * @param code
     * @param callBack
     */
    public static void registerUser(String businessId, String mobile, String verifyCode, String realName, String sex, String passWord, String code, final RequestCallback callBack) {
        // Registration fields; business_id, verify_code, mobile and password go into the map
        // exactly as the caller passed them.
        Map<String, String> params = new HashMap<>();
        params.put("business_id", businessId);
        params.put("verify_code", verifyCode);
        // Only realName goes through URLEncoder.encode (the platform-default charset overload), so
        // a name with spaces or non-ASCII letters is stored percent-escaped while the other fields
        // stay raw.
        params.put("realName", URLEncoder.encode(realName));
        params.put("sex", sex);
        params.put("mobile", mobile);
        params.put("password", passWord);
        // The signature input uses the raw realName, not the encoded one, joined to sex and
        // password with underscores and a fixed suffix; e.g. realName "Li", sex "1", password
        // "abc" gives "Li_1_abc_" followed by the suffix.
        String encryPwd = realName + "_" + sex + "_" + passWord + "_SIGN_SALT_PLACEHOLDER";
        // The code field is the md5 of the md5 of that joined text, so changing the field order, a
        // separator or the suffix changes every value this sends.
        params.put("code", StringUtils.md5(StringUtils.md5(encryPwd)));
        params.put("REQUEST_ACTION", MeAction.ACTION_REGIST_USER);
        params.put("REQUEST_MODULES", MeAction.class.getName());
        // Volley-level failures, such as no connection, a timeout or an HTTP error status, arrive
        // here and are forwarded unchanged through the failed(VolleyError) overload.
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                // Success needs both ret and errorcode to be 0; otherwise errorcode is passed on,
                // so a reply with ret=1 and errorcode=0 reaches the caller as failed(0,
                // errormessage).
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }

            @Override
            public void error(int code, String message) {
                // Failures that the request layer reports through its own error path are forwarded
                // with their code and message, which are not inspected here.
                callBack.failed(code, message);
            }
        });
        // Response data type 2 is used by every typed call in this class; NewRegistUser is
        // declared next as the class the returned data is parsed into.
        request.setResponseDataType(2);
        request.setResponseClazz(NewRegistUser.class);
        // Queues the request on the shared queue and returns at once; the callbacks run later,
        // when the queue delivers the response.
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 测试
     */
    public static void test(final RequestCallback callBack) {
        // Sends no business fields at all; REQUEST_ACTION holds a fixed, preformed query string
        // instead of a MeAction constant, alongside the usual module name.
        Map<String, String> params = new HashMap<>();
        String cc =
                "http://pay.vendor.example/cash/AlipayMobileNotify&service=mobile.securitypay.pay&payment_type=1&_input_charset=utf-8"
                        + "&" +
                        "it_b_pay=30m&sign=D5%2bGH100xa9qlPzfvMDjBq22o1NDY6fzwkvighktUho85WQTGsAB8ScLbRchShLMLBZRd9GI9pMk3%2bw3PKWB%2f8wOkyNPPFZZJbWJPNLY5x2b0I3uoCexjS%2bdqFJQwSq7eCpXAGpuGqYcDAPHEx7qb5sibnsbAZIBlKfoZW6ttw8%3d&sign_type=RSA";
        params.put("REQUEST_ACTION", cc);

        params.put("REQUEST_MODULES", MeAction.class.getName());
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }

        }, new ResponseCallback() {
            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                // The same ret and errorcode rule as the other methods here decides between
                // success and failed.
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }

            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }
        });
        // Parses the reply with the same response class as registerUser.
        request.setResponseDataType(2);
        request.setResponseClazz(NewRegistUser.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 登录获取用户token
     *
     * @param callBack
     */
    public static void getUserToken(Context context, String userName, String passWord, final RequestCallback callBack) {
        // Login request; the map gets routing keys, credentials and device details read at call
        // time.
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_USER_TOKEN);
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("userName", userName);
        // The password is URL-encoded before sending while userName is sent raw, so special
        // characters in a user name are left to the request layer.
        params.put("passWord", URLEncoder.encode(passWord));
        // clientId comes from EpaperConstants.sSchemeHost and brandId from EApplication.loadState,
        // both read fresh on each call, so they must be set before login.
        params.put("clientId", EpaperConstants.sSchemeHost);
        // The app version id, phone model and OS version come from AppUtils and are sent for the
        // server's own use.
        params.put("appVersionId", AppUtils.getAppVersionId(context));
        params.put("phoneVersion", AppUtils.getPhoneVersion());
        params.put("osVersion", AppUtils.getOsVersion());
        params.put("brandId", String.valueOf(EApplication.loadState));
        // One LoginErrorLog is created per call and captured by both response callbacks, so the
        // params set here and the error set later end up on the same object.
        final LoginErrorLog loginErrorLog = new LoginErrorLog();
        // 错误日志中不记录密码
        loginErrorLog.setParams(
                "userName:" + userName + "passWord: ***" + "clientId: " + EpaperConstants.sSchemeHost
                        + "brandId: "
                        + String.valueOf(EApplication.loadState));
        // Uses the ApiRequest constructor with a leading false, like updateToken and the two OAuth
        // token calls; the other requests use the constructor without it.
        ApiRequest request = new ApiRequest(false, params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                // A reply with ret 0 and errorcode 0 is a successful login and passes the parsed
                // LoginInfo straight on to the caller.
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    //上报错误日志
                    loginErrorLog.setErrorCode(errorcode);
                    // String.valueOf turns a null message into the text "null", so the log always
                    // has a non-null message field.
                    loginErrorLog.setErrorMsg(String.valueOf(errormessage));
                    // The error is reported before callBack.failed runs, so the report is sent
                    // even if the caller's failure handler throws.
                    ErrorReporter.getInstance().report(loginErrorLog);
                    callBack.failed(errorcode, errormessage);
                }
            }

            @Override
            public void error(int code, String message) {
                // The error path fills and reports the same log; the Volley onErrorResponse path
                // above sends no report and only forwards the VolleyError.
                loginErrorLog.setErrorCode(code);
                loginErrorLog.setErrorMsg(String.valueOf(message));
                ErrorReporter.getInstance().report(loginErrorLog);
                callBack.failed(code, message);
            }
        });
        request.setResponseDataType(2);
        request.setResponseClazz(LoginInfo.class);
        // Queued under TAG_REQUEST_LOGIN together with updateToken and getUserIdByPhone.
        AppContextInitializer.getInstance().addRequest(request, TAG_REQUEST_LOGIN);
    }

    /**
     * Sends user-written content along with app and device details, reporting results through an
     * AuthErrorCallback instead of a RequestCallback.
     */
    public static void getIssued(Context context, String content, String userName, String phone,
            final AuthErrorCallback callBack) {
        // Building and queuing sit inside one try block: any exception thrown here, for example
        // from a null context at getResources, ends in the catch and the callback is never called.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("REQUEST_ACTION", MeAction.ACTION_GET_ISSUED);
            params.put("REQUEST_MODULES", MeAction.class.getName());
            // brandId is built by string concatenation from EApplication.loadState; the result is
            // the same decimal text as String.valueOf.
            params.put("brandId", "" + EApplication.loadState);
            // The app name is read from the app's string resources, so a valid context is needed.
            params.put("appName", context.getResources().getString(R.string.app_name));
            params.put("userName", userName);
            params.put("mobile", phone);
            // This field holds AppUtils.getAppVersionCode here, whereas getUserToken puts
            // getAppVersionId under the same key.
            params.put("appVersionId", AppUtils.getAppVersionCode(context));
            params.put("phoneVersion", AppUtils.getPhoneVersion());
            params.put("osVersion", AppUtils.getOsVersion());
            params.put("content", content);

            // Uses the ApiRequest constructor that takes true and 1 before the map, a form used
            // only by this method in this class.
            ApiRequest request = new ApiRequest(true, 1, params, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    callBack.failed(error);
                }

            }, new ResponseCallback() {
                @Override
                public void success(Object object, int ret, int errorcode, String errormessage) {
                    if (ret == 0 && errorcode == 0) {
                        callBack.success(object);
                    } else {
                        callBack.failed(errorcode, errormessage);
                    }
                }

                @Override
                public void error(int code, String message) {
                    callBack.failed(code, message);
                }
            });

            request.setResponseDataType(2);
            // The reply data is parsed into Issued.
            request.setResponseClazz(Issued.class);
            AppContextInitializer.getInstance().addRequest(request);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * 更新用户token
     *
     * @param callBack
     */
    public static void updateToken(String refreshToken, final RequestCallback callBack) {
        // clientId and secret are both taken from EpaperConstants; the secret itself never goes
        // into the map.
        String clientId = EpaperConstants.sSchemeHost;
        String secret = EpaperConstants.sBaseTitle;
        // Only the value derived from the secret by AppUtils.encryptPublicKey is sent, under
        // publicKey.
        String pubKey = AppUtils.encryptPublicKey(secret);

        HashMap<String, String> hashParam = new HashMap<>();
        hashParam.put("refreshToken", refreshToken);
        hashParam.put("publicKey", pubKey);
        hashParam.put("clientId", clientId);
        // The sign is computed over refreshToken, publicKey and clientId only, because sign and
        // the routing keys are added afterwards; a field added below this line would go out
        // unsigned, one added above it would be signed.
        String sign = AppUtils.getSign(hashParam);
        hashParam.put("sign", sign);

        hashParam.put("REQUEST_ACTION", MeAction.ACTION_UPDATE_USER_TOKEN);
        hashParam.put("REQUEST_MODULES", MeAction.class.getName());
        // Same leading-false constructor as the login request.
        ApiRequest request = new ApiRequest(false, hashParam, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }

            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed into RfTokenInfo, which the caller receives on success.
        request.setResponseClazz(RfTokenInfo.class);
        // Tagged with TAG_REQUEST_LOGIN, so it shares the login requests' queue label.
        AppContextInitializer.getInstance().addRequest(request, TAG_REQUEST_LOGIN);
    }

    /**
     * 获取平台用户ID通过手机号
     *
     * @param brandId
     * @param mobile
     * @param callBack
     */
    public static void getUserIdByPhone(int brandId, String mobile, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_USER_ID_BY_PHONE);
        // The int brandId is turned into decimal text, e.g. 7 becomes "7".
        params.put("brandId", brandId + "");
        params.put("mobile", mobile);
        // Writes the mobile number to the debug log on every call.
        Log.d("xinxi", "----\u4f60\u6ca12---" + mobile);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseClazz(NewUserInfo.class);
        // Tagged as a login request, and the result is parsed into NewUserInfo.
        AppContextInitializer.getInstance().addRequest(request, TAG_REQUEST_LOGIN);
    }

    /**
     * 授权登录后通过code获取Token
     *
     * @param callBack
     */

    public static void getTokenByCode(String appId, String code, String svrType, int flag,
            final RequestCallback callBack) {
        // Exchanges an authorization code for a token; the first five entries are fixed client and
        // scope values shared with getTokenByOpenId.
        Map<String, String> params = new HashMap<>();
        // Here the client secret is sent as it is under client_secret, unlike updateToken, which
        // sends only a value derived from it.
        params.put("client_secret", EpaperConstants.sBaseTitle);
        params.put("client_id", EpaperConstants.sSchemeHost);
        params.put("scope", "all");
        params.put("oauth_version", "2.0");
        params.put("termtype", "5");

        params.put("appid", appId);
        params.put("code", code);
        // svrtype is put even when svrType is null or empty, unlike getTokenByOpenId, which leaves
        // it out then.
        params.put("svrtype", svrType);

        // flag is optional: 0 leaves the key out entirely, any other value is sent as text, e.g.
        // flag 2 adds "flag" = "2".
        if (flag != 0) {
            params.put("flag", String.valueOf(flag));
        }

        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_TOKEN_BY_CODE);
        ApiRequest request = new ApiRequest(false, params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // Both token calls parse their reply into LoginTokenInfo, so callers can handle either
        // flow the same way.
        request.setResponseClazz(LoginTokenInfo.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 授权登录后通过openid获取token
     *
     * @param appId
     * @param openId
     * @param accessToken
     * @param expiresIn
     * @param refreshToken
     * @param svrType
     * @param callBack
     */
    public static void getTokenByOpenId(String appId, String openId, String accessToken, String expiresIn,
            String refreshToken, String svrType, final RequestCallback callBack) {
        // Exchanges a third-party openid and access token for an app token, sending the same fixed
        // client and scope fields as getTokenByCode.
        Map<String, String> params = new HashMap<>();
        params.put("client_secret", EpaperConstants.sBaseTitle);
        params.put("client_id", EpaperConstants.sSchemeHost);
        params.put("scope", "all");
        params.put("oauth_version", "2.0");
        params.put("termtype", "5");


        params.put("appid", appId);
        params.put("openid", openId);
        params.put("access_token", accessToken);
        // expires_in is sent as the caller's string, with no parsing or range check here.
        params.put("expires_in", expiresIn);

        // TextUtils.isEmpty is true for both null and "", so in either case refresh_token is left
        // out rather than sent empty.
        if (!TextUtils.isEmpty(refreshToken)) {
            params.put("refresh_token", refreshToken);
        }

        // svrtype follows the same rule: it is sent only when non-empty.
        if (!TextUtils.isEmpty(svrType)) {
            params.put("svrtype", svrType);
        }
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_TOKEN_BY_OPENID);
        ApiRequest request = new ApiRequest(false, params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseClazz(LoginTokenInfo.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 获取绑定信息
     *
     * @param businessId
     * @param userId
     * @param callBack
     */
    public static void getBindInfo(String businessId, String userId, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        // The action constant here is GET_BIND_PHONE_INFO, without the ACTION_ prefix most other
        // calls use.
        params.put("REQUEST_ACTION", MeAction.GET_BIND_PHONE_INFO);
        params.put("business_id", businessId);
        params.put("userId", userId);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed into BindInfo.
        request.setResponseClazz(BindInfo.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * service 获取用户基本信息
     *
     * @param userId 当前用户userid
     * @param callBack
     */
    public static void getUserInfoBase(final RequestCallback callBack, String userId) {
        // Takes the callback first and userId second, the reverse of the parameter order the other
        // methods use.
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("userId", userId);
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_USER_INFO_BASE);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // Parses into UserInfoBase from the shared mobile library instead of one of this module's
        // beans.
        request.setResponseClazz(UserInfoBase.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 获取学校信息
     *
     * @param callBack
     */

    public static void getSchoolInfo(final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        // Sends only the two routing keys; the request carries no user or brand field.
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_SCHOOL_INFO);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // A TypeToken subclass is needed because a class literal cannot express
        // List<SchoolDetail>; the resulting Type goes to setResponseType rather than
        // setResponseClazz.
        Type type = new TypeToken<List<SchoolDetail>>() {
        }.getType();
        request.setResponseType(type);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 获取学习记录
     *
     * @param brandId
     * @param isOnline
     * @param page
     * @param pageSize
     * @param callBack
     */

    public static void getMyStudyRecord(int brandId, int isOnline, int page, int pageSize,
            final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_MY_STUDY_RECORD);
        // All four ints are sent as decimal text, and page and pageSize go out unchecked, so
        // values such as 0 or negative numbers are passed on as they are.
        params.put("brandId", "" + brandId);
        params.put("isOnline", "" + isOnline);
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as a BasePaging page of Answer items, using the same TypeToken
        // approach as the list calls.
        Type type = new TypeToken<BasePaging<Answer>>() {
        }.getType();
        request.setResponseType(type);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 获取听说成绩详情
     *
     * @param doWorkId 这次听说总练习的钥匙
     */

    public static void getListenWorkCorrect(String doWorkId, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_LISTEN_WORK_CORRECT);
        // The field key is spelled doworkId here, while getMyWrongQuestion sends doWorkId.
        params.put("doworkId", doWorkId);
        // No response data type or class is set for this request; the callback below overrides the
        // single-string success and parses the raw reply itself.
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(String object) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(object);
                    // getInt throws JSONException when ret or errcode is missing or not numeric,
                    // which lands in the catch below; the error key read here is errcode.
                    int ret = obj.getInt("ret");
                    int errorcode = obj.getInt("errcode");
                    if (ret == 0 && errorcode == 0) {
                        // On success the data field is handed over as text, e.g.
                        // {"ret":0,"errcode":0,"data":{"a":1}} gives the caller {"a":1} as a
                        // string.
                        String body = obj.getString("data");
                        callBack.success(body);
                    } else {
                        // On failure the whole raw reply, not a message field, is passed as the
                        // message, e.g. {"ret":0,"errcode":5} gives failed(5, that full text).
                        callBack.failed(errorcode, object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any parse failure reaches the caller as failed(-1, "").
                    callBack.failed(-1, "");
                }
            }
        });
        // Queued without a tag, like most requests here.
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 获取做题报告
     *
     * @param brandId
     * @param moduleIds  模块ID列表
     * @param callBack
     */
    public static void getDoWorkReport(int brandId, String moduleIds, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_DOWORK_REPORT);
        params.put("brandId", "" + brandId);
        // moduleIds is sent as the single string the caller built; no splitting or joining happens
        // here.
        params.put("moduleIds", moduleIds);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }

            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as a list of DoWorkReport.
        Type type = new TypeToken<List<DoWorkReport>>() {
        }.getType();
        request.setResponseType(type);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 学生中心服务开通
     *
     * @param userId    当前用户ID
     * @param sTypeId   服务类型ID
     * @param type      版本类型
     * @param versionId 数量
     * @param from_Id   类型ID
     * @param callBack
     */

    public static void openExperiment(long userId, int sTypeId, int type, int versionId, int from_Id,
            final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_OPEN_EXPERIMENT);
        // Parameter names and sent keys do not line up: type goes out as versionType, versionId as
        // Num, and from_Id as typeId.
        params.put("userId", "" + userId);
        params.put("serviceTypeId", "" + sTypeId);
        params.put("versionType", "" + type);
        params.put("Num", "" + versionId);
        params.put("typeId", "" + from_Id);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed into ExperimentService.
        request.setResponseClazz(ExperimentService.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * service 状态查询
     *
     * @param brandId
     * @param userIds
     * @param serviceTypeId 服务类型
     * @param callBack
     */

    public static void serviceState(int brandId, long userIds, int serviceTypeId, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_SERVICE_STATE);
        // The single long userIds is sent as the uIds field, as decimal text.
        params.put("uIds", userIds + "");
        params.put("serviceTypeId", "" + serviceTypeId);
        params.put("brandId", "" + brandId);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // Even for one user id, the reply is parsed as a list of ServiceInfo.
        Type type = new TypeToken<List<ServiceInfo>>() {
        }.getType();
        request.setResponseType(type);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * service 用户修改资料
     *
     * @param avatar 头像
     * @param callBack
     */
    public static void updateUserInfo(String avatar, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_POST_UPDATE_USER_INFO);
        // Only avatar is sent; the other profile fields are not part of this request.
        params.put("avatar", avatar);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        // Data type 2 is set but no response class or type, so the object passed to success is
        // whatever ApiRequest produces without one.
        request.setResponseDataType(2);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 通过验证码加班
     *
     * @param brandId
     * @param _applyCode 班级申请码
     * @param callBack
     */
    public static void joinClassByApplyCode(int brandId, String _applyCode, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        // The key for the apply code has a leading underscore, unlike applyCode in
        // getClassInfoByApplyCode.
        params.put("_applyCode", _applyCode);
        params.put("brandId", brandId + "");
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_JOIN_CLASS);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // A successful join returns one Clazz.
        request.setResponseClazz(Clazz.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /***
     * 获取班级列表
     *
     * @param brandId
     * @param callBack
     */
    public static void getClassList(int brandId, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        // Sends the fixed version "3", which getClassMembers also sends.
        params.put("version", "3");
        params.put("brandId", brandId + "");
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_CLASS_LIST);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as a list of Clazz.
        Type type = new TypeToken<List<Clazz>>() {
        }.getType();
        request.setResponseType(type);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 获取班级成员
     *
     * @param brandId
     * @param role
     * @param callBack
     */
    public static void getClassMembers(int brandId, long classId, int flag, int role, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("version", "3");
        params.put("brandId", brandId + "");
        // classId goes under _classId here, while getClassDetail uses classId; flag and role are
        // sent as decimal text.
        params.put("_classId", classId + "");
        params.put("flag", flag + "");
        params.put("role", role + "");
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_CLASS_MEMBERS);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as a list of ClassMember.
        Type type = new TypeToken<List<ClassMember>>() {
        }.getType();
        request.setResponseType(type);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /***
     * 通过老师电话号码获取班级
     *
     * @param phoneNum
     * @param callBack
     */
    public static void getClassListByTeacherPhoneNum(int brandId, String phoneNum, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("brandId", brandId + "");
        // Concatenating with "" turns a null phoneNum into the text "null" instead of leaving the
        // field null.
        params.put("mobile", phoneNum + "");
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_CLASS_LIST_BY_MOBILE);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as a list of Clazz, the same shape as getClassList.
        Type type = new TypeToken<List<Clazz>>() {
        }.getType();
        request.setResponseType(type);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /***
     * 通知后台 班级加班
     */
    public static void joinClassById(int brandId, int type_id, long from_Id, long _cId,
            final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("brandId", brandId + "");
        // from_Id is sent as it is, _cId is sent as to_Id, and type_id is sent as role.
        params.put("from_Id", from_Id + "");
        params.put("to_Id", _cId + "");
        params.put("role", type_id + "");
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_JOIN_CLASS_BY_ID);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // Class implements Type, so this call passes Clazz.class through the Type-based setter
        // instead of setResponseClazz, which the other single-object calls use.
        request.setResponseType(Clazz.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 获取班级详情
     *
     * @param brandId
     * @param classId
     * @param callBack
     */
    public static void getClassDetail(int brandId, long classId, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("brandId", brandId + "");
        // Sends the class id under classId with brandId as decimal text.
        params.put("classId", classId + "");
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_CLASS_DETAIL);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed into one Clazz.
        request.setResponseClazz(Clazz.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 获取短信验证码
     *
     * @param businessId
     * @param mobile
     * @param templateId
     * @param callBack
     */
    public static void getSmsVerityCode(String businessId, String mobile, String templateId,
            final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_SMS_VERITY_CODE);
        params.put("business_id", businessId);
        params.put("mobile", mobile);
        // template_id is passed through unchanged; no template value is chosen here.
        params.put("template_id", templateId);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as a Boolean.
        request.setResponseClazz(Boolean.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 绑定手机
     *
     * @param userId 用户ID
     * @param business_id
     * @param mobile
     * @param verifyCode
     * @param callBack
     */
    public static void BindPhone(String userId, String business_id, String mobile, String verifyCode,
            final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_BIND_PHONE);
        // Binding needs the user id, business id, mobile and the SMS code obtained through
        // getSmsVerityCode, all sent as given.
        params.put("userId", userId);
        params.put("business_id", business_id);
        params.put("mobile", mobile);
        params.put("verify_code", verifyCode);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed into BindPhoneInfo.
        request.setResponseClazz(BindPhoneInfo.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /***
     * 校验短信验证码
     *
     * @param reserved
     * @param callBack
     */
    public static void ValidSmsVerityCode(String reserved, String businessId, String mobile, String verifyCode,
            final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_CHECK_SMS_VERITY_CODE);
        params.put("business_id", businessId);
        params.put("mobile", mobile);
        // The verify_code field carries the code the user typed, sent as given for the server to
        // check.
        params.put("verify_code", verifyCode);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The check result comes back parsed as a Boolean.
        request.setResponseClazz(Boolean.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /***
     * 修改绑定手机号
     *
     * @param reserved
     * @param callBack
     */
    public static void ModifyPhone(int brandId, String reserved, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_SMS_VERITY_CODE);
        // brandId is the only business field added besides the two routing keys.
        params.put("brandId", brandId + "");
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed into Clazz.
        request.setResponseClazz(Clazz.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /***
     * 重设密码
     *
     * @param businessId
     * @param mobile
     * @param verifyCode
     * @param password
     * @param confirmPassword
     * @param callBack
     */
    public static void reSetPSW(String reserved, String businessId, String mobile, String verifyCode, String password,
            String confirmPassword, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_RESET_PSW);
        params.put("business_id", businessId);
        params.put("mobile", mobile);
        params.put("verify_code", verifyCode);
        // Both password fields are sent as given; no comparison of password and confirmPassword
        // happens here, so any mismatch is left for the reply to report.
        params.put("password", password);
        params.put("confirmPassword", confirmPassword);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as a Boolean.
        request.setResponseClazz(Boolean.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 通过申请码请求班主任班级信息
     *
     * @param brandId
     * @param applyCode 申请码
     * @param callBack
     */
    public static void getClassInfoByApplyCode(int brandId, String applyCode, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_CLASS_INFO);
        params.put("brandId", brandId + "");
        // _cId is always sent as "0", so the only class identifier this request carries is
        // applyCode.
        params.put("_cId", "0");
        params.put("applyCode", applyCode);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed into one Clazz.
        request.setResponseClazz(Clazz.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 获取错题信息
     *
     * @param doWorkId
     * @param callBack
     */
    public static void getMyWrongQuestion(String doWorkId, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        // Sent under doWorkId, with a capital W, unlike doworkId in getListenWorkCorrect.
        params.put("doWorkId", doWorkId);
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_WRONG_QUESTON);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as a list of WrongQuestion.
        Type type = new TypeToken<List<WrongQuestion>>() {
        }.getType();
        request.setResponseType(type);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /***
     * 验证密码
     */
    public static void verifyPossword(String pwd, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        // The password goes into the map exactly as the caller passed it, with no encoding or
        // hashing here.
        params.put("pwd", pwd);
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_VERIFY_PWD);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as an Integer.
        request.setResponseClazz(Integer.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 修改密码
     */
    public static void modifyPossword(String oldPwd, String newPwd, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        // Both old and new passwords are sent as given; no local check is made, for example that
        // they differ.
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_MODIFY_PWD);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as an Integer, the same as verifyPossword.
        request.setResponseClazz(Integer.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 获取服务列表
     *
     * @param brandId
     * @param serviceId
     * @param callBack
     */
    public static void getServices(int brandId, int serviceId, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_GET_SERVICE_LIST);
        params.put("brandId", brandId + "");
        // serviceId is sent as decimal text along with brandId.
        params.put("serviceId", serviceId + "");
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as a list of Service.
        Type type = new TypeToken<List<Service>>() {
        }.getType();
        request.setResponseType(type);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 获取服务价钱
     *
     * @param sTypeId   服务类型ID
     * @param versionType 版本类型
     * @param callBack
     */
    public static void getServicePirce(int sTypeId, int versionType, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_ACTION", MeAction.GET_GET_SERVICE_PIRCE);
        params.put("REQUEST_MODULES", MeAction.class.getName());
        // The two ints are sent as decimal text under sTypeId and versionType.
        params.put("sTypeId", String.valueOf(sTypeId));
        params.put("versionType", String.valueOf(versionType));
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as a list of ServicePriceInfo.
        Type type = new TypeToken<List<ServicePriceInfo>>() {
        }.getType();
        request.setResponseType(type);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 反馈本地异常信息到服务端
     * "appVersion": "当前程序版本号", "phoneVersion": "手机型号", "osVersion": "android系统版本",
     * "netWorkType": "网络类型", "errorType": "错误类型", "logDesc": "错误内容", "remark": "备注"
     */
    public static void addFeedbackLog(int brandId, String appVersion, String phoneVersion, String osVersion,
            String netWorkType, int errorType, final String logDesc, final String remark, final RequestCallback callBack) {
        // The log is only sent when verify info exists; if it or its clientId is null the method
        // returns without calling callBack at all.
        if (ByteBodyRequest.getVerifyInfo() != null) {
            String clientId = ApiRequest.getVerifyInfo().getClientId();
            if (clientId != null && ByteBodyRequest.getVerifyInfo() != null) {
                Map<String, String> params = new HashMap<>();
                params.put("brandId", brandId + "");
                params.put("appVersion", appVersion);
                params.put("phoneVersion", phoneVersion);
                params.put("osVersion", osVersion);
                params.put("netWorkType", netWorkType);
                params.put("errorType", errorType + "");
                params.put("logDesc", logDesc);
                params.put("remark", remark);

                // The client id is sent twice, under clientId and under client_id, together with
                // the current access token.
                params.put("clientId", clientId);
                params.put("accessToken", ByteBodyRequest.getVerifyInfo().getAccessToken());
                params.put("client_id", ByteBodyRequest.getVerifyInfo().getClientId());
                // The JSON body is built before the routing keys are added, so it holds only the
                // log and auth fields while REQUEST_MODULES and REQUEST_ACTION stay in the map for
                // ApiRequest-style routing.
                String jsonStr = new JSONObject(params).toString();
                params.put("REQUEST_MODULES", MeAction.class.getName());
                params.put("REQUEST_ACTION", MeAction.ACTION_ADD_FEEDBACK_LOG);
                // A POST ByteBodyRequest subclassed inline, so the body can be replaced by the
                // JSON text built above.
                ByteBodyRequest byteBodyRequest = new ByteBodyRequest(Request.Method.POST, params, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callBack.failed(error);
                    }


                }, new ResponseCallback() {
                    @Override
                    public void error(int code, String message) {
                        callBack.failed(code, message);
                    }

                    @Override
                    public void success(Object object, int ret, int errorcode, String errormessage) {
                        if (ret == 0 && errorcode == 0) {
                            // The success path checks callBack for null before each call, so a
                            // null callback is tolerated there.
                            if (callBack != null) {
                                callBack.success(object);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.failed(errorcode, errormessage);
                            }
                        }

                    }

                }) {

                    @Override
                    public byte[] getBody() {
                        // String.getBytes uses the platform default charset, which on Android is
                        // UTF-8.
                        return jsonStr.getBytes();
                    }
                };
                byteBodyRequest.setResponseDataType(2);
                // The reply is parsed as an Integer.
                byteBodyRequest.setResponseClazz(Integer.class);
                AppContextInitializer.getInstance().addRequest(byteBodyRequest);
            }
        }
    }


    /**
     * 查询充值信息
     *
     * @param userId
     * @param orderNo 订单号
     * @param callBack
     */
    public static void toRefPlayState(final int userId, String orderNo, final RequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MeAction.class.getName());
        // REQUEST_ACTION holds a full URL literal here instead of a MeAction constant.
        params.put("REQUEST_ACTION", "http://api.service.example/v2/pay/User/GetRechargeInfo");
        params.put("userId", "" + userId);
        // The order number is sent as rechargeNo, with userId as decimal text.
        params.put("rechargeNo", orderNo);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.failed(error);
            }


        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                callBack.failed(code, message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                if (ret == 0 && errorcode == 0) {
                    callBack.success(object);
                } else {
                    callBack.failed(errorcode, errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed into NewUserInfo.
        request.setResponseClazz(NewUserInfo.class);
        AppContextInitializer.getInstance().addRequest(request);

    }

    /**
     * Formats the current time with the device's default time zone and locale.
     */
    public static String getCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        // The pattern has two spaces between the date and the time parts, and HH gives a 24-hour
        // clock; a new formatter is made on each call, so no instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String currentTime = format.format(date);
        return currentTime;
    }
}

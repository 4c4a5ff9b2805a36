/*
 * MeDao is a single shared object that sits between screens and the static MeRequest network
 * calls, plus the SerializableCache and database stores. Most public methods pass their arguments
 * straight to a MeRequest method. Some of them wrap the caller's RequestCallback to cache,
 * transform or log the result on the way back. One chain runs across several methods:
 * getServiceDetails fetches per-user service entries, getLocalServiceDetails merges flags saved on
 * the device into them, and getServiceDetail picks the current entry; both store their results on
 * the EApplication and in the cache before the caller is answered. setVerifyInfo builds the
 * request credentials from a token, saves them and installs them on HttpRequest, and release drops
 * the shared instance so the next getInstance builds a fresh one.
 */
package com.caldario.epaper.modules.me.dao;

import android.content.Context;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.MCToken;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.bean.ServiceInfo;
import com.caldario.epaper.modules.me.dao.db.db.StudyRecordDB;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no per-instance fields, so all state these methods share lives in the EApplication, under
 * SerializableCache keys, or in HttpRequest.
 */
public class MeDao {

    /**
     * Created lazily by syncInit and set back to null by release; getInstance reads it without
     * taking the lock.
     */
    private static MeDao instance;

    /**
     * Private so that instances are only created inside syncInit.
     */
    private MeDao() {
    }

    /**
     * The unlocked null check skips the lock once the instance exists; only callers that see null
     * go through the synchronized syncInit, which checks again before creating.
     */
    public static MeDao getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    /**
     * Locks on the MeDao class; the second null check matters because another thread may have
     * created the instance while this one waited for the lock, and without it two instances could
     * be made.
     */
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new MeDao();
        }
    }

    /**
     * Pure pass-through: MeRequest reports success or failure directly to callBack.
     */
    public void registerUser(String businessId, String mobile, String verifyCode, String realName, String sex, String passWord, String code, RequestCallback callBack) {

        MeRequest.registerUser(businessId,mobile,verifyCode,realName,sex,passWord,code,callBack);
    }

    /**
     * Hands the refresh token to MeRequest.updateToken; the returned token is delivered only
     * through callBack.
     */
    public void updateUserToken(String refreshToken, RequestCallback callBack) {

        MeRequest.updateToken(refreshToken, callBack);
    }

    /**
     * Unlike its neighbours, this one takes an AuthErrorCallback rather than a RequestCallback and
     * forwards it unchanged.
     */
    public void getIssued(Context context, String content, String userName, String phone, AuthErrorCallback callBack){
        MeRequest.getIssued(context, content, userName, phone, callBack);
    }

    public void getUserToken(EApplication application, String userAccount, String userPwd, RequestCallback callBack) {
        MeRequest.getUserToken(application,userAccount, userPwd, callBack);
    }

    /**
     * The wrapper sends each of the three outcomes to the matching method on callBack, with the
     * same arguments, and does nothing else.
     */
    public void getUserIdByPhone(int brandId, String mobile, final RequestCallback callBack){
        MeRequest.getUserIdByPhone(brandId, mobile, new RequestCallback() {
            @Override
            public void failed(int code, Object errorInfo) {
                callBack.failed(code, errorInfo);
            }

            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }

            @Override
            public void success(Object returnObj) {
                callBack.success(returnObj);
            }
        });
    }

    /**
     * Relays each outcome unchanged; the two failure branches also log the code or error info
     * under the "Volley" tag after the caller has been told.
     */
    public void getBindInfo(EApplication application, String businessId, String userId, final RequestCallback callBack){
        MeRequest.getBindInfo(businessId,userId,new RequestCallback() {
            @Override
            public void failed(int code, Object errorInfo) {
                callBack.failed(code, errorInfo);
                CWLog.d("Volley","========="+code);
            }

            @Override
            public void failed(Object errorInfo) {
                callBack.failed( errorInfo);
                CWLog.d("Volley","========="+errorInfo);

            }

            @Override
            public void success(Object returnObj) {
                callBack.success(returnObj);
            }
        });
    }
    /**
     * Builds the credentials attached to later requests: access token, refresh token, token type,
     * open id and expiry come from mcToken, the client IP from the device, and the OAuth version,
     * scope and term type are fixed values.
     */
    public void setVerifyInfo(MCToken mcToken, String clientID) {
        BaseRequest.VerifyInfo verifyInfo = new BaseRequest.VerifyInfo();
        verifyInfo.setAccessToken(mcToken.getAccessToken());
        verifyInfo.setClientId(clientID);
        verifyInfo.setClientIp(DeviceUtils.getLocalIpAddress());
        verifyInfo.setOauthVersion("2.0");
        verifyInfo.setScope("all");
        verifyInfo.setTokenType(mcToken.getTokenType());
        verifyInfo.setRefreshToken(mcToken.getRefreshToken());
        // Concatenating with an empty string turns the expiry into text, so an expiry of 7200 is
        // stored as "7200".
        verifyInfo.setExpiresIn(mcToken.getExpiresIn() + "");
        verifyInfo.setOpenId(mcToken.getOpenId());
        verifyInfo.setTermType(5);
        // Saves the info under the shared-preferences key so it can be read back later; an
        // IOException here is only printed.
        try {
            CWSys.setSharedSerializable("SHARE_KEY_VERITIFY_INFO", verifyInfo);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            HttpRequest.setVerifyInfo(verifyInfo);
            CWLog.e("debug", "verifyInfo: "+verifyInfo);
        }
    }

    /**
     * Reads the Service cached under "SHARE_KEY_SERVICE" and writes the same object back under the
     * same key. Success and the coded failure both end in a success call with no value; only the
     * uncoded failure is passed on as a failure.
     */
    public void getNewspaperBrand(final EApplication application, long schoolId, final RequestCallback callBack) {
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_SERVICE", new RequestCallback() {
            @Override
            public void success(Object result) {
                // The cast assumes whatever is cached under this key is a Service; anything else
                // throws ClassCastException inside the callback.
                Service service = (Service)result;
                SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE", service);
                callBack.success();
            }

            @Override
            public void failed(Object failed) {
                callBack.failed(failed);
            }

            @Override
            public void failed(int errorNo, Object failed) {
                callBack.success();
            }
        });
    }

    /**
     * Adds a constant 1 as the fifth argument to MeRequest.openExperiment; the caller's values are
     * passed in the order given.
     */
    public void openExperiment(long schoolId, int sourceType, int serviceId, int schoolGradeId, final RequestCallback callBack) {

        MeRequest.openExperiment(schoolId, sourceType, serviceId, schoolGradeId, 1, callBack);
    }

    /**
     * Starts the service chain. A failure of the server call goes straight to callBack. On
     * success, callBack hears nothing until getLocalServiceDetails and getServiceDetail have run.
     */
    public void getServiceDetails(final EApplication application, int serviceType, long userId, int versionType, final RequestCallback callBack) {

        MeRequest.serviceState(serviceType, userId, versionType, new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                // The result is cast to a list of ServiceInfo. The first entry whose user id
                // equals userId supplies the detail list; if no entry matches, the list stays null
                // and null is passed on.
                List<ServiceInfo> serviceInfoList = (List<ServiceInfo>)returnObj;
                List<ServiceDetail> serviceDetailList = null;
                for (ServiceInfo serviceInfo : serviceInfoList) {
                    if (userId == serviceInfo.getUserId()) {
                        serviceDetailList = serviceInfo.getService();
                        break;
                    }
                }
                // Continues the chain with the chosen list, possibly null, which the merge step
                // treats as having nothing to merge.
                getLocalServiceDetails(application, serviceDetailList, callBack);
            }

            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }

            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo, failed);
            }
        });
    }

    /**
     * Copies on-device flags onto freshly fetched details, matching them by equals through
     * indexOf. Select and sign are always copied; deleted is copied only for expired entries. For
     * example, an expired fresh X whose cached copy has deleted=true, select=true and sign s ends
     * up with all three, while a non-expired X keeps the server's deleted value. All three
     * callback branches then store the list on the application, save it under
     * "SHARE_KEY_SERVICE_DETAIL_LIST" and call getServiceDetail; the two failure branches do this
     * without merging.
     */
    private void getLocalServiceDetails(final EApplication application, final List<ServiceDetail> serviceDetails, final RequestCallback callBack) {
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_SERVICE_DETAIL_LIST", new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                List<ServiceDetail> localServiceDetails = (List<ServiceDetail>)returnObj;
                // A null list is swapped for an empty one so the loop runs zero times; the
                // original null is still what gets stored and passed on below.
                for (ServiceDetail serviceDetail : serviceDetails == null ? new ArrayList<ServiceDetail>() : serviceDetails) {
                    // When nothing is cached, the index is forced to -1 so no flags are copied.
                    int index = localServiceDetails == null ? -1 : localServiceDetails.indexOf(serviceDetail);
                    if (index != -1 && index < localServiceDetails.size()) {
                        ServiceDetail localServiceDetail = localServiceDetails.get(index);
                        if (serviceDetail.isbExpired()) {
                            serviceDetail.setDeleted(localServiceDetail.isDeleted());
                            serviceDetail.setSelect(localServiceDetail.isSelect());
                            serviceDetail.setSign(localServiceDetail.getSign());
                        } else {
                            serviceDetail.setSelect(localServiceDetail.isSelect());
                            serviceDetail.setSign(localServiceDetail.getSign());
                        }
                    }
                }
                application.setServiceDetailList(serviceDetails);
                SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL_LIST", (Serializable)serviceDetails);
                getServiceDetail(application, serviceDetails, callBack);
            }

            @Override
            public void failed(Object errorInfo) {
                application.setServiceDetailList(serviceDetails);
                SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL_LIST", (Serializable)serviceDetails);
                getServiceDetail(application, serviceDetails, callBack);
            }

            @Override
            public void failed(int errorNo, Object failed) {
                application.setServiceDetailList(serviceDetails);
                SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL_LIST", (Serializable)serviceDetails);
                getServiceDetail(application, serviceDetails, callBack);
            }
        });
    }

    /**
     * Keeps only the non-deleted details, copies the select flag from the matching entry in the
     * list cached under "SHARE_KEY_SERVICE_DETAIL_EXIST_LIST", and saves that filtered list back
     * under the same key. The failure branches save the whole unfiltered list instead. Every
     * branch then passes the full, unfiltered list to getServiceDetail.
     */
    private void setAddBookServiceDetails(final EApplication application, final List<ServiceDetail> serviceDetails, final RequestCallback callBack) {
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_SERVICE_DETAIL_EXIST_LIST", new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                List<ServiceDetail> addBookServiceDetailList = new ArrayList<ServiceDetail>();
                List<ServiceDetail> localExistServiceDetailList = (List<ServiceDetail>)returnObj;
                for (ServiceDetail serviceDetail : serviceDetails) {
                    if (!serviceDetail.isDeleted()) {
                        addBookServiceDetailList.add(serviceDetail);
                    }
                }
                for (ServiceDetail addBookServiceDetail : addBookServiceDetailList) {
                    // Matching relies on ServiceDetail equality, so a detail counts as existing if
                    // an equal entry was cached, even when it is a different object.
                    int index = localExistServiceDetailList.indexOf(addBookServiceDetail);
                    if (index != -1) {
                        ServiceDetail existServiceDetail = localExistServiceDetailList.get(index);
                        addBookServiceDetail.setSelect(existServiceDetail.isSelect());
                    }
                }
                SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL_EXIST_LIST", (Serializable)addBookServiceDetailList);
                getServiceDetail(application, serviceDetails, callBack);
            }

            @Override
            public void failed(Object errorInfo) {
                SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL_EXIST_LIST", (Serializable)serviceDetails);
                getServiceDetail(application, serviceDetails, callBack);
            }

            @Override
            public void failed(int errorNo, Object failed) {
                SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL_EXIST_LIST", (Serializable)serviceDetails);
                getServiceDetail(application, serviceDetails, callBack);
            }
        });
    }

    /**
     * Picks the current service detail and, in every branch, ends by reporting the list, not the
     * chosen detail, through callBack.success. Failures of the cache read therefore never reach
     * the caller as failures.
     */
    private void getServiceDetail(final EApplication application, final List<ServiceDetail> serviceDetails, final RequestCallback callBack) {
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_SERVICE_DETAIL", new RequestCallback() {
            @Override
            public void success(Object returnObj) {

                // An empty or null list clears the current detail both on the application and in
                // the cache, and the caller receives that same empty or null list.
                if (serviceDetails == null || serviceDetails.isEmpty()) {
                    application.setServiceDetail(null);
                    SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL", null);
                    callBack.success(serviceDetails);
                    return;
                }

                // Looks up the cached detail in the fresh list by equality. For example, with the
                // list [A deleted, B, C] and a cached D that equals none of them, the index is -1
                // and B becomes current; if every entry is deleted, null is stored.
                int index = serviceDetails.indexOf(returnObj);
                if (index == -1) {
                    // cached service not in the list: fall back to the first non-deleted one, or none
                    ServiceDetail selected = null;
                    for (ServiceDetail item : serviceDetails) {
                        if (!item.isDeleted()) {
                            selected = item;
                            break;
                        }
                    }
                    application.setServiceDetail(selected);
                    SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL", selected);
                } else {
                    // Takes the list's own element rather than the cached copy, so the application
                    // holds the object with the merged flags, the same instance that sits in the
                    // stored list.
                    ServiceDetail serviceDetail = serviceDetails.get(index);
                    application.setServiceDetail(serviceDetail);
                    SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL", serviceDetail);
                }
                callBack.success(serviceDetails);
            }

            // On this failure the current detail is left as it was; the list is simply reported
            // back.
            @Override
            public void failed(Object errorInfo) {
                callBack.success(serviceDetails);
            }

            // Coded failure: a null list clears the current detail. Otherwise the first
            // non-deleted entry is chosen, the same fallback the success branch uses. An empty
            // list finds no entry and stores null.
            @Override
            public void failed(int errorNo, Object failed) {
                if (serviceDetails == null) {
                    application.setServiceDetail(null);
                    SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL", null);
                    callBack.success(serviceDetails);
                    return;
                }

                ServiceDetail selected = null;
                for (ServiceDetail serviceDetail : serviceDetails) {
                    if (!serviceDetail.isDeleted()) {
                        selected = serviceDetail;
                        break;
                    }
                }
                application.setServiceDetail(selected);
                SerializableCache.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL", selected);
                callBack.success(serviceDetails);
            }
        });
    }

    public void getSchoolInfo(final RequestCallback calllBack) {

        // Forwards the callback unchanged; any result type is set by MeRequest.
        MeRequest.getSchoolInfo(calllBack);
    }

    public void getUserInfoBase(String userId, final RequestCallback callBack) {

        // MeRequest.getUserInfoBase takes the callback first and the user id second, the reverse
        // of this method's parameter order.
        MeRequest.getUserInfoBase(callBack, userId);
    }

    public void getMyStudyRecord(int brandId, int isOnline, int page, int pageSize, final RequestCallback callBack) {

        // Paging values are passed through without checks; any range rules on page and pageSize
        // are applied by MeRequest or the server.
        MeRequest.getMyStudyRecord(brandId, isOnline, page, pageSize, callBack);
    }

    /**
     * Saves each response under a key that ends with doWorkId, so every work id gets its own
     * entry, before relaying the original object to callBack.
     */
    public void getListenWorkCorrect(final String doWorkId, final RequestCallback callBack) {
        MeRequest.getListenWorkCorrect(doWorkId,new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                // String.valueOf stores the text form of the response; a null response is saved as
                // the text "null".
                SerializableCache.getInstance().saveSerializable("SHARE_KEY_LISTEN_SPEAK_WORK_CORRECT_ANSWER"+doWorkId, String.valueOf(returnObj));
                callBack.success(returnObj);
            }

            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }

            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo,failed);
            }
        });
    }
    /**
     * Reads the local study records on BackgroundTaskRunner, passing 10 as the delay, rather than
     * calling the database directly here. A null callBack is allowed: the query still runs and its
     * result is dropped.
     */
    public void queryMyStudyRecord(int recordType, final RequestCallback callBack) {
        BackgroundTaskRunner.getInstance().runDelayed(new Runnable() {
            @Override
            public void run() {
                // recordType is captured from the enclosing method, so the query uses the value
                // the caller passed even though it runs later.
                ArrayList<Answer> answers = StudyRecordDB.queryAllWorkList(recordType);
                if (callBack != null) {
                    callBack.success(answers);
                }
            }
        }, 10);
    }

    public void getDoWorkReport(int brandId, String moduleIds, final RequestCallback callBack) {
        // Module ids go through as a single string; any splitting or format rules belong to
        // MeRequest.
        MeRequest.getDoWorkReport(brandId, moduleIds, callBack);
    }

    public void updateUserInfo(String imgPath, final RequestCallback callBack) {

        // Only the image path is sent; the result reaches the caller through callBack.
        MeRequest.updateUserInfo(imgPath, callBack);
    }

    public void joinClassByApplyCode(int brandId, String applyCode, final RequestCallback callBack) {

        // Forwards unchanged; the same brand id and apply code are used by getClassInfoByApplyCode
        // further down.
        MeRequest.joinClassByApplyCode(brandId, applyCode, callBack);
    }

    /**
     * Passes the class list through ScoreFormatter.format before relaying it. Its return value is
     * ignored, so any formatting must change the list or its elements in place.
     */
    public void getClassList(int brandId, final RequestCallback callBack) {
        MeRequest.getClassList(brandId, new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                // Unchecked cast: a non-list result throws ClassCastException here instead of
                // reaching callBack.
                List<Clazz> list = (List<Clazz>)returnObj;
                ScoreFormatter.format(list);
                callBack.success(list);
            }

            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }

            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo, failed);
            }
        });
    }
    /**
     * Relays the class list as received, without the ScoreFormatter step that getClassList
     * applies.
     */
    public void getClassListByTeacherPhoneNum(int brandId, final String TeacherPhoneNum, final RequestCallback callBack) {
        MeRequest.getClassListByTeacherPhoneNum(brandId, TeacherPhoneNum, new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                List<Clazz> list = (List<Clazz>)returnObj;
                callBack.success(list);
            }

            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }

            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo, failed);
            }
        });
    }
    /**
     * Success and both kinds of failure are relayed unchanged to callBack.
     */
    public void joinClassById(int brandId, int role, long fromId, long toId, final RequestCallback callBack) {

        MeRequest.joinClassById(brandId, role, fromId, toId, new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                callBack.success(returnObj);
            }

            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }

            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo, failed);
            }
        });
    }

    /**
     * Casts the result to a raw List before relaying it; the element type depends on what
     * MeRequest returns for the given flag and role.
     */
    public void getClassMember(int brandId, long classId, int flag, int role, final RequestCallback callBack) {

        MeRequest.getClassMembers(brandId, classId, flag, role, new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                List list = (List)returnObj;
                callBack.success(list);
            }

            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }

            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo, failed);
            }
        });
    }

    /**
     * The cast to Clazz fails with ClassCastException if MeRequest returns any other type, and
     * callBack is then never called.
     */
    public void getClassDetail(int brandId, long classId, final RequestCallback callBack) {

        MeRequest.getClassDetail(brandId, classId, new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                Clazz clazz = (Clazz)returnObj;
                callBack.success(clazz);
            }

            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }

            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo, failed);
            }
        });
    }
    /**
     * Relays all three outcomes unchanged; the user id, business id, mobile number and verify code
     * reach MeRequest in the order given.
     */
    public void BindPhone(String userId,String businessId,String mobile,String verifyCode,final RequestCallback callBack) {
        MeRequest.BindPhone(userId,businessId,mobile,verifyCode,new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                callBack.success(returnObj);
            }
            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }
            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo, failed);
            }
        });
    }
    /**
     * Both password fields are sent to MeRequest; any check that they match happens there or on
     * the server.
     */
    public void reSetPSW(String userId,String businessId,String mobile,String verifyCode,String password,String confirmPassword,final RequestCallback callBack) {
        MeRequest.reSetPSW(userId,businessId,mobile,verifyCode,password,confirmPassword,new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                callBack.success(returnObj);
            }
            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }
            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo, failed);
            }
        });
    }
    /**
     * Forwards to MeRequest and reports its outcome unchanged.
     */
    public void ValidSmsVerityCode(String userId,String businessId,String mobile,String verifyCode,final RequestCallback callBack) {
        MeRequest.ValidSmsVerityCode( userId,businessId,mobile,verifyCode,new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                callBack.success(returnObj);
            }
            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }
            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo, failed);
            }
        });
    }
    /**
     * Forwards the brand id and new number, then relays the outcome unchanged.
     */
    public void ModifyPhone(int brandId,String mobileNumber,final RequestCallback callBack) {
        MeRequest.ModifyPhone( brandId,mobileNumber,new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                callBack.success(returnObj);
            }
            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }
            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo, failed);
            }
        });
    }
    /**
     * Only the business id, mobile number and template id are passed on to MeRequest.
     */
    public void getSmsVerityCode(String userId,String businessId,String mobile,String templateId,final RequestCallback callBack){
        MeRequest.getSmsVerityCode(businessId,mobile,templateId,new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                callBack.success(returnObj);
            }
            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }
            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo, failed);
            }
        });
    }

    public void getClassInfoByApplyCode(int brandId, String applyCode, final RequestCallback callBack) {

        // Forwards unchanged; unlike joinClassByApplyCode, this call only returns the class
        // information.
        MeRequest.getClassInfoByApplyCode(brandId, applyCode, callBack);
    }

    public void getMyWrongQuestion(String doWorkId, final RequestCallback callBack) {

        // Forwards the work id and callback straight to MeRequest.
        MeRequest.getMyWrongQuestion(doWorkId, callBack);
    }

    public void verifyPossword(String password, final RequestCallback callBack) {

        // The password goes straight to MeRequest; the check result comes back through callBack.
        MeRequest.verifyPossword(password, callBack);
    }

    public void modifyPossword(String oldPassword, String password, final RequestCallback callBack) {

        // Both the old and the new password go to MeRequest in a single call.
        MeRequest.modifyPossword(oldPassword, password, callBack);
    }

    public void getServices(int brandId, int serviceId, final RequestCallback callBack) {
        // The result reaches the caller directly through callBack.
        MeRequest.getServices(brandId, serviceId, callBack);
    }

    public void getServicePirce(int sTypeId, int versionType, RequestCallback callBack) {
        // Pass-through; the price result is delivered only through callBack.
        MeRequest.getServicePirce(sTypeId, versionType, callBack);
    }
    /**
     * Clears the shared reference so the next getInstance builds a new instance. Objects already
     * holding the old instance keep working, because it keeps no state of its own.
     */
    public void release() {
        instance = null;
    }

    public void addFeedbackLog(int brandId, String appVersion, String phoneVersion, String osVersion, String netWorkType, int errorType, String logDesc, String remark, final RequestCallback callBack) {
        // The device and app details are forwarded as given; nothing here fills them in.
        MeRequest.addFeedbackLog(brandId, appVersion, phoneVersion, osVersion, netWorkType, errorType, logDesc, remark, callBack);
    }

    /**
     * Sends the target user and the work ids string to MeRequest, then relays each outcome
     * unchanged to callBack.
     */
    public void toRefPlayState(int toUserId, String doWorkIds, final RequestCallback callBack){
        MeRequest.toRefPlayState(toUserId, doWorkIds, new RequestCallback() {
            @Override
            public void success(Object returnObj) {
                callBack.success(returnObj);
            }

            @Override
            public void failed(Object errorInfo) {
                callBack.failed(errorInfo);
            }

            @Override
            public void failed(int errorNo, Object failed) {
                callBack.failed(errorNo, failed);
            }
        });
    }
}

/*
 * Builds and queues the app's HTTP calls for e-papers: listings and search, catalogues, work
 * lists, hot-update packages, chapter plans, bookshelf subscriptions, work submission, answer
 * lookup and access checks. Each static method puts its inputs into a string map, wraps that map
 * in an HttpRequest (or a ByteBodyRequest for POST bodies), attaches listeners that forward every
 * outcome to the caller's RequestCallback, sets the type the reply should be parsed into, and
 * hands the request to AppContextInitializer. The class has no fields, so calls share no state and
 * may come in any order. Results never come back as return values, only later through the
 * callback.
 */
package com.caldario.epaper.modules.epaper.answer;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.epaper.bean.CatelogBean;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.TempWorkAnswers;
import com.caldario.epaper.modules.epaper.bean.UserEpage;
import com.caldario.epaper.modules.epaper.bean.VideoExplainWorkAnswers;
import com.caldario.epaper.modules.epaper.bean.ZipPackageInfo;
import com.caldario.epaper.modules.evaluate.bean.SubmitResult;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.bean.MyWork;
import com.caldario.epaper.modules.me.bean.PlanBean;
import com.caldario.epaper.modules.onlineanswer.OnlineAnswerSubMitResultBean;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.util.ErrorReporter;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.AppContextInitializer;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A caller's RequestCallback can be told of failure in three ways: a network-level VolleyError
 * goes to failed(error), an error reported through ResponseCallback.error goes to failed(code,
 * errorMsg), and a parsed reply that fails the success test goes to failed(caldarioCode,
 * caldarioMessage). Callers must handle both failed overloads.
 */
public class EpaperRequests {
    /**
     * Numeric arguments become strings by concatenating with an empty string, so pageIndex 3 is
     * sent as "3" and schoolId 1024L as "1024". The reply is parsed as a page of EpaperInfo items.
     */
    public static void getEpaperInfoPage(long schoolId, long serviceId,
                                         int pageIndex, int pageSize, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Every request names EpaperUrls by its class name and one of its action constants. These
        // two keys travel in the same map as the query parameters, and HttpRequest reads them from
        // there.
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.SERVICE_PRODUCTS_BY_ID);
        params.put("schoolId", schoolId + "");
        params.put("serviceId", serviceId + "");
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize + "");
        // This listener covers failures below the reply level, such as a timeout or no connection.
        // In that case no ret or caldarioCode exists to check.
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                // A reply counts as success only when both ret and caldarioCode are 0.
                // Any other pair goes to failed(code, message) even though the HTTP call itself
                // succeeded. Every method below repeats this check, so a change to the success
                // rule has to be made in each one.
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    // The caller gets caldarioCode, not ret. So a reply with ret 1 and
                    // caldarioCode 0 reaches failed(0, caldarioMessage), with a code of zero even
                    // though it failed.
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The anonymous TypeToken subclass keeps the generic argument at runtime. Passing
        // BasePaging.class alone would lose the EpaperInfo element type to erasure, and the items
        // would not be parsed as EpaperInfo.
        request.setResponseType(new TypeToken<BasePaging<EpaperInfo>>() {}.getType());
        // The request is queued with no tag, and the method returns at once. The callback runs
        // once the reply or error arrives.
        AppContextInitializer.getInstance().addRequest(request);
    }

    public static void getUserEpage(int brandId, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.SELECT_EPAGE_USER_BOOKCASE);
        params.put("brandId", brandId + "");
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        // UserEpage is not generic, so setResponseClazz with a plain class is enough here. Compare
        // setResponseType in the paging methods.
        request.setResponseClazz(UserEpage.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    //按关键字搜索试卷
    public static void searchEpapers(int brandId, String ids, int pIndex, int psize, String keyWords, final RequestCallback callback) {
        // Sends the brand, page index, page size and encoded keywords to the same action that
        // getEpapersByIds uses. That method sends sIds in place of keyWords.
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.EPAGE_PRODUCTS_BY_SERVICE_IDS_NEW);
        params.put("brandId", brandId + "");
        params.put("pIndex", pIndex + "");
        params.put("psize", psize + "");
        try {
            // The keywords are URL-encoded as UTF-8 before they go into the map. For example "unit
            // 3" becomes "unit+3", and each non-ASCII character becomes %XX escapes. A null
            // keyWords makes URLEncoder.encode throw NullPointerException before any request is
            // built, so callers must pass a string, even an empty one.
            params.put("keyWords", URLEncoder.encode(keyWords, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            // If the charset were rejected, keyWords would be left out and the search would still
            // be sent with only brand and paging. Every Java platform must support UTF-8, so this
            // branch is not expected to run.
            e1.printStackTrace();
        }
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseType(new TypeToken<BasePaging<EpaperInfo>>() {}.getType());
        AppContextInitializer.getInstance().addRequest(request);
    }

    public static void getEpapersByIds(int brandId, String ids, int pIndex, int psize, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.EPAGE_PRODUCTS_BY_SERVICE_IDS_NEW);
        params.put("brandId", brandId + "");
        // ids goes into sIds exactly as given, with no URL encoding, unlike keyWords in
        // searchEpapers. Any list separator format is the caller's job.
        params.put("sIds", ids);
        params.put("pIndex", pIndex + "");
        params.put("psize", psize + "");
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseType(new TypeToken<BasePaging<EpaperInfo>>() {}.getType());
        AppContextInitializer.getInstance().addRequest(request);
    }

    //获取电子纸目录
    public static void getCatelog(String packageId, String cId, Object tag, final RequestCallback callback) {
        // packageId and cId go in as given, so a null argument stays a null map value rather than
        // the text "null". Compare getPackageItemIds, which concatenates.
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.PACKAGE_CATALOGUES);
        params.put("packageId", packageId);
        params.put("cId", cId);
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseClazz(CatelogBean.class);
        // This is one of only two methods that pass a tag to addRequest alongside the request. The
        // other is submitOnlineAnswers, which tags its submissions.
        AppContextInitializer.getInstance().addRequest(request, tag);
    }

    //获取可切换的试卷列表
    public static void getPackageItemIds(int brandId, int serviceId, String packageId, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.PACKAGE_CATALOGUES_PACKAGE);
        params.put("brandId", brandId + "");
        params.put("serviceId", serviceId + "");
        // Concatenation turns a null packageId into the four-letter string "null", so the server
        // receives that text rather than a missing parameter.
        params.put("packageId", packageId + "");
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as a plain list of strings. The TypeToken is needed to keep the
        // String element type.
        request.setResponseType(new TypeToken<List<String>>() {}.getType());
        AppContextInitializer.getInstance().addRequest(request);
    }

    //(我的作业)分页获取作业列表
    public static void getMyWorks(int brandId, int page, int pageSize, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.USER_WORKS);
        params.put("brandId", brandId + "");
        params.put("page", page + "");
        // The paging keys here are "page" and "pageSize", unlike "pageIndex" in getEpaperInfoPage
        // and "pIndex"/"psize" in the search methods. Each action expects its own names.
        params.put("pageSize", pageSize + "");
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseType(new TypeToken<BasePaging<MyWork>>() {}.getType());
        AppContextInitializer.getInstance().addRequest(request);
    }

    //获取热更Json数据
    public static void getZipPackages(String version, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.THEME_LIST);
        // version is sent unchanged. The reply is parsed as a list of ZipPackageInfo entries.
        params.put("version", version);
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseType(new TypeToken<List<ZipPackageInfo>>() {}.getType());
        AppContextInitializer.getInstance().addRequest(request);
    }

    //家长端获取章节计划列表
    public static void getUserPlan(int brandId, long userId, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.RECEIVE_BOOK_CHAPTERS);
        params.put("brandId", brandId + "");
        // userId is a long, so large ids keep all their digits when turned into text. For example
        // 9000000000L is sent as "9000000000".
        params.put("userId", userId + "");
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseClazz(PlanBean.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    public static void getWorkCounts(String workIds, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.SET_READ);
        // workIds is sent under the SET_READ action, and the reply is parsed as a single Integer.
        // A null workIds is sent as the text "null" because of the concatenation.
        params.put("workIds", workIds + "");
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseClazz(Integer.class);
        AppContextInitializer.getInstance().addRequest(request);
    }


    public static void getEpaperQRInfo(String packageId, String cId,
                                       final RequestCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.CATALOGUE_INFO);
        params.put("packageId", packageId);
        params.put("cId", cId);
        HttpRequest request = new HttpRequest(params
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike most methods here, every path of this request checks the callback for
                // null. A caller may pass null to send the request and ignore the outcome.
                if (callback != null) {
                    callback.failed(error);
                }
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                if (callback != null) {
                    callback.failed(code, errorMsg);
                }
            }

            @Override
            public void success(Object data, int ret, int caldarioCode,
                                String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    if (callback != null) {
                        callback.success(data);
                    }
                } else {
                    if (callback != null) {
                        callback.failed(caldarioCode, caldarioMessage);
                    }
                }
            }
        });
        request.setResponseDataType(2);
        // The reply is parsed as one EpaperQRInfo object for the given package and catalogue id.
        request.setResponseClazz(EpaperQRInfo.class);
        AppContextInitializer.getInstance().addRequest(request);
    }


    public static void submitOnlineAnswers(String json, int type, final String tag, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        // The whole JSON body is logged through ErrorReporter under the caller's tag before the
        // request is built. That way the submitted content is recorded even if sending later
        // fails.
        ErrorReporter.getInstance().log(1, "提交答案阶段四  请求提交作业接口 :  " + json, tag);
        // Types 123 and 124 both route to the alias submit action, and every other value uses
        // SUBMIT_WORK. For example, type 123 gives SUBMIT_WORK_ALIAS and type 125 gives
        // SUBMIT_WORK. submitWork applies the same rule.
        if (type == 123 || type == 124) {
            params.put("REQUEST_ACTION", EpaperUrls.SUBMIT_WORK_ALIAS);
        } else {
            params.put("REQUEST_ACTION", EpaperUrls.SUBMIT_WORK);
        }
        // A POST is used here with a raw body instead of form parameters. The map carries only the
        // module and action keys, and the anonymous subclass below supplies the JSON as the body.
        ByteBodyRequest byteRequest = new ByteBodyRequest(
                Request.Method.POST, params,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On this network-error path, and in error(), the callback is called
                        // without the null check that success() applies. So a null callback is
                        // tolerated only when the reply arrives and parses.
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    if (callback != null) {
                        callback.success(data);
                    }
                } else {
                    if (callback != null) {
                        callback.failed(caldarioCode, caldarioMessage);
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                // Volley calls getBody when it sends the request, not now, so json is read at send
                // time. String.getBytes with no argument uses the platform default charset, which
                // is UTF-8 on Android. A null json throws at that point.
                return json.getBytes();
            }
        };
        byteRequest.setResponseDataType(2);
        byteRequest.setResponseClazz(OnlineAnswerSubMitResultBean.class);
        // Concatenating with an empty string turns a null tag into the text "null", so untagged
        // submissions all share that one tag value. A tag like "42" is passed through as "42".
        AppContextInitializer.getInstance().addRequest(byteRequest,  tag+"");
        // This debug line runs right after the request is queued, not when it finishes. It only
        // shows that the submission was handed over.
        Log.d("retryscore2","#####  "+"BaseRequestUtil.getInstance().add"+"#####"+tag);
    }

    public static void submitWork(String json, int type, final String tag, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());

        // The JSON body is written to Logcat only, not to ErrorReporter as in submitOnlineAnswers,
        // and no tag is taken for it.
        Log.d("retryscore2","######json########"+json);
        if (type == 123 || type == 124) {
            params.put("REQUEST_ACTION", EpaperUrls.SUBMIT_WORK_ALIAS);
        } else {
            params.put("REQUEST_ACTION", EpaperUrls.SUBMIT_WORK);
        }
        ByteBodyRequest byteRequest = new ByteBodyRequest(
                Request.Method.POST, params,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    if (callback != null) {
                        callback.success(data);
                    }
                } else {
                    if (callback != null) {
                        callback.failed(caldarioCode, caldarioMessage);
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                return json.getBytes();
            }
        };
        byteRequest.setResponseDataType(2);
        // The action choice and body handling match submitOnlineAnswers, but the reply is parsed
        // as SubmitResult instead of OnlineAnswerSubMitResultBean.
        byteRequest.setResponseClazz(SubmitResult.class);
        // No tag is given, unlike submitOnlineAnswers, so this submission is queued like the plain
        // GET-style requests.
        AppContextInitializer.getInstance().addRequest(byteRequest);
    }


    public static void getDoWorkContent(String doWorkId, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.COVER_UNIT_TEST_STATUS);
        params.put("doWorkId", doWorkId);

        // The empty braces after the constructor make an anonymous subclass that overrides
        // nothing. The request behaves like a plain HttpRequest.
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        }) {
        };
        request.setResponseDataType(2);
        // The reply data is parsed as a String, so the caller gets the raw text and must decode
        // any structure inside it.
        request.setResponseClazz(String.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 查询产品订阅情况
     *
     * @param brandId
     * @param productId   产品id
     * @param serviceId   serviceId
     * @param callback
     */

    public static void queryProductService(int brandId, String productId, int serviceId, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.EPAGE_PRODUCTS_BY_SERVICE_IDS);
        params.put("brandId", brandId + "");
        params.put("productId", productId);
        params.put("serviceId", serviceId + "");

        // No response class or type is set for this request, so the form of data passed to success
        // is left to HttpRequest's default handling.
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int caldarioCurrentTime, int caldarioCode, String caldarioMessage) {
                // The second argument is named differently here but sits in the same position as
                // ret elsewhere. It is tested the same way: both it and caldarioCode must be 0.
                if (caldarioCurrentTime == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 订阅提交
     *
     * @param brandId
     * @param productId   产品id
     * @param serviceId   serviceId
     * @param callback
     */

    public static void orderProductService(int brandId, String productId, int serviceId, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        // This sends the same brand, product and service parameters as queryProductService, under
        // the action that writes to the bookshelf. Like the query, it sets no response type.
        params.put("REQUEST_ACTION", EpaperUrls.SET_EPAGE_USER_BOOKCASE);
        params.put("brandId", brandId + "");
        params.put("productId", productId);
        params.put("serviceId", serviceId + "");

        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });

        request.setResponseDataType(2);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 课本移除书架
     *
     * @param brandId
     * @param productId   产品id
     * @param serviceId   serviceId
     * @param callback
     */
    public static void removeProductService(int brandId, String productId, int serviceId, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        // This uses the same parameter set as orderProductService under the delete action. The two
        // calls differ only in REQUEST_ACTION.
        params.put("REQUEST_ACTION", EpaperUrls.DEL_EPAGE_USER_BOOKCASE);
        params.put("brandId", brandId + "");
        params.put("productId", productId);
        params.put("serviceId", serviceId + "");

        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });

        request.setResponseDataType(2);
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 换答案
     *
     * @param doWorkId 作业doworkid
     * @param callback
     */
    public static void getWorkAnswers(String doWorkId, final int type, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.WORK_ANSWERS);
        // doWorkId is concatenated, so null becomes the text "null". type is never sent to the
        // server; it only chooses how the reply is parsed.
        params.put("doWorkId", doWorkId + "");
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int caldarioCode, String caldarioMessage) {
                if (ret == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        // Only type 1 parses the reply as TempWorkAnswers. Any other value, such as 0 or 2, parses
        // it as VideoExplainWorkAnswers. The callback's data then holds a list of whichever class
        // was chosen.
        if (type == 1) {
            request.setResponseType(new TypeToken<List<TempWorkAnswers>>() {}.getType());
        } else {
            request.setResponseType(new TypeToken<List<VideoExplainWorkAnswers>>() {}.getType());
        }
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * 条件判断
     *
     * @param brandId
     * @param serviceTypeId
     * @param goodsId
     * @param letv
     * @param callback      成功失败调起的回调函数
     */
    public static void checkValidity(String brandId, String serviceTypeId, String goodsId, String quesId, String letv, final RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.CHECK_VALID);
        // brandId is always sent, and a null brandId becomes the text "null". The remaining four
        // inputs are optional and added only when present.
        params.put("brandId", brandId + "");
        // TextUtils.isEmpty is true for both null and "", so either leaves the key out of the map
        // entirely. For example, goodsId "" and quesId "7" send quesId=7 and no goodsId key.
        if(!TextUtils.isEmpty(serviceTypeId)) {
            params.put("serviceTypeId", serviceTypeId + "");
        }
        if(!TextUtils.isEmpty(goodsId)) {
            params.put("goodsId", goodsId + "");
        }
        if(!TextUtils.isEmpty(quesId)) {
            params.put("quesId", quesId + "");
        }
        if(!TextUtils.isEmpty(letv)) {
            params.put("letv", letv + "");
        }

        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
                // The caller's handler runs first, and then ResponseCallback's own error handling
                // runs as well. This is the only listener here that calls super. Dropping the call
                // would skip that default behaviour for this check.
                super.error(code, errorMsg);
            }

            @Override
            public void success(Object data, int caldarioCurrentTime, int caldarioCode, String caldarioMessage) {
                // The success test is the same pair of zeros as elsewhere, so a nonzero
                // caldarioCode reaches failed with the server's message.
                if (caldarioCurrentTime == 0 && caldarioCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(caldarioCode, caldarioMessage);
                }
            }
        });
        request.setResponseDataType(2);
        // CheckValidBean is not generic, so this TypeToken yields the same Type that
        // setResponseClazz(CheckValidBean.class) would.
        request.setResponseType(new TypeToken<CheckValidBean>() {}.getType());
        AppContextInitializer.getInstance().addRequest(request);
    }

    /**
     * Same check as {@link #checkValidity}, under the name the video pages use.
     */
    public static void checkVideoValid(String brandId, String serviceTypeId, String goodsId, String quesId, String letv, final RequestCallback callback) {
        // All arguments pass through unchanged, so any change to checkValidity's parameters or
        // success rule applies to video pages too.
        checkValidity(brandId, serviceTypeId, goodsId, quesId, letv, callback);
    }
}

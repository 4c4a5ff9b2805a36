/*
 * Bridges a Cordova web page to the native app. execute matches the action name and then does one
 * of three things: it answers the page at once, it starts a network request whose callback answers
 * later, or it wraps the arguments in a SubmitEvent and posts it on the default EventBus for a
 * subscriber to handle. Most events carry the Cordova callback id so the receiver can reply to
 * that page call. Delegated HTTP calls go through HtmlRequest, which may sign the address with
 * buildUrl. On an expired-token or login-elsewhere errcode, HtmlRequest calls forceBackToAlert
 * instead of answering the page.
 */
package com.caldario.epaper.modules.cordva;

import android.app.Activity;
import android.content.DialogInterface;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.bean.ErrorBook;
import com.caldario.epaper.modules.cordva.dao.CordvaDao;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.LogoutHelper;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpHelper;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.utils.UpgradeUrls;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlugin extends CordovaPlugin
{

	/**
	 * Overwritten by every execute call, so callbackContext(String) replies to the most recent
	 * page call, whichever event it is answering.
	 */
	private CallbackContext callbackContext = null;
	/**
	 * Value of the "source" argument for which GetUserInfo, reformQuestion and getDoWorkInfo hand
	 * the call to an event. For GetUserInfo any other source is answered here; the other two
	 * ignore it and send no answer.
	 */
	public static final int SOURCE_TYPE_LSW = 3;

	/**
	 * Known actions return true even when nothing is sent back yet, so Cordova does not report
	 * them as invalid. Only an unknown name reaches the final return false.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException
	{
		this.callbackContext = callbackContext;
		String callbacId = callbackContext.getCallbackId();

		String argsJson = null;
		if (action.equals("AddErrorBook"))
		{
			argsJson = args.getString(0);
			// The two middle constructor arguments are null and the callback id comes last.
			// Nothing answers the page here; that is left to the event's receiver.
			SubmitEvent event = new SubmitEvent(argsJson, "AddErrorBook", null, null, callbacId);
			EventBus.getDefault().post(event);
			return true;
		}
		else if (action.equals("SelectErrorBook"))
		{
			argsJson = args.getString(0);
			JSONObject obj = new JSONObject(argsJson);
			// Without both paging keys no request is made and the page never gets an answer. The
			// numbers are passed on as text, with brand id from EApplication.loadState and mobile
			// type fixed at "1". For example, pageIndex 2 and pageSize 20 become "2" and "20".
			if (obj.has("pageIndex") && obj.has("pageSize"))
			{
				long pageIndex = obj.getLong("pageIndex");
				long pageSize = obj.getLong("pageSize");
				selectErrorBook("" + EApplication.loadState, "" + pageIndex, "" + pageSize, "1", callbackContext);
			}
			return true;
		}
		else if (action.equals("DelectErrorBook"))
		{
			argsJson = args.getString(0);
			JSONObject obj = new JSONObject(argsJson);
			String versionId = obj.getString("versionId");
			// Online, delectErrorBook answers later with 1 or 2. Offline, no request is sent: the
			// page gets 0 at once and a network-error toast is shown.
			if (NetworkUtils.isOnline())
			{
				delectErrorBook("" + EApplication.loadState, versionId, callbackContext);
			}
			else
			{
				callbackContext.success(0);
				CWToast.makeText(
						cordova.getActivity(),
						R.string.pull_to_refresh_network_error,
						1, true).setToastType(1).show();
			}
			return true;
		}
		else if (action.equals("OpenVideo"))
		{
			openViedo(args, callbackContext);
			return true;
		}
		else if (action.equals("Submit"))
		{
			String parameter = null;
			String data = null;
			// With a null third argument, the second argument is the parameter and data defaults
			// to "-1". Otherwise argument 1 is the data and argument 2 the parameter.
			if (args.isNull(2))
			{
				parameter = args.getString(1);
				data = "-1";
			}
			else
			{
				data = args.getString(1);
				parameter = args.getString(2);
			}

			argsJson = args.getString(0);
			SubmitEvent event = new SubmitEvent(argsJson, "Submit", parameter, data);
			EventBus.getDefault().post(event);
			// The page gets 1 as soon as the event is posted, before any receiver has handled it.
			callbackContext.success(1);
			return true;
		}
		else if ("closeWin".equals(action))
		{
			// Accepted so Cordova does not call it invalid, but nothing happens and no answer is
			// sent.
			return true;
		}
		else if (action.equals("SetTitle"))
		{
			argsJson = args.getString(0);
			if (argsJson != null)
			{
				// The event carries no callback id, and the page is not answered here.
				SubmitEvent event = new SubmitEvent(argsJson, "SetTitle");
				EventBus.getDefault().post(event);
			}

			return true;
		}
		else if (action.equals("CallToPay"))
		{
			argsJson = args.getString(0);
			if (args != null)
			{

				SubmitEvent event = new SubmitEvent(argsJson, "CallToPay");
				EventBus.getDefault().post(event);
			}
			return true;
		}
		else if (action.equals("GetUserInfo"))
		{
			argsJson = args.getString(0);
			JSONObject obj = new JSONObject(argsJson);
			if (obj.has("source"))
			{
				// For the listed source the event carries the callback id for a later reply. For
				// any other source the reply is built here as a JSON string from the current
				// verify info and the brand id.
				if (obj.getInt("source") == SOURCE_TYPE_LSW)
				{
					SubmitEvent event = new SubmitEvent(argsJson, "GetUserInfo", callbackContext.getCallbackId());
					EventBus.getDefault().post(event);
				}
				else
				{
					BaseRequest.VerifyInfo verifyInfo = BaseRequest.getVerifyInfo();
					JSONObject paramObj = new JSONObject();
					paramObj.put("clientId", verifyInfo.getClientId());
					paramObj.put("accessToken", verifyInfo.getAccessToken());
					paramObj.put("openid", verifyInfo.getOpenId());
					paramObj.put("oauth_version", verifyInfo.getOauthVersion());
					paramObj.put("scope", verifyInfo.getScope());
					paramObj.put("clientip", verifyInfo.getClientIp());
					paramObj.put("termtype", verifyInfo.getTermType());
					// The same EApplication.loadState value that the error book calls send as
					// brand id.
					paramObj.put("brandId", EApplication.loadState);
					UserInfoBase userInfo = EApplication.getInstance().getUserInfo();
					// userId is left out of the reply when no user info is loaded.
					if (userInfo != null)
					{
						paramObj.put("userId", userInfo.getUserId());
					}
					callbackContext.success(paramObj.toString());
				}

			}
			return true;
		}
		else if (action.equals("GetJsonData"))
		{
			argsJson = args.getString(0);
			if (args != null)
			{

				SubmitEvent event = new SubmitEvent(argsJson, "GetJsonData", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
			}
			return true;
		}
		else if (action.equals("IsCanOpenVideo"))
		{
			argsJson = args.getString(0);
			if (args != null)
			{

				SubmitEvent event = new SubmitEvent(argsJson, "IsCanOpenVideo", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
			}
			return true;
		}
		else if (action.equals("GetVideoList"))
		{
			argsJson = args.getString(0);
			if (args != null)
			{

				SubmitEvent event = new SubmitEvent(argsJson, "GetVideoList", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
			}
			return true;
		}
		else if (action.equals("OpenVideos"))
		{
			argsJson = args.getString(0);
			if (args != null)
			{

				SubmitEvent event = new SubmitEvent(argsJson, "OpenVideos", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
			}
			return true;
		}
		else if (action.equals("GetVideoRequestParams"))
		{
			argsJson = args.getString(0);
			if (args != null)
			{

				SubmitEvent event = new SubmitEvent(argsJson, "GetVideoRequestParams",
						callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
			}
			return true;
		}
		else if (action.equals("SendDelegateRequest"))
		{
			argsJson = args.getString(0);
			if (argsJson != null)
			{
				// Answered asynchronously by HtmlRequest. The page gets no answer at all when the
				// request lacks a url or a GET/POST type.
				HtmlRequest(argsJson, callbackContext);

			}
			return true;
		}
		else if (action.equals("GetNetState"))
		{
			argsJson = args.getString(0);
			// Only online state is checked: the page gets 1 or 0.
			getNetState(argsJson, callbackContext);
			return true;
		}
		else if (action.equals("GetWorkStatus"))
		{
			argsJson = args.getString(0);
			SubmitEvent event = new SubmitEvent(argsJson, "GetWorkStatus", callbackContext.getCallbackId());
			EventBus.getDefault().post(event);
			return true;
		}
		else
		{

			// Each action below posts the arguments together with the callback id. The exceptions
			// are reformQuestion and getDoWorkInfo, which post only for the listed source.
			if (action.equals("JumpToOldListen_Speak"))
			{
				argsJson = args.getString(0);
				SubmitEvent event = new SubmitEvent(argsJson, "JumpToOldListen_Speak",
						callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
				return true;
			}
			else if (action.equals("JumpToOldRead"))
			{
				argsJson = args.getString(0);
				SubmitEvent event = new SubmitEvent(argsJson, "JumpToOldRead", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
				return true;
			}
			else if ("GetComments".equals(action))
			{
				argsJson = args.getString(0);
				SubmitEvent event = new SubmitEvent(argsJson, "GetComments", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
				return true;
			}
			else if ("reformQuestion".equals(action))
			{
				argsJson = args.getString(0);
				JSONObject obj = new JSONObject(argsJson);
				if (obj.has("source"))
				{
					if (obj.getInt("source") == SOURCE_TYPE_LSW)
					{
						SubmitEvent event = new SubmitEvent(argsJson, "reformQuestion",
								callbackContext.getCallbackId());
						EventBus.getDefault().post(event);
					}
				}
				return true;
			}
			else if ("getDoWorkInfo".equals(action))
			{
				argsJson = args.getString(0);
				JSONObject obj = new JSONObject(argsJson);
				if (obj.has("source"))
				{
					if (obj.getInt("source") == SOURCE_TYPE_LSW)
					{
						SubmitEvent event = new SubmitEvent(argsJson, "getDoWorkInfo",
								callbackContext.getCallbackId());
						EventBus.getDefault().post(event);
					}
				}
				return true;
			}
			else if ("GetShareInfo".equals(action))
			{
				argsJson = args.getString(0);
				SubmitEvent event = new SubmitEvent(argsJson, "GetShareInfo", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
				return true;
			}

			else if ("GetOnlineExamination".equals(action))
			{
				argsJson = args.getString(0);
				SubmitEvent event = new SubmitEvent(argsJson, "GetOnlineExamination",
						callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
				return true;
			}
			else if ("GetOnlineAnswer".equals(action))
			{
				argsJson = args.getString(0);
				SubmitEvent event = new SubmitEvent(argsJson, "GetOnlineAnswer", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
				return true;
			}
			else if ("SetOnlineAnswer".equals(action))
			{
				argsJson = args.getString(0);
				SubmitEvent event = new SubmitEvent(argsJson, "SetOnlineAnswer", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
				return true;
			}
			else if ("SubmitOnlineAnswer".equals(action))
			{
				argsJson = args.getString(0);
				SubmitEvent event = new SubmitEvent(argsJson, "SubmitOnlineAnswer",
						callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
				return true;
			}
			else if ("ExitOnlineAnswer".equals(action))
			{
				argsJson = args.getString(0);
				SubmitEvent event = new SubmitEvent(argsJson, "ExitOnlineAnswer", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
				return true;
			}
			else if ("GetOnlineKey".equals(action))
			{
				argsJson = args.getString(0);
				SubmitEvent event = new SubmitEvent(argsJson, "GetOnlineKey", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
				return true;
			}
			else if ("TakePhoto".equals(action))
			{
				argsJson = args.getString(0);
				SubmitEvent event = new SubmitEvent(argsJson, "TakePhoto", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
				return true;
			}
			else if ("TakePhotoForPad".equals(action))
			{
				argsJson = args.getString(0);
				SubmitEvent event = new SubmitEvent(argsJson, "TakePhotoForPad", callbackContext.getCallbackId());
				EventBus.getDefault().post(event);
				return true;
			}
		}
		// Unknown action name, which Cordova reports back to the page as invalid.
		return false;
	}

	private void getNetState(String argsJson, CallbackContext callbackContext)
	{
		try
		{
			// Any exception here is caught and the page then gets no answer.
			if (NetworkUtils.isOnline())
			{
				callbackContext.success(1);
			}
			else
			{
				callbackContext.success(0);
			}
		}
		catch (Exception e)
		{
			e.getStackTrace();
		}
	}

	/**
	 * Reads url, optional auth, optional param and type from the JSON, then sends the request with
	 * a new AsyncHttpClient. auth 1 signs the address through buildUrl, auth 0 runs it through
	 * buildUrl unsigned, and any other value leaves it as given. Only "GET" and "POST" are sent.
	 * Another type, a missing url or a JSON error while reading leaves the page call unanswered.
	 */
	private void HtmlRequest(String argsJson, final CallbackContext callbackContext)
	{
		try
		{
			JSONObject requestObj = new JSONObject(argsJson);
			AsyncHttpClient client = new AsyncHttpClient();
			// 30 * 1000 ms, a 30 second timeout.
			client.setTimeout(30 * 1000);
			RequestParams params = new RequestParams();
			String url = null;

			if (requestObj.has("url"))
			{
				url = requestObj.getString("url");
			}
			if (url != null)
			{
				if (requestObj.has("auth"))
				{
					int auth = requestObj.getInt("auth");
					if (auth == 1)
					{
						url = buildUrl(true, url);
					}
					else if (auth == 0)
					{
						url = buildUrl(false, url);
					}
				}
				if (requestObj.has("param"))
				{
					JSONObject param = requestObj.getJSONObject("param");
					Iterator<String> keys = param.keys();

					String key = null;
					while (keys.hasNext())
					{
						key = keys.next();
						// getString turns numbers and booleans into text, so {"n":5} is sent as
						// n=5.
						params.put(key, param.getString(key));
					}
				}
				if (requestObj.has("type"))
				{
					String type = requestObj.getString("type");
					if ("GET".equals(type))
					{
						client.get(url, params, new JsonHttpResponseHandler()
						{
							// A body whose errcode means login elsewhere or token expired calls
							// forceBackToAlert, and the page is not answered. Any other body, with
							// or without errcode, is passed to the page unchanged.
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response)
							{
								if (response != null)
								{
									if (response.has("errcode"))
									{
										try
										{
											int errcode = response.getInt("errcode");
											if (errcode == AuthErrorCallback.ERROR_LOGIN_ELSEWHERE || errcode == AuthErrorCallback.ERROR_TOKEN_EXPIRED)
											{
												forceBackToAlert(errcode);
											}
											else
											{
												callbackContext.success(response);
											}
										}
										catch (Exception e)
										{
											e.getStackTrace();
										}
									}
									else
									{
										callbackContext.success(response);
									}
								}
								else
								{
									// A null JSON body still answers the page, with an empty
									// string.
									callbackContext.success("");
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable)
							{
								// An error page that is not JSON still answers the page, as an empty result.
								callbackContext.success("");
							}

							// JSON error bodies follow the same rules as successful ones. The page
							// therefore sees the server's error object through success, never
							// through a Cordova error.
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									JSONObject errorResponse)
							{
								if (errorResponse != null)
								{
									if (errorResponse.has("errcode"))
									{
										try
										{
											int errcode = errorResponse.getInt("errcode");
											if (errcode == AuthErrorCallback.ERROR_LOGIN_ELSEWHERE || errcode == AuthErrorCallback.ERROR_TOKEN_EXPIRED)
											{
												forceBackToAlert(errcode);
											}
											else
											{
												callbackContext.success(errorResponse);
											}
										}
										catch (Exception e)
										{
											e.getStackTrace();
										}
									}
									else
									{
										callbackContext.success(errorResponse);
									}
								}
								else
								{
									callbackContext.success("");
								}
							}
						});
					}
					else if ("POST".equals(type))
					{
						// Same handling as the GET branch; only the HTTP method differs.
						client.post(url, params, new JsonHttpResponseHandler()
						{
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response)
							{
								if (response != null)
								{
									if (response.has("errcode"))
									{
										try
										{
											int errcode = response.getInt("errcode");
											if (errcode == AuthErrorCallback.ERROR_LOGIN_ELSEWHERE || errcode == AuthErrorCallback.ERROR_TOKEN_EXPIRED)
											{
												forceBackToAlert(errcode);
											}
											else
											{
												callbackContext.success(response);
											}
										}
										catch (Exception e)
										{
											e.getStackTrace();
										}
									}
									else
									{
										callbackContext.success(response);
									}
								}
								else
								{
									callbackContext.success("");
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable)
							{
								// An error page that is not JSON still answers the page, as an empty result.
								callbackContext.success("");
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									JSONObject errorResponse)
							{
								if (errorResponse != null)
								{
									if (errorResponse.has("errcode"))
									{
										try
										{
											int errcode = errorResponse.getInt("errcode");
											if (errcode == AuthErrorCallback.ERROR_LOGIN_ELSEWHERE || errcode == AuthErrorCallback.ERROR_TOKEN_EXPIRED)
											{
												forceBackToAlert(errcode);
											}
											else
											{
												callbackContext.success(errorResponse);
											}
										}
										catch (Exception e)
										{
											e.getStackTrace();
										}
									}
									else
									{
										callbackContext.success(errorResponse);
									}
								}
								else
								{
									callbackContext.success("");
								}
							}
						});
					}
				}
			}

		}
		catch (Exception e)
		{
			e.getStackTrace();
		}

	}

	/**
	 * Posts an OpenVideo event with the callback id. Only the receiver can answer the page.
	 */
	private void openViedo(CordovaArgs args, CallbackContext callbackContext) throws JSONException
	{
		String argsJson;
		if (args != null)
		{
			argsJson = args.getString(0);
			SubmitEvent event = new SubmitEvent(argsJson, "OpenVideo", null, null, callbackContext.getCallbackId());
			EventBus.getDefault().post(event);
		}
	}

	/**
	 * Sends the entry through CordvaDao with a callback whose three handlers are empty, so the
	 * outcome reaches nobody.
	 */
	private void addErrorBook(String versionId, String versionType, String resourceId, String errorNumber,
			String brandId, String token, String url, String resourceTitle, String mobileType)
	{
		CordvaDao.getInstance().addErrorBook(versionId, versionType, resourceId, errorNumber, brandId, token, url,
				resourceTitle, mobileType, new RequestCallback()
				{

					@Override
					public void success(Object obj)
					{
					}

					@Override
					public void failed(int status, Object obj)
					{
					}

					@Override
					public void failed(Object obj)
					{
					}
				});

	}

	private void selectErrorBook(String brandId, String pageIndex, String size, String mobileType,
			final CallbackContext callbackContext)
	{
		// The ErrorBook is serialized with Gson and sent as a JSON string, while a null result
		// leaves the page unanswered. A failure with a status answers error(status), and one
		// without answers error("").
		CordvaDao.getInstance().selectErrorBook(brandId, pageIndex, size, mobileType, new RequestCallback()
		{

			@Override
			public void success(Object obj)
			{
				ErrorBook resList = (ErrorBook) obj;
				String json = new Gson().toJson(resList);
				if (resList != null && json != null)
				{
					callbackContext.success(json);
				}

			}

			@Override
			public void failed(int status, Object obj)
			{
				callbackContext.error(status);
			}

			@Override
			public void failed(Object obj)
			{
				callbackContext.error("");
			}
		});

	}

	private void delectErrorBook(String brandId, String versionId, final CallbackContext callbackContext)
	{
		// Every outcome goes through success: 1 when deleted, 2 on either failure. Together with
		// the offline 0 from execute, the page always gets a number.
		CordvaDao.getInstance().delectErrorBook(brandId, versionId, new RequestCallback()
		{

			@Override
			public void success(Object obj)
			{
				callbackContext.success(1);
			}

			@Override
			public void failed(int status, Object obj)
			{
				callbackContext.success(2);
			}

			@Override
			public void failed(Object obj)
			{
				callbackContext.success(2);
			}
		});
	}

	/**
	 * Replies on whichever CallbackContext the latest execute stored. Nothing matches it against
	 * the callback id an event carried.
	 */
	public void callbackContext(String content)
	{
		callbackContext.success(content);
	}

	/**
	 * 构建请求URL，如果需要认证且地址在应用自己的服务器(UpgradeUrls.HOST)上则需要加上Verify信息，
	 * 其它地址原样返回
	 * 
	 * @param isPathVerify
	 * @param path
	 * @return
	 */
	public String buildUrl(boolean isPathVerify, String path)
	{
		if (path != null)
		{
			if (isPathVerify)
			{
				BaseRequest.VerifyInfo verifyInfo = BaseRequest.getVerifyInfo();
				// The prefix must be UpgradeUrls.HOST followed by a slash, so a host whose name
				// merely starts with the same text is not signed.
				if (verifyInfo != null && path.startsWith(UpgradeUrls.HOST + "/"))
				{
					String verify = HttpHelper.getVerifyStr(BaseRequest.getVerifyInfo());
					// Example: with verify string ?v, "H/a?x=1" becomes "H/a?x=1&v". "H/a?" or
					// "H/a?x=1&" just get "v" appended, with no extra "&".
					if (path.endsWith("?") || path.contains("?"))
					{
						// The address has a query already: the verify pairs join it.
						path = path + (path.endsWith("?") || path.endsWith("&") ? "" : "&") + verify.replaceFirst("^\\?", "");
					}
					else
					{
						// No query yet, so the verify string, including any leading ?, is appended
						// as is.
						path = path + verify;
					}
				}
			}
			else
			{
				if (path.endsWith("?") || path.contains("?"))
				{
				}
				else
				{
				}
			}
		}
		// Unsigned, off-host and null paths are returned unchanged.
		return path;
	}

	/**
	 * 强制返回到登录界面，用户需要重新登录
	 */
	public void forceBackToAlert(final int status)
	{
		// The dialog is shown only while the host activity exists and is not finishing. Otherwise
		// nothing happens and the page call stays unanswered.
		if (cordova.getActivity() != null && (cordova.getActivity() instanceof Activity))
		{
			final AlertDialogBuilder dialog = new AlertDialogBuilder(cordova.getActivity());
			final Activity activity = cordova.getActivity();
			if (!activity.isFinishing())
			{
				// Commas are removed from the cached login suffix before it goes into the message.
				// A null suffix is shown as the text null by string concatenation.
				String loginUserId = SerializableCache.getInstance().getLoginUserSuffix(true);
				if (loginUserId != null && loginUserId.contains(","))
				{
					loginUserId = loginUserId.replace(",", "");
				}
				// Any status other than these two shows nothing. HtmlRequest only calls this with
				// these two codes.
				if (status == AuthErrorCallback.ERROR_LOGIN_ELSEWHERE)
				{
					try
					{
						// The date in the message is when the dialog appears, formatted as year,
						// month and day.
						String currentTime = new SimpleDateFormat("yyyy年MM月dd日")
								.format(new Date());
						dialog.setMessage("你的账号("
								+ loginUserId
								+ ")于"
								+ currentTime
								+ "在另外一台设备登录。如非本人操作，则密码可能已经泄露，建议及时修改密码。");
						dialog.setPositiveButton("重新登录", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialogInterface, int which)
							{
								// Logs out before dismissing. Re-login is the only button this
								// dialog sets.
								LogoutHelper.logout(activity);
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (status == AuthErrorCallback.ERROR_TOKEN_EXPIRED)
				{
					try
					{
						dialog.setMessage("用户信息已过期，请重新登录");
						dialog.setPositiveButton("重新登录", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialogInterface, int which)
							{
								LogoutHelper.logout(activity);
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}

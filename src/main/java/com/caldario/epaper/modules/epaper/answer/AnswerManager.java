/*
 * Singleton that fronts the e-paper features in three groups: network requests forwarded to
 * EpaperRequests, file reads that run on BackgroundTaskRunner, and saving a student's answer work.
 * The file reads and the answer save post their results back through one shared main-thread
 * Handler. Saving fills in an Answer and writes its JSON files keyed by answerId. It then either
 * zips the work, copies and unzips it into the homework directory and hands it to
 * AnswerSubmitManager, or inserts the answer into StudyRecordDB. The shared state is the static
 * instance and mainHandler; release() clears both, and the next getInstance call builds a fresh
 * manager.
 */
package com.caldario.epaper.modules.epaper.answer;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.me.dao.db.db.StudyRecordDB;
import com.caldario.epaper.modules.me.navigation.AnswerSubmitManager;
import com.caldario.epaper.modules.scan.bean.QRCodeInfo;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.FileUtils;
import com.caldario.mobilelib.bean.Main;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.utils.ZipHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer Manager
 */
public class AnswerManager
{

	/**
	 * The one shared manager; release() sets it back to null, so the next getInstance call creates
	 * a new one.
	 */
	private static AnswerManager instance;

	/**
	 * The unsynchronized null check skips the lock once the instance exists, and createInstance
	 * checks again under the lock, so two first callers end up with one object.
	 */
	public static AnswerManager getInstance()
	{
		if (instance == null)
		{
			createInstance();
		}
		return instance;
	}

	private static synchronized void createInstance()
	{
		if (instance == null)
		{
			instance = new AnswerManager();
		}
	}

	// 主线程Handler
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Private, so instances come only from getInstance.
	 */
	private AnswerManager()
	{

	}

	/**
	 * This and the following request methods pass their arguments unchanged to EpaperRequests, and
	 * the caller's callback receives the result directly.
	 */
	public void getEpaperInfoPage(long schoolId, int serviceId, int pageIndex, int pageSize, final RequestCallback callback)
	{
		EpaperRequests.getEpaperInfoPage(schoolId, serviceId, pageIndex, pageSize, callback);
	}

	public void getUserEpage(int brandId, final RequestCallback callback)
	{
		EpaperRequests.getUserEpage(brandId, callback);
	}

	public void getEpapersByIds(int brandId, String ids, int pIndex, int psize, final RequestCallback callback)
	{
		EpaperRequests.getEpapersByIds(brandId, ids, pIndex, psize, callback);
	}

	public void getCatelog(String packageId, String cId, Object tag, final RequestCallback callback)
	{
		EpaperRequests.getCatelog(packageId, cId, tag, callback);
	}

	public void getPackageItemIds(int brandId, int serviceId, String packageId, final RequestCallback callback)
	{
		EpaperRequests.getPackageItemIds(brandId, serviceId, packageId, callback);
	}

	public void getUserPlan(int brandId, long userId, final RequestCallback callback)
	{
		EpaperRequests.getUserPlan(brandId, userId, callback);
	}

	public void getMyWorks(int brandId, int page, int pageSize, final RequestCallback callback)
	{
		EpaperRequests.getMyWorks(brandId, page, pageSize, callback);
	}

	public void getWorkCounts(String workIds, final RequestCallback callback)
	{
		EpaperRequests.getWorkCounts(workIds, callback);
	}

	/**
	 * With two Strings this asks for the QR info of a package and chapter; the overload that takes
	 * a Type reads a local JSON file instead, so the argument types decide which one runs.
	 */
	public void fetchByTwoStrings(String packageId, String cId, final RequestCallback callback)
	{
		EpaperRequests.getEpaperQRInfo(packageId, cId, callback);
	}

	/**
	 * Wraps the callback so that only the coded failure changes: code 5152 gets a fixed "not in a
	 * class" message, 5158 a fixed "paper code does not exist" message, and any other code passes
	 * msg as text. Success and uncoded failures pass through unchanged.
	 */
	public void submitOnlineAnswers(String json, int type, String tag, final RequestCallback callback)
	{
		EpaperRequests.submitOnlineAnswers(json, type, tag, new RequestCallback()
		{
			@Override
			public void success(Object result)
			{
				callback.success(result);
			}

			@Override
			public void failed(int errorCode, Object msg)
			{
				// String.valueOf turns a null msg into the text "null", so the caller never
				// receives a null message on this path.
				String errorMessage = String.valueOf(msg);

				if (errorCode == 5152)
				{
					errorMessage = "未加入班级！";
				}
				else if (errorCode == 5158)
				{
					errorMessage = "试卷编码不存在！";
				}
				callback.failed(errorCode, errorMessage);
			}

			@Override
			public void failed(Object msg)
			{
				callback.failed(msg);
			}
		});
	}

	/**
	 * Same wrapping as submitOnlineAnswers, but around EpaperRequests.submitWork; submitWork below
	 * delegates here.
	 */
	public void fetchByTypeWithErrorMapping(String json, int type, String tag, final RequestCallback callback)
	{
		EpaperRequests.submitWork(json, type, tag, new RequestCallback()
		{
			@Override
			public void success(Object result)
			{
				callback.success(result);
			}

			@Override
			public void failed(int errorCode, Object msg)
			{
				String errorMessage = String.valueOf(msg);
				// Same code-to-message mapping as submitOnlineAnswers.
				if (errorCode == 5152)
				{
					errorMessage = "未加入班级！";
				}
				else if (errorCode == 5158)
				{
					errorMessage = "试卷编码不存在！";
				}
				callback.failed(errorCode, errorMessage);
			}

			@Override
			public void failed(Object msg)
			{
				callback.failed(msg);
			}
		});
	}

	public void getDoWorkContent(String doWorkId, final RequestCallback callback)
	{
		EpaperRequests.getDoWorkContent(doWorkId, callback);
	}

	/**
	 * Reads the whole file as text on a background task and reports on the main thread. A missing
	 * file fails with R.string.file_no_exist, a read or close error fails with
	 * R.string.error_file, and otherwise success receives the text. A null callback is allowed and
	 * simply gets nothing.
	 */
	public void readFileAsync(final String filePath, final RequestCallback callback)
	{
		BackgroundTaskRunner.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				File file = new File(filePath);
				if (!file.exists())
				{
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (callback != null)
							{
								callback.failed(R.string.file_no_exist);
							}
						}
					});
					return;
				}

				FileInputStream inputStream = null;
				BufferedReader in = null;
				// 读取的内容
				final StringBuffer content = new StringBuffer();
				// Records that a failure was already posted, so a close error after a read error
				// does not post a second failure and the success post is skipped.
				boolean readFailed = false;
				try
				{
					inputStream = new FileInputStream(file);
					in = new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset().name()));
					// The buffer length is available() clamped to 1..1024. A 300-byte file gives
					// 300 and a 5000-byte file gives 1024. An empty file gives 1, because a
					// zero-length read returns 0 rather than -1 and the loop would never end.
					int len = Math.max(Math.min(inputStream.available(), 1024), 1);
					char[] buffer = new char[len];
					int count = -1;

					// 读取过程
					while ((count = in.read(buffer, 0, buffer.length)) != -1)
					{
						// Appends only count chars, because the last read can fill the buffer
						// partly.
						content.append(new String(buffer, 0, count));
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					readFailed = true;
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (callback != null)
							{
								callback.failed(R.string.error_file);
							}

						}
					});
				}
				finally
				{
					try
					{
						if (inputStream != null)
						{
							inputStream.close();
						}
						if (in != null)
						{
							in.close();
						}
					}
					catch (IOException e)
					{
						// Posts a failure only when the read itself succeeded, so the callback
						// sees at most one failure.
						if (!readFailed) mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (callback != null)
								{
									callback.failed(R.string.error_file);
								}

							}
						});
						e.printStackTrace();
						readFailed = true;
					}
				}

				if (readFailed)
				{
					return;
				}

				// Content is a final StringBuffer, so the posted runnable can capture it after the
				// background task returns.
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						CWLog.d("debug", "a1：" + content);
						if (callback != null)
						{
							callback.success(content.toString());
						}
					}
				});

			}

		}, 10);
	}

	/**
	 * Reads the file through readFileAsync, so every callback here already runs on the main
	 * thread, and then parses the text with Gson into the given type. Read failures reach the
	 * caller with their original arguments, and malformed JSON fails with R.string.error_file.
	 */
	public void readJsonFileAs(final String filePath, final Type type,
			final RequestCallback callback)
	{
		readFileAsync(filePath, new RequestCallback()
		{

			@Override
			public void failed(Object data)
			{
				if (callback != null)
				{
					callback.failed(data);
				}
			}

			@Override
			public void failed(int whichRequest, Object data)
			{
				if (callback != null)
				{
					callback.failed(whichRequest, data);
				}
			}

			@Override
			public void success(Object data)
			{
				if (callback != null)
				{
					try
					{
						Gson gson = new Gson();
						// String.valueOf accepts non-String data; Gson returns null for empty
						// text, so an empty file reaches success as null.
						Object t = gson.fromJson(String.valueOf(data), type);
						callback.success(t);
					}
					catch (JsonSyntaxException e)
					{
						// 格式错误的JSON回调失败
						callback.failed(R.string.error_file);
					}
					catch (Exception e)
					{
						e.getStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Synchronous counterpart of readFileAsync that runs on the caller's thread. It returns ""
	 * when the file is missing or closing fails, and after a read error it returns whatever text
	 * was read before the error.
	 */
	public String readFileToString(final String filePath)
	{
		File file = new File(filePath);
		if (!file.exists())
		{
			return "";
		}

		FileInputStream inputStream = null;
		BufferedReader in = null;
		// 读取的内容
		final StringBuffer content = new StringBuffer();
		try
		{
			inputStream = new FileInputStream(file);
			in = new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset().name()));
			int len = Math.max(Math.min(inputStream.available(), 1024), 1);
			char[] buffer = new char[len];
			int count = -1;

			// 读取过程
			while ((count = in.read(buffer, 0, buffer.length)) != -1)
			{
				content.append(new String(buffer, 0, count));
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{

				e.printStackTrace();
				return "";
			}
		}

		return content.toString();
	}

	/**
	 * Reads the chapter's main.json to find the QR code file name, parses that file as a
	 * QRCodeInfo list, and joins the URLs of entries whose type is 9. Each URL gets a trailing
	 * comma, so two matches give "u1,u2,". Any exception returns what was appended so far, which
	 * may be "".
	 */
	public String loadQRCodeUrls(String bookId, String chapterId)
	{
		StringBuffer buffer = new StringBuffer();
		try
		{

			String mainJsonFilePath = FilePaths.getMainJsonPath(bookId, chapterId);
			Gson gson = new Gson();
			Main main = gson.fromJson(readFileToString(mainJsonFilePath), Main.class);
			// A null main leaves only the epaper directory path; opening a directory as a stream
			// fails, readFileToString returns "", Gson yields null, and the result is empty.
			String qrCodeFilePath = FilePaths.getEpaperDir() + File.separator
					+ (main == null ? "" : main.getQrCodeFile());

			Type type = new TypeToken<List<QRCodeInfo>>()
			{
			}.getType();
			List<QRCodeInfo> qrCodeInfoList = gson.fromJson(readFileToString(qrCodeFilePath), type);
			if (qrCodeInfoList != null)
			{
				for (QRCodeInfo qRCodeInfo : qrCodeInfoList)
				{
					if (qRCodeInfo.getType() == 9)
					{
						buffer.append(qRCodeInfo.getUrl() + ",");
					}
				}
			}
		}
		catch (Exception e)
		{
			e.getStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Everything runs on a background task, and the result reaches the callback on the main thread
	 * or through AnswerSubmitManager. A null answer does nothing and never calls the callback. The
	 * callback must not be null on the other paths, because it is called without a check.
	 */
	public void saveAnswerWork(final long homeId, final String answerId, final Answer answer,
			final List objList, final Type type, final DownLoadInfo downLoadInfo,
			final Module module, final int docResourceIndex, final boolean isZip, final int workType,
			final String versionId, final RequestCallback callback)
	{
		BackgroundTaskRunner.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				Gson gson = new Gson();
				if (answer != null)
				{
					String question = null;
					answer.setJsonVersion("1.0");
					answer.setUserAnswer("userAnswer.json");
					answer.setCreateTime(System.currentTimeMillis());
					answer.setBrandId(EApplication.loadState);

					// 特定模块需把参考答案复制到refAnswer.json
					if (module != null)
					{
						// docResourceIndex must be a valid index into the module's resource list;
						// the chosen ModuleContent supplies the name, versions and resource type
						// copied into the answer.
						ModuleContent moduleContent = module.getResourceList().get(docResourceIndex);
						int modelId = module.getModuleInfo().getModuleId();

						if (modelId == 15
								|| modelId == 123
								|| modelId == 124)
						{
							// For modules 15, 123 and 124, a non-empty refAnswerFile under the
							// epaper directory becomes the copy source; otherwise the resource
							// file itself is used. Both cases name the copy refAnswer.json.
							if(moduleContent.getRefAnswerFile()!=null && moduleContent.getRefAnswerFile().length() >0) {
								question = FilePaths.getEpaperDir() + File.separator + moduleContent.getRefAnswerFile();
								answer.setRefAnswer("refAnswer.json");
							}else {
								question = FilePaths.getStorageDir(module.getResourceList().get(docResourceIndex).getResourceFile());
								answer.setRefAnswer("refAnswer.json");
							}
						}

						answer.setResourceName(moduleContent.getResourceName());
						// An explicit versionId overrides the module content's version;
						// saveAnswerWorkDefault passes null to use the content's version.
						if (versionId != null)
						{
							answer.setVersionId(versionId);
						}
						else
						{
							answer.setVersionId(moduleContent.getVersionId());
						}

						answer.setParentVersionId(moduleContent.getParentVersionId());
						answer.setModuleId(modelId);
						answer.setResourceType(moduleContent.getResourceType());
					}

					if (downLoadInfo != null)
					{
						answer.setPackageId(downLoadInfo.getBookId());
						answer.setcId(downLoadInfo.getChapterId());
					}

					try
					{
						// The answer's JSON is saved before workAnswers is set below, so the saved
						// main file never contains the answer list.
						FileUtils.save(gson.toJson(answer), FilePaths.getAnswerMainJsonPath(answerId));

						if (question != null)
						{
							// Creates the target file when it is missing, then copies the
							// reference answer into it.
							File refAnswer = new File(FilePaths.getRefAnswerJsonPath(answerId));
							if (!refAnswer.exists())
							{
								refAnswer.createNewFile();
							}
							FileUtils.copyFile(question, FilePaths.getRefAnswerJsonPath(answerId));
						}

						String objString;
						// A null type lets Gson serialize objList from its runtime class; a given
						// Type keeps generic element types during serialization.
						if (type == null)
						{
							objString = gson.toJson(objList);
						}
						else
						{
							objString = gson.toJson(objList, type);
						}
						FileUtils.save(objString, FilePaths.getUserAnswerJsonPath(answerId));
						// Empty serialized text fails with R.string.read_answer_file_error and
						// nothing is zipped or inserted.
						if (!TextUtils.isEmpty(objString))
						{
							// workAnswers is set before the branch, so both the submitted answer
							// and the database record carry the answer text.
							answer.setWorkAnswers(objString);
							if (isZip)
							{
								String answerZipPath = packWorkZip(answerId);
								// A null path from packWorkZip or a zero-byte zip counts as a
								// failed pack, and the callback receives failed(null).
								if (TextUtils.isEmpty(answerZipPath)
										|| new File(answerZipPath).length() <= 0)
								{
									mainHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											callback.failed(null);
										}
									});
								}
								else
								{
									File answerZip = new File(answerZipPath);
									// A copy with the zip's file name goes into the homework
									// directory and is unzipped there. Only after the unzip
									// succeeds does the answer get the original zip path and go to
									// AnswerSubmitManager with the callback, mainHandler and
									// workType.
									String homeWorkPath = FilePaths.getHomeworkDir()
											+ File.separator
											+ answerZip.getName();
									FileUtils.copyFile(answerZipPath, homeWorkPath);
									ZipHelper.getInstance().unzipAsync(homeWorkPath,
											FilePaths.getHomeworkDir(), new RequestCallback()
											{

												@Override
												public void success(Object data)
												{
													answer.setDoWorkLocalPath(answerZipPath);
													AnswerSubmitManager.getInstance().submit(answer,
															homeId, callback, mainHandler, workType);
												}

												@Override
												public void failed(Object data)
												{
													// Both unzip failure forms post the same fixed
													// "failed to compress the work, try again later"
													// message.
													mainHandler.post(new Runnable()
													{
														@Override
														public void run()
														{
															callback.failed("压缩作业出错，请稍后重试");
														}
													});

												}

												@Override
												public void failed(int whichRequest, Object data)
												{
													mainHandler.post(new Runnable()
													{
														@Override
														public void run()
														{
															callback.failed("压缩作业出错，请稍后重试");
														}
													});
												}

											});
								}
							}
							else
							{
								// Without zipping, answerId serves as the local path, and success
								// receives the id returned by StudyRecordDB.insertWorkData.
								answer.setDoWorkLocalPath(answerId);
								final long id = StudyRecordDB.insertWorkData(answer);
								mainHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										callback.success(id);
									}
								});
							}

						}
						else
						{
							mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									callback.failed(R.string.read_answer_file_error);
								}
							});

						}
					}
					catch (IOException e)
					{
						// An IOException from any save or copy fails with R.string.error_file;
						// files written before the error stay on disk.
						e.printStackTrace();
						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								callback.failed(R.string.error_file);
							}
						});
					}

				}
			}
		}, 10);
	}

	/**
	 * Zips the answer directory into a sibling file named after it, so a directory ".../abc" gives
	 * ".../abc.zip". Returns null when zipFiles reports failure.
	 */
	public String packWorkZip(String answerId)
	{
		String zipFilePath = null;
		List<String> srcFiles = new ArrayList<String>();
		srcFiles.add(FilePaths.getAnswerDir(answerId));
		zipFilePath = srcFiles.get(0) + ".zip";
		boolean packRet = ZipHelper.getInstance().zipFiles(srcFiles, zipFilePath);
		CWLog.d("debug", "生成zip包:" + packRet);
		return packRet ? zipFilePath : null;
	}

	public void saveAnswerWorkDefault(final long homeId, final String answerId,
			final Answer answer, final List objList, final DownLoadInfo downLoadInfo,
			final Module module, final int docResourceIndex, final RequestCallback callback)
	{
		// Default save: Gson infers the list type, the answer is zipped and submitted with workType
		// 15, and the version comes from the module resource.
		this.saveAnswerWork(homeId, answerId, answer, objList, null, downLoadInfo, module,
				docResourceIndex, true, 15,
				null, callback);
	}

	/**
	 * Removes every pending post, so callbacks already queued by earlier tasks never run. Tasks
	 * still running keep posting to this old handler, while the next getInstance call creates a
	 * new manager with its own handler.
	 */
	public void release()
	{
		mainHandler.removeCallbacksAndMessages(null);
		instance = null;
	}

	public void fetchByIdAndType(int uid, String moduleFileName, int moduleType, final RequestCallback callback) {
		EpaperRequests.queryProductService(uid, moduleFileName, moduleType, callback);
	}

	public void orderProductService(int brandId, String productId, int serviceId, final RequestCallback callback) {
		EpaperRequests.orderProductService(brandId, productId, serviceId, callback);
	}

	public void getWorkAnswers(String doWorkId, int type, final RequestCallback callback) {
		// With a null doWorkId no request is made and the callback is never called.
		if (doWorkId != null) {
			EpaperRequests.getWorkAnswers(doWorkId, type, callback);
		}
	}

	public void getZipPackages(String version, final RequestCallback callback) {
		EpaperRequests.getZipPackages(version, callback);
	}

	/**
	 * 课本加入书架 (SET_EPAGE_USER_BOOKCASE); same as orderProductService.
	 */
	public void addBookToBookcase(int brandId, String productId, int serviceId, final RequestCallback callback) {
		orderProductService(brandId, productId, serviceId, callback);
	}

	/**
	 * 课本移除书架 (DEL_EPAGE_USER_BOOKCASE).
	 */
	public void removeBookFromBookcase(int brandId, String productId, int serviceId, final RequestCallback callback) {
		EpaperRequests.removeProductService(brandId, productId, serviceId, callback);
	}

	/**
	 * Reads a JSON file and parses it into the given class or type; same as readJsonFileAs.
	 */
	public void fetchByString(String filePath, Type type, final RequestCallback callback) {
		readJsonFileAs(filePath, type, callback);
	}

	/**
	 * Overload of fetchByTwoStrings that reads and parses a JSON file like readJsonFileAs.
	 */
	public void fetchByTwoStrings(String filePath, Type type, final RequestCallback callback) {
		readJsonFileAs(filePath, type, callback);
	}

	public void readJsonObject(String filePath, Type type, final RequestCallback callback) {
		readJsonFileAs(filePath, type, callback);
	}

	public void readAnswers(String filePath, Type type, final RequestCallback callback) {
		readJsonFileAs(filePath, type, callback);
	}

	/**
	 * Plain-text read with the same threading and failure handling as readFileAsync.
	 */
	public void readFileContent(String filePath, final RequestCallback callback) {
		readFileAsync(filePath, callback);
	}

	/**
	 * A chapter's download info (CATALOGUE_INFO); same as fetchByTwoStrings(packageId, cId).
	 */
	public void fetchByIdAndName(String packageId, String cId, final RequestCallback callback) {
		fetchByTwoStrings(packageId, cId, callback);
	}

	public void getEpaperQRInfo(String packageId, String cId, final RequestCallback callback) {
		fetchByTwoStrings(packageId, cId, callback);
	}

	public void requestEpaperDownLoadUrl(String packageId, String cId, final RequestCallback callback) {
		fetchByTwoStrings(packageId, cId, callback);
	}

	/**
	 * The book chapters that have works (RECEIVE_BOOK_CHAPTERS); same as getUserPlan.
	 */
	public void fetchByPathAndCode(int brandId, long userId, final RequestCallback callback) {
		getUserPlan(brandId, userId, callback);
	}

	/**
	 * A page of the user's works (USER_WORKS); same as getMyWorks.
	 */
	public void fetchByPathAndPage(int brandId, int page, int pageSize, final RequestCallback callback) {
		getMyWorks(brandId, page, pageSize, callback);
	}

	/**
	 * Submits a work's JSON (SUBMIT_WORK); same as fetchByTypeWithErrorMapping.
	 */
	public void submitWork(String json, int type, String tag, final RequestCallback callback) {
		fetchByTypeWithErrorMapping(json, type, tag, callback);
	}

	/**
	 * The uploaded URL of a work package, looked up by the package's local name; the submit
	 * manager records it after an upload. Empty when none was recorded.
	 */
	public String getWorkFileUrl(String localName) {
		if (TextUtils.isEmpty(localName)) {
			return "";
		}
		// When there is no separator, lastIndexOf returns -1 and +1 gives 0, so the whole string
		// is kept. For example, "/a/b/w1.zip" and "w1" both map to the key suffix "w1".
		String name = localName.substring(localName.lastIndexOf(File.separator) + 1);
		if (name.endsWith(".zip")) {
			name = name.substring(0, name.length() - 4);
		}
		return CWSys.getSharedString(WORK_FILE_URL_KEY + name, "");
	}

	/**
	 * Records the uploaded URL of a work package under its local name, for getWorkFileUrl.
	 */
	public void putWorkFileUrl(String localName, String url) {
		// This method never stores an empty name or URL; it returns without writing.
		if (TextUtils.isEmpty(localName) || TextUtils.isEmpty(url)) {
			return;
		}
		// Derives the name exactly as getWorkFileUrl does, so a full path and its bare name share
		// one stored entry.
		String name = localName.substring(localName.lastIndexOf(File.separator) + 1);
		if (name.endsWith(".zip")) {
			name = name.substring(0, name.length() - 4);
		}
		CWSys.setSharedString(WORK_FILE_URL_KEY + name, url);
	}

	/**
	 * Common prefix of the shared-preference keys used by both getWorkFileUrl and putWorkFileUrl.
	 */
	private static final String WORK_FILE_URL_KEY = "SHARE_KEY_WORK_FILE_URL_";

}

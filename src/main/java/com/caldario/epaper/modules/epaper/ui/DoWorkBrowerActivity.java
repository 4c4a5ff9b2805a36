/*
 * Shows one homework resource in the inherited web view, then passes the file contents to the
 * page's JavaScript callback. preCreate copies the intent extras into fields and sets the page
 * URL; onPageLoaded then starts one of two paths. With resourceType 1, the module's resource file
 * at position is read and sent directly. Any other type fetches a correct answer (from the cache,
 * otherwise the server), reads the chapter's main JSON and then its catalogue of modules, and
 * finds the matching resource. It then reads the saved answer file for uuid and calls the page
 * with the resource, the answer, the answer folder and checkedResource. Each later step runs
 * inside the previous step's success callback.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.bean.Main;
import com.caldario.mobilelib.ui.BrowserActivity;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

public class DoWorkBrowerActivity extends BrowserActivity
		implements BrowserActivity.BrowserCallback {

	/**
	 * Defaults to 1 when the extra is missing. 1 picks the preview URL and the direct load path;
	 * any other value picks the listen-result path.
	 */
	private int resourceType;
	private int position;
	private Module module;
	private String uuid;
	private String checkedResource;
	private String workId;
	/**
	 * Stays null unless a fetched value is non-empty and not exactly two characters long. While it
	 * is null, sendAnswerCallback sends the saved answer file instead.
	 */
	private String correctAnswer;
	private String teacherComment;
	private DownLoadInfo downloadInfo;

	@Override
	public void preCreate() {
		Intent intent = getIntent();
		// Without an intent, no field is set, the callback is not registered and super.preCreate()
		// is never called.
		if (intent != null) {
			setBrowserCallback(this);
			resourceType = intent.getIntExtra("INTENT_STRING_TYPE", 1);
			module = (Module) intent
					.getSerializableExtra("INTENT_FLAG_OBJ");
			downloadInfo = (DownLoadInfo) intent.getSerializableExtra(
					"INTENT_FLAG_DOWNLOAD_INFO");
			position = intent
					.getIntExtra("INTENT_FLAG_POSITION", 0);
			uuid = intent.getStringExtra("INTENT_FLAG_UUID");
			workId = intent.getStringExtra("INTENT_FLAG_ID");
			checkedResource = intent
					.getStringExtra("INTENT_FLAG_CHECKED_RESOURCE");
			// This extra is written into the same intent before super.preCreate() runs.
			intent.putExtra("INTENT_STRING_URL",
					resourceType == 1
							? EpaperConstants.newsPreviewUrl
							: EpaperConstants.listenResultUrl);
			super.preCreate();
		}
	}

	@Override
	public void init() {
		super.init();
		Answer obj = (Answer) getIntent()
				.getSerializableExtra("INTENT_FLAG_ANSWER");
		// A non-empty comment on the Answer extra wins over the plain teacher-comment extra. The
		// comment button is only set up if one of them gives a non-empty text.
		if (obj != null && obj.getComment() != null
				&& obj.getComment().length() > 0) {
			teacherComment = obj.getComment();
		} else {
			teacherComment = getIntent()
					.getStringExtra("INTENT_FLAG_TEACHER_COMMENT");
		}
		if (teacherComment != null && teacherComment.length() > 0) {
			setRightBtnBG(R.drawable.icon_teacher_comment);
			setRightBtnEnable(true);
			setRightBtnListener(new RepeatClickListener() {
				@Override
				public void avertRepeatOnClick(View v) {
					DialogHelper.showTopNotice(DoWorkBrowerActivity.this,
							teacherComment);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPageLoaded() {
		if (this.resourceType == 1) {
			// Assumes that position is a valid index into module's resource list and that the
			// element there is a ModuleContent.
			String sourceFile = ((ModuleContent) module.getResourceList()
					.get(position)).getResourceFile();

			String fileName = FilePaths.getResourceRoot() + File.separator
					+ sourceFile;
			loadContent(fileName);
		} else {
			// This progress bar stays up until a failure handler or sendAnswerCallback hides it.
			showMiddleProgressBar(getTitleText());
			SerializableCache.getInstance()
					.loadSerializable(
							"SHARE_KEY_LISTEN_SPEAK_WORK_CORRECT_ANSWER"
									+ workId,
							new RequestCallback() {
								public void success(Object content) {
									// A null cache result becomes "". An empty value and a value
									// of exactly two characters are both sent to failed(-5, null),
									// which asks the server instead.
									String temp = content == null ? "" : String.valueOf(content);
									if (!TextUtils.isEmpty(temp)
											&& temp.length() != 2) {
										correctAnswer = temp;
										loadCatalogue();
									} else {
										failed(-5, null);
									}
								}

								public void failed(Object obj) {
									failed(-5, null);
								}

								// Whatever the server returns, loadCatalogue still runs; on
								// failure correctAnswer just keeps its previous value.
								public void failed(int what, Object obj) {
									MeDao.getInstance().getListenWorkCorrect(
											workId,
											new AuthErrorCallback(
													DoWorkBrowerActivity.this, ""
															+ EApplication
																	.getInstance()
																	.getUserInfo()
																	.getUserId()) {
												@Override
												public void failed(int whatFunc,
														Object object) {
													super.failed(whatFunc,
															object);
													loadCatalogue();
												}

												@Override
												public void failed(
														Object obj) {
													// Sends the one-argument failure through the
													// two-argument one, so it also ends in
													// loadCatalogue.
													failed(-5, null);
												}

												@Override
												public void success(Object object) {
													String temp = String
															.valueOf(object);
													if (!TextUtils
															.isEmpty(temp)
															&& temp.length() != 2) {
														correctAnswer = temp;
													}
													loadCatalogue();
												}
											});
								}
							});

		}
	}

	@Override
	public void onBackRequested() {

	}

	/**
	 * Reads the main JSON for downloadInfo's book and chapter as a Main, then hands its catalogue
	 * file name to loadModules. Both failure paths hide the progress bar. The one-argument failure
	 * assumes its argument is an Integer message id.
	 */
	private void loadCatalogue() {
		String filePath = FilePaths.getMainJsonPath(downloadInfo.getBookId(),
				downloadInfo.getChapterId());
		AnswerManager.getInstance().readJsonFileAs(filePath, Main.class,
				new AuthErrorCallback(this,
						EApplication.getInstance().getUserInfo().getUserId() + "") {
					@Override
					public void failed(Object obj) {
						hideMiddleProgressBar();
						showToastError(((Integer) obj).intValue());
					}

					@Override
					public void failed(int whatFunc, Object object) {
						hideMiddleProgressBar();
						super.failed(whatFunc, object);
					}

					@Override
					public void success(Object object) {
						// Stops the chain if the activity is already closing, so no further files
						// are read for a screen that is going away.
						if (!DoWorkBrowerActivity.this.isFinishing()) {
							Main main = (Main) object;
							loadModules(main.getCatalogueFile());
						}
					}
				});

	}

	private void loadModules(String jsonFileName) {
		String filePath = FilePaths.getResourceRoot() + File.separator
				+ jsonFileName;
		AnswerManager.getInstance().readJsonFileAs(filePath,
				new TypeToken<List<Module>>() {
				}.getType(), new AuthErrorCallback(this,
						EApplication.getInstance().getUserInfo().getUserId() + "") {
					@Override
					public void failed(Object obj) {
						hideMiddleProgressBar();
						showToastError(((Integer) obj).intValue());
					}

					@Override
					public void failed(int whatFunc, Object object) {
						hideMiddleProgressBar();
						super.failed(whatFunc, object);
					}

					@Override
					public void success(Object object) {
						if (!DoWorkBrowerActivity.this.isFinishing()) {
							List<Module> modules = (List<Module>) object;
							ModuleContent moduleContent = findResourceContent(
									modules);
							if (moduleContent != null) {
								String fileName = moduleContent
										.getResourceFile();
								// Here the file is resolved through getStorageDir, while the
								// type-1 path builds it from the resource root.
								loadContent(FilePaths.getStorageDir(fileName));
							} else {
								// If no matching resource is found, only the progress bar is
								// hidden and the page receives no callback.
								hideMiddleProgressBar();
							}
						}
					}
				});
	}

	/**
	 * Returns the first resource of the module with the same id as the
	 * current one that is also in the current module's resource list.
	 */
	private ModuleContent findResourceContent(List<Module> modules) {

		List<ModuleContent> copy;
		List<ModuleContent> moduleContents;
		for (Module temp : modules) {
			if (temp.getModuleInfo().getModuleId() == module.getModuleInfo()
					.getModuleId()) {
				copy = temp.getResourceList();
				moduleContents = module.getResourceList();
				for (ModuleContent moduleContent : copy) {
					// Membership is checked with indexOf, so it depends on ModuleContent's equals.
					if (moduleContents.indexOf(moduleContent) >= 0) {
						return moduleContent;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reads the file asynchronously and escapes its quotes. Type 1 gives it straight to
	 * callback(content); other types pass it on to sendAnswerCallback along with the saved answer.
	 */
	private void loadContent(String fileName) {
		AnswerManager.getInstance().readFileAsync(fileName,
				new AuthErrorCallback(this,
						EApplication.getInstance().getUserInfo().getUserId() + "") {
					public void success(Object object) {
						if (!DoWorkBrowerActivity.this.isFinishing()) {
							if (getWebView() != null) {
								String content = FilePaths
										.escapeQuotes(object.toString());
								if (resourceType == 1) {
									getWebView().loadUrl("javascript:callback("
											+ content + ")");
								} else {
									sendAnswerCallback(content);
								}
							}
						}
					}

					@Override
					public void failed(int whatFunc, Object object) {
						super.failed(whatFunc, object);
					}

					@Override
					public void failed(Object object) {
						hideMiddleProgressBar();
						showToastError(((Integer) object).intValue());
					}
				});
	}

	private void sendAnswerCallback(final String content) {
		AnswerManager.getInstance().readFileAsync(
				FilePaths.getAnswerFilePath(uuid),
				new AuthErrorCallback(this,
						EApplication.getInstance().getUserInfo().getUserId() + "") {
					public void success(Object object) {
						if (!DoWorkBrowerActivity.this.isFinishing()) {
							// A null or empty value becomes "", so the quoted JavaScript argument
							// never reads null.
							checkedResource = TextUtils.isEmpty(checkedResource)
									? ""
									: checkedResource;
							// A non-null, non-empty correctAnswer takes priority. Otherwise the
							// answer file's text is escaped and sent; a missing file gives the
							// text "null".
							String jsonString = TextUtils
									.isEmpty(correctAnswer) ? FilePaths
											.escapeQuotes(String.valueOf(object))
											: correctAnswer;
							// callback gets four arguments: the raw resource, the answer JSON, the
							// quoted answer folder path ending in a separator, and the quoted
							// checked resource.
							getWebView().loadUrl(
									"javascript:callback(" + content + ","
											+ jsonString + ",'"
											+ FilePaths.getOrCreateAnswerDir(
													uuid)
											+ File.separator + "','"
											+ checkedResource + "')");
							// Even when the answer file is missing, the page is still called
							// before the error toast appears.
							if (object == null) {
								showToastError(
										R.string.resource_file_not_exist);
							}
							hideMiddleProgressBar();
						}
					}

					@Override
					public void failed(int whatFunc, Object object) {
						super.failed(whatFunc, object);
					}

					@Override
					public void failed(Object object) {
						// On failure the page gets the resource as a quoted string with an empty
						// answer, an error toast is shown, and the screen closes.
						if (!DoWorkBrowerActivity.this.isFinishing()) {
							getWebView().loadUrl(
									"javascript:callback('" + content + "','')");
							showToastError(((Integer) object).intValue());
							finish();
						}
					}
				});
	}

}

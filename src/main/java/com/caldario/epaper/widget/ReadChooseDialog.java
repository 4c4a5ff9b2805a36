/*
 * A pop-up that offers the ways to start a piece of work, with dialogType choosing both the layout
 * and the buttons. The constructors set up the fields and the layout before initClickListeners
 * wires the buttons. Every click goes to one shared listener, which picks a sub-mode from the view
 * id and starts the matching screen through IntentLauncher. Afterwards it dismisses the dialog.
 */
package com.caldario.epaper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.listener.RepeatClickListener;

public class ReadChooseDialog extends Dialog{
	Activity activity;
	private String workId;
	private String extra;
	private DownLoadInfo downloadInfo;
	private Module module;
	private int position;
	private String dialogType;
	private int subType;
	private String classId;
	private int mode;
	/**
	 * dialogType must not be null, because it is compared with equals here and again on every
	 * click. This constructor leaves classId null, so the default class is looked up when a button
	 * is clicked.
	 */
	public ReadChooseDialog(Activity context, String workId, DownLoadInfo downloadInfo,Module module,int position, String workOrExam, int type,int mode) {
		super(context, R.style.read_choose_dialog);
		this.dialogType = workOrExam;
		this.mode = mode;
		// Only this identifier gets the sentence layout. Every other value, including the practice
		// identifier, uses the word layout.
		if (workOrExam.equals("992a5055-e9d0-453f-ab40-666b4d7030bb")) {
			setContentView(R.layout.dialog_choose_read);
		} else {
			setContentView(R.layout.dialog_choose_word_read);
		}
		setCanceledOnTouchOutside(true);
		activity = context;
		this.workId = workId;
		this.downloadInfo = downloadInfo;
		this.module = module;
		this.position = position;
		subType = type;

		initClickListeners();
	}
	/**
	 * Works like the constructor above, but also stores the class id, which skips the lookup of
	 * the default class.
	 */
	public ReadChooseDialog(Activity context, String workId, DownLoadInfo downloadInfo,Module module,int position, String workOrExam, int type,int mode, String cla_id) {
		super(context, R.style.read_choose_dialog);
		this.dialogType = workOrExam;
		this.mode = mode;
		if (workOrExam.equals("992a5055-e9d0-453f-ab40-666b4d7030bb")) {
			setContentView(R.layout.dialog_choose_read);
		} else {
			setContentView(R.layout.dialog_choose_word_read);
		}
		setCanceledOnTouchOutside(true);
		activity = context;
		this.workId = workId;
		this.downloadInfo = downloadInfo;
		this.module = module;
		this.position = position;
		subType = type;
		this.classId = cla_id;
		initClickListeners();
	}

	/**
	 * Field initializers run before the constructor body, so this listener is already set when
	 * initClickListeners attaches it.
	 */
	private RepeatClickListener clickListener = new RepeatClickListener() {

		@Override
		public void avertRepeatOnClick(View v) {
			int viewId = v.getId();
			if (dialogType.equals("fcfd6131-cdb6-4eb8-9cb9-031f710a8f15")) {    //练习
				if (viewId == R.id.dialog_own_practise) {
				}
				// Both practice buttons reach this same call with the same fixed arguments.
				IntentLauncher.startNewListenSpeakActivity(R.string.go_back,
						activity, "0", downloadInfo,module, position, null,
						extra, "", 1, -1,mode,null,0);

					} else if(dialogType.equals("992a5055-e9d0-453f-ab40-666b4d7030bb")){//语句重复
					// Maps the clicked view to a read mode: one by one gives 1, all gives 11 and
					// passage gives 21. Any other view keeps 0.
					int type =0;
				if (viewId == R.id.dialog_read_one_by_one_tv) {
					type = 1;
				} else if (viewId == R.id.dialog_read_by_all_tv) {
					type = 11;
				} else if (viewId == R.id.dialog_read_a_passage_tv) {
					type = 21;
				}
				// Falls back to the id of the app's default class and stores it in the field, so
				// later clicks reuse it. It stays null if there is no default class.
				if(classId == null){
					if(EApplication.getInstance().getDefaultClazz() != null) {
						classId = String.valueOf(EApplication.getInstance().getDefaultClazz().getClassId());//传入classId
					}
				}
					IntentLauncher.startSentenceRepeatActivity(
							R.string.go_back,
							activity,workId ,
							downloadInfo,
							module, null,
							"", position,
							type,subType,mode,classId,0, "0");
				

			}else {

			
				// Maps the word buttons to modes: repeat gives 1 and through gives 2. Any other
				// view keeps 0.
				int type = 0;
				if (viewId == R.id.dialog_read_word_repeat) {
				type = 1;
			} else if (viewId == R.id.dialog_read_word_through) {
				type = 2;
			} 
			if(classId == null){
				if(EApplication.getInstance().getDefaultClazz() != null) {
					classId = String.valueOf(EApplication.getInstance().getDefaultClazz().getClassId());//传入classId
				}
			}
				IntentLauncher.startWordReadActivity(
						R.string.go_back,
						activity, workId, downloadInfo,
						module,null, "", position, type,subType,classId,null,mode,false,null);
				
			}
			// Runs after any branch, so the dialog closes once the next screen has been asked to
			// start.
			dismiss();
		}
	};
	/**
	 * Must run after setContentView, because the button ids are looked up in that layout. The id
	 * sets here match the three branches of the click listener.
	 */
	private void initClickListeners() {

		if (dialogType.equals("fcfd6131-cdb6-4eb8-9cb9-031f710a8f15")) {
			findViewById(R.id.dialog_own_practise).setOnClickListener(clickListener);
			findViewById(R.id.dialog_simulate_exam).setOnClickListener(clickListener);
		} else if(dialogType.equals("992a5055-e9d0-453f-ab40-666b4d7030bb")) {
			findViewById(R.id.dialog_read_one_by_one_tv).setOnClickListener(clickListener);
			findViewById(R.id.dialog_read_by_all_tv).setOnClickListener(clickListener);
			findViewById(R.id.dialog_read_a_passage_tv).setOnClickListener(clickListener);
		} else {
			findViewById(R.id.dialog_read_word_repeat).setOnClickListener(clickListener);
			findViewById(R.id.dialog_read_word_through).setOnClickListener(clickListener);
		}
	}

	

	@Override
	public void show() {
		// The window animation is set on each show, before the base class makes the window
		// visible.
		getWindow().setWindowAnimations(R.style.read_choose_dialog);
		super.show();
	}

}

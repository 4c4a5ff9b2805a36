/*
 * Binds a list of Clazz entries to rows that show the class name, the admin teacher's name, the
 * school name and an avatar. In modes 1, 2 and 3 each row also has a join button. Pressing it
 * opens a confirmation PromptDialog whose OK handler calls joinClass, which sends the join request
 * through MeDao along with the current class id. On success the class is stored as the default in
 * SerializableCache and EApplication, and the hosting Activity finishes with RESULT_OK. The list
 * passed to the constructor is shared: clearClazzes and addClazzes change it in place and then
 * refresh the views.
 */
package com.caldario.epaper.modules.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.SelectObject;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.Member;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.mobilelib.utils.ViewHolder;
import com.caldario.mobilelib.widget.PromptDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;

/**
 * 班级选择Adapter
 * 
 */
public class ClassAdapter extends BaseAdapter {
    private Context context; 
    private List<Clazz> clazzes;
    /**
     * Read only by getSelectedClazz; setSelectedClazz replaces it and refreshes the list.
     */
    private Clazz selectedClazz;
    /**
     * Class the user is already in; its id goes into the join request, or 0 when this is null.
     */
    private Clazz currentClazz;
    /**
     * Only the values 1, 2 and 3 show the join button; any other value shows the right arrow
     * instead.
     */
    private int mode;
    
	public ClassAdapter(Context context, List<Clazz> clazzes, int mode,Clazz selectedClazz,Clazz currentClazz) {
		this.context = context;
		this.clazzes = clazzes;
		this.selectedClazz = selectedClazz;
		this.mode = mode;
		this.currentClazz = currentClazz;
	}

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return clazzes != null ? clazzes.size() : 0;
	}
 
	public Object getItem(int position) {
		return (clazzes == null || clazzes.isEmpty() ? null : clazzes.get(position));
	}
 
	public long getItemId(int position) {
		return position;
	}
 
	public View getView(final int position, View v, ViewGroup parent) {
		// A recycled row is reused as it is, so every view below has its shown or hidden state set
		// again on each bind.
		if (v == null)
			v = View.inflate(context, R.layout.item_class, null);
  		TextView tvItemClass = ViewHolder.get(v, R.id.tv_item_class);
  		TextView tvTeacherName = ViewHolder.get(v, R.id.tv_teacher_name);
  		TextView tvSchoolName = ViewHolder.get(v, R.id.tv_school_name);
  		ImageView ivClassAvatar = ViewHolder.get(v, R.id.iv_class_avatar);
  		ImageView ivArrowRight = ViewHolder.get(v, R.id.iv_arrow_right);
  		Button btnJoinClass = ViewHolder.get(v, R.id.btn_join_class);
  		
  		Clazz clazz = (Clazz) getItem(position);
  		tvItemClass.setText(clazz.getName());
 
  		//获取班级老师
  		if(clazzes.get(position).getMembers() != null && clazzes.get(position).getMembers().size() > 0){
  			tvTeacherName.setVisibility(View.VISIBLE);
  			Member tmpMember = null;
  			Iterator<Member> itr = clazzes.get(position).getMembers().iterator();
  			while(itr.hasNext()){
  				Member member = itr.next();
  				// The teacher shown is the first member with rote 2 and isAdmin 1. If none
  				// matches, the name view is cleared on this bind.
  				if(member.getRote()== 2 && member.getIsAdmin() == 1){
  					tmpMember = member;
  					break;
  				}
  			}
  			if(tmpMember != null){
  				tvTeacherName.setText(tmpMember.getUserName());
  			} else {
  				tvTeacherName.setText("");
  			}
  		}
  		else
  			tvTeacherName.setVisibility(View.GONE);
  		
  		//获取班级所在的学校
  		if(clazzes.get(position).getSchoolName() != null){
  			tvSchoolName.setVisibility(View.VISIBLE);
  			tvSchoolName.setText(clazzes.get(position).getSchoolName());	
  		}
  		else
  			tvSchoolName.setVisibility(View.GONE);
  		
  		//获取班级头像
  		String classAvatarUrl = clazzes.get(position).getClassAvatar();
  		if(TextUtils.isEmpty(classAvatarUrl)){
  			classAvatarUrl = "drawable://" + R.mipmap.about_icon;
  		}
  		ImageLoader.getInstance().displayImage(classAvatarUrl, ivClassAvatar,EpaperConstants.getAboutIconOptions());
 
  		if(mode == 2 || mode == 3 || mode == 1){
  			btnJoinClass.setVisibility(View.VISIBLE);
  			btnJoinClass.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					// Reads the class again by the captured position at click time, so the dialog
  					// names whatever sits at that index in the shared list when the button is
  					// pressed.
  					final Clazz clazz  = clazzes.get(position);
  					if(clazz != null){
  						PromptDialog importantNoticeDialog = new PromptDialog(ClassAdapter.this.context);
  						importantNoticeDialog.setTitle("提示");
  						importantNoticeDialog.setMessage(context.getString(R.string.str_jion_class_confrim_hint_head) + clazz.getClassName() + "," + context.getString(R.string.str_jion_class_confrim_hint_tail));
  						importantNoticeDialog.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
  						    {

  								@Override
  								public void onClick(DialogInterface dialog, int which) {
  									// The dialog is dismissed before the request starts; Cancel
  									// only closes the dialog because its listener is null.
  									dialog.dismiss();
  									joinClass(clazz);
  								}
  						    });
  						importantNoticeDialog.setNegativeButton(android.R.string.cancel, null);
  						// Back presses and outside taps cannot close the dialog, so one of its two
  						// buttons must be chosen.
  						importantNoticeDialog.setCancelable(false);
  						importantNoticeDialog.show();
  					}
  				}
  			});
  			ivArrowRight.setVisibility(View.GONE);
  		} else {
  			btnJoinClass.setVisibility(View.GONE);
  			ivArrowRight.setVisibility(View.VISIBLE);
  		}
  		
		return v;
	}

	public void clearClazzes() {
		// Skips the refresh when there is nothing to clear.
		if (clazzes == null || clazzes.isEmpty())
			return;
		clazzes.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * 添加班级列表
	 */
	public void addClazzes(List<Clazz> classes) {
		// Does nothing when the adapter was built with a null list, so those classes are dropped.
		if (clazzes != null) {
			clazzes.addAll(classes);
			notifyDataSetChanged();
		}
	}

	public SelectObject getSelectedClazz() {
		return selectedClazz;
	}

	public void setSelectedClazz(Clazz selectedClazz) {
		this.selectedClazz = selectedClazz;
		notifyDataSetChanged();
	}
	
	private void joinClass(final Clazz clazz) {
		// Example: with no current class the request carries 0 as the current id; with a current
		// class of id 42 it carries 42.
		long curId = 0;
		if (currentClazz != null)
			curId = currentClazz.getId();
		// The callback also gets the context and the logged-in user's id as text.
		MeDao.getInstance().joinClassById(EApplication.loadState, 1, curId, clazz.getId(),new AuthErrorCallback(context,EApplication.getInstance().getUserInfo().getUserId() + "") {
			@Override
			public void success(final Object t) {
				Toast.makeText(context, context.getString(R.string.str_join_class_success), Toast.LENGTH_LONG).show();
				// Casts the adapter's context to Activity, so the adapter must be built with an
				// Activity for the success path to work.
				Activity activity = ((Activity) context);
				// The class is saved under SHARE_KEY_CLASS_DEFAULT and set on the application
				// before the Activity finishes, so both hold the new class first.
				SerializableCache.getInstance().saveSerializable("SHARE_KEY_CLASS_DEFAULT", clazz);
				EApplication  application = (EApplication) activity.getApplication();
				application.setDefaultClazz(clazz);
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}

			@Override
			public void failed(Object t) {
			}

			@Override
			public void failed(int status, final Object t) {
				// A failure message equal to the already-a-member text is replaced with a fixed
				// notice. Any other non-null message is shown as received, and a null one shows
				// nothing.
				if(t!= null && t.toString().equals("已经是该班级成员")){
	        		DialogHelper.showTopToast(context, "你已经是该班成员，请勿重复添加！", -1);
	        	} else if (t != null) {
	        		DialogHelper.showTopToast(context, t.toString(), -1);
	        	}
			}

		});
	}
}

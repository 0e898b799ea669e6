/*
 * Shows the signed-in user's profile, read from ApplicationHelper, and lets the user edit and
 * upload it. The screen has a view mode and an edit mode. edit() swaps the title-bar buttons and
 * hides overflow, and exitEdit() restores them and rebinds the fields, so the visibility of
 * overflow doubles as the mode flag that onBackPressed reads. A new head photo comes from the
 * gallery or the camera, goes through a square crop request, and is stored by onActivityResult.
 * save() runs ModifyInfo; on success GetUserInfo refetches the profile and then leaves edit mode,
 * and any failure offers a retry.
 */
package com.lanvavio.ccia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.ccia.bean.UserInfo;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.CircleImageView;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.tools.ClspListDialog;
import com.lanvavio.ccia.tools.NoEmojiEditText;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.ToastUtil;
import com.lanvavio.ccia.utils.mLoad;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity {
	/**
	 * The camera writes to this name in the public DCIM folder and the camera result reads the
	 * same path back, so both places depend on it.
	 */
	private final static String IMAGE_FILE_NAME = "image.jpg";
	
	/**
	 * The three request codes tell the gallery, camera and crop results apart in onActivityResult,
	 * so they must stay distinct.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	
	private static final int CAMERA_REQUEST_CODE = 1;
	
	private static final int RESULT_REQUEST_CODE = 2;
	/** 弹出的下标菜单 */
	LinearLayout overflow;
	/** Personal Name*/
	private NoEmojiEditText ed_name;
	/** Personal Nickname*/
	private NoEmojiEditText ed_nickname;
	/** Personal Mobile Phone Number*/
	private TextView ed_phone;
	/** Personal Address*/
	private NoEmojiEditText ed_address;
	/** Personal gender*/
	private TextView tv_sex;
	/** Personal heading*/
	private CircleImageView image;
	/** 软键盘管理类 */
	private InputMethodManager manager;
	/** 保存 */
	View.OnClickListener saveInfo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			save();
		}
	};
	/** 编辑 */
	View.OnClickListener editInfo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			edit();
		}
	};
	/** 退出编辑模式 */
	View.OnClickListener exitEdit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitEdit();
		}
	};
	/** 退出整个页面 */
	View.OnClickListener exit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Index of the choice in the sex picker (0 for the first entry, 1 for the second), sent as-is
	 * with the upload. bindInfo sets it from the stored profile.
	 */
	int sexInt = 0;
	/**
	 * Stays null until a crop result arrives, so a save without a new photo passes null to
	 * disposeImage. Leaving edit mode drops it.
	 */
	private Bitmap userHeadBitmap =null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back button finishes the screen, and the right button starts in its "enter edit
		// mode" role.
		baseInit(R.layout.activity_person_info, getString(R.string.title_activity_person_info), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, editInfo);
		// This icon matches the editInfo listener; edit() and exitEdit() always change the icon
		// and the listener together.
		baseBtnRight().setImageResource(R.drawable.btn_edit);
		findViews();
		bindInfo();
	}
	/**
	 * findViews ，组件的初始化<br/>
	 * <br/>
	 * 创建整体
	 */			
	private void findViews() {
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		overflow = (LinearLayout) findViewById(R.id.overflow);
		
		ed_name = (NoEmojiEditText) findViewById(R.id.person_name);
		ed_nickname = (NoEmojiEditText) findViewById(R.id.person_nickname);
		ed_phone = (TextView) findViewById(R.id.person_phone);
		ed_address = (NoEmojiEditText) findViewById(R.id.person_address);
		tv_sex = (TextView) findViewById(R.id.person_sex);
		image = (CircleImageView) findViewById(R.id.person_info_head);
		
		findViewById(R.id.person_sex_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// List order defines sexInt: position 0 is the first entry and 1 the second.
				// bindInfo maps the stored sex back with the same string, so this order and that
				// mapping must agree.
				final List<String> strs = new ArrayList<String>();
				strs.add("男");
				strs.add("女");
				ClspListDialog.getInstance().show(PersonInfoActivity.this, strs, new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						sexInt = position;
						tv_sex.setText(strs.get(position));
						ClspListDialog.getInstance().dismiss();
					}
				});
				
			}
		});
		
		findViewById(R.id.person_info_image_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		
	}
	/**
	 * edit ：编辑的时候<br/>
	 * <br/>
	 */			
	private void edit() {
		// In edit mode the right button saves, and the left button cancels editing instead of
		// finishing. Hiding overflow is what onBackPressed checks.
		baseBtnRight().setImageResource(R.drawable.btn_save);
		baseBtnRight().setOnClickListener(saveInfo);
		baseBtnLeft().setOnClickListener(exitEdit);
		
		overflow.setVisibility(View.GONE);
		
		// Focus moves to the nickname field, and the keyboard is then dismissed so it does not pop
		// up by itself.
		ed_nickname.requestFocus();
		hideKeyboard();
	}
	/**
	 * exitEdit : 退出编辑模式<br/>
	 * <br/>
	 * 页面的简单初始化
	 */			
	private void exitEdit() {
		// Restores the view-mode buttons. bindInfo then reloads every field from
		// ApplicationHelper, so unsaved edits are dropped, the new photo with them.
		baseBtnLeft().setOnClickListener(exit);
		baseBtnRight().setImageResource(R.drawable.btn_edit);
		baseBtnRight().setOnClickListener(editInfo);
		overflow.setVisibility(View.VISIBLE);
		// Moving focus to this view takes it off the edit fields before hideKeyboard runs.
		findViewById(R.id.foucs).requestFocus();
		userHeadBitmap = null;
		bindInfo();
		hideKeyboard();
	}
	/**
	 * save ：保存整个修改<br/>
	 */		
	private void save() {

		// Only the nickname is required; the other fields may be empty when uploading.
		if(ApplicationHelper.isEmpty(ed_nickname.getText().toString())) {
			ToastUtil.showToast(PersonInfoActivity.this, "昵称不能为空");
		}else {
			CircleDialog.getInstance().showDialog(PersonInfoActivity.this, "正在修改用户资料，请勿退出", false);
			new ModifyInfo().execute();
		}
		
	}
	/**
	 * bindInfo : 绑定ApplicationHelper中的用户资料<br/>
	 * <br/>
	 * 页面的简单初始化
	 */			
	private void bindInfo() {
		UserInfo bean = ApplicationHelper.getUserInfo();
		// The "请设置" name marks a profile not yet filled in, so the editable fields are cleared and
		// sexInt keeps its current value. Phone and photo are bound in both branches.
		if(bean.getName().equals("请设置")) {
			ed_name.setText("");
			ed_nickname.setText("");
			tv_sex.setText("");
			ed_address.setText("");
		}else {
			ed_name.setText(bean.getName());
			ed_nickname.setText(bean.getNickName());
			tv_sex.setText(bean.getSex());
			// Any value other than the second entry maps to 0; for example, an empty or unknown
			// sex becomes 0.
			sexInt = "女".equals(bean.getSex()) ? 1 : 0;
			ed_address.setText(bean.getAddress());
		}

		ed_phone.setText(bean.getMobile());
		mLoad.getInstance().imageLoader.displayImage(bean.getImagePath(), image, mLoad.getInstance().optionUser);
	}
	/**
	 * showError : 显示错误信息<br/>
	 */	
	private void showError(final String message) {
		
		// Retry always reruns the full ModifyInfo upload, so a failure in the GetUserInfo sync
		// step also re-uploads before refetching.
		ClspDialog.getInstance().show(PersonInfoActivity.this, message + "是否重试？", new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClspDialog.getInstance().dismiss();
				CircleDialog.getInstance().showDialog(PersonInfoActivity.this, "正在修改用户资料", true);
				new ModifyInfo().execute();
			}
		});
		
	}
	
	class ModifyInfo extends AsyncTask<String,String,JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// The upload reads the field texts when the task runs. sexInt is sent as the picker
			// index, and userHeadBitmap is null when no crop result arrived.
			return GetData.uploadAgentInfo(ApplicationHelper.getAgentId(), ApplicationHelper.disposeImage( userHeadBitmap), 
					ed_nickname.getText().toString(), ed_name.getText().toString(), sexInt, 
					ed_phone.getText().toString(), ed_address.getText().toString());			
		}

		@Override
		public void onPostExecute(JSONObject json) {
			CircleDialog.getInstance().dismiss();
			// A null result is treated as a network failure. A response whose code check fails
			// shows the server's own message in the retry dialog.
			if(json==null) {
				showError("修改失败，请检查网络，");
			}else {
				// Success does not leave edit mode yet; a second dialog covers the profile
				// refetch.
				if (AnalyzeJson.justCode(json)) {
					CircleDialog.getInstance().showDialog(PersonInfoActivity.this, "修改成功，正在同步用户资料", false);
					new GetUserInfo().execute();
				}else {
					showError(AnalyzeJson.justMessage(json));
				}
			}
		}
	}
	class GetUserInfo extends AsyncTask<String,String,UserInfo> {

		@Override
		protected UserInfo doInBackground(String... params) {
			return GetData.getAgentInfo(ApplicationHelper.getAgentId());					
			
		}

		@Override
		public void onPostExecute(UserInfo userInfo) {
			CircleDialog.getInstance().dismiss();
			// After a successful refetch, exitEdit restores the view-mode buttons and rebinds
			// every field from ApplicationHelper.
			if(userInfo==null) {
				showError("同步用户资料失败，请检查网络，");
			}else {
				exitEdit();						
			}
		}
	}
	/**
	 * hideKeyboard : 隐藏键盘<br/>
	 */		
	private void hideKeyboard(){
		// Hiding is skipped when the window's soft input mode is already SOFT_INPUT_STATE_HIDDEN.
		// A focused view is needed because its window token is passed to the manager.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
		if (getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void showDialog() {
		final List<String> strs = new ArrayList<String>();
		strs.add("选择本地图片");
		strs.add("拍照");
		ClspListDialog.getInstance().show(PersonInfoActivity.this, strs, new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens a content picker for images, and 1 opens the camera; each
				// closes the list dialog after launching.
				switch (position) {
				case 0:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); 
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					ClspListDialog.getInstance().dismiss();
					break;
				case 1:
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The output file is set only when external storage is mounted. Otherwise the
					// camera is still launched, but its result handler shows a toast instead of
					// cropping.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						File file = new File(path, IMAGE_FILE_NAME);

						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					}
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					ClspListDialog.getInstance().dismiss();
					break;
				default:
					break;
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored for every request code, but super still receives them.
		if (resultCode != RESULT_CANCELED) {
		switch (requestCode) {

		case IMAGE_REQUEST_CODE:

			startPhotoZoom(data.getData());

			break;

		case CAMERA_REQUEST_CODE:
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

				File tempFile = new File(path, IMAGE_FILE_NAME);
				// The photo is read back from the same DCIM file that showDialog gave the camera,
				// and that file is handed to the crop step.
				startPhotoZoom(Uri.fromFile(tempFile));

			} else {
				Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
			break;

		case RESULT_REQUEST_CODE:
			// The crop activity may return no intent; then the current photo is kept.
			if (data != null) {
				getImageToView(data);
			}
			break;
		}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// The crop request is 1:1 with 340×340 output. return-data makes the bitmap come back in
		// the "data" extra read by getImageToView, under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 340);
		intent.putExtra("outputY", 340);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The photo shows at once and is kept for the next upload until exitEdit clears it.
			userHeadBitmap = extras.getParcelable("data");
			image.setImageBitmap(userHeadBitmap);
		}
	}

	@Override
	public void onBackPressed() {
		// An overflow set to GONE means edit mode, so back cancels the edits instead of leaving
		// the screen.
		if (overflow.getVisibility() == View.GONE) {
			exitEdit();
		}else {
			finish();
		}
	}

}

/*
 * Lets the user fill four certificate photo slots, each picked from the gallery or taken with the
 * camera, and uploads each picture to the server as soon as it is chosen. On start GetAuthData
 * fetches the stored record, and SetImage loads the four strings from its positiveID, backID,
 * agentID and other fields into the slots. The shared field selectId names the slot being worked
 * on: a slot button sets it, and uploadPhoto, UploadAuthData and setImage all read it later, so it
 * must not change between picking a photo and the upload finishing. The status read when the
 * activity is built decides whether the bottom button submits the certification or only shows and
 * hides the add buttons.
 */
package com.lanvavio.ccia;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspAlert;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.tools.ClspListDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.ImageUtils;
import com.lanvavio.ccia.utils.ScreenUtils;
import com.lanvavio.ccia.utils.mLoad;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonCertificationActivity extends BaseActivity {
	private Button btnAdd0,btnAdd1,btnAdd2,btnAdd3,btnSubmit;
	private ScrollView layoutScroll;
	
	private ImageView id0,id1,id2,id3;
	/**
	 * Decoded pictures for slots 0 to 3, written by uploadPhoto or SetImage and read by
	 * UploadAuthData and setImage.
	 */
	Bitmap photo0,photo1,photo2,photo3;
	/**
	 * Slot index 0 to 3; any other value makes every switch on it do nothing.
	 */
	private int selectId = 0;
	
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	
	/**
	 * The capture request and onActivityResult each build the same path in the public DCIM
	 * directory from this name, so the camera's output is found again only because both use it.
	 */
	private static final String IMAGE_FILE_NAME = "image.jpg";

	/**
	 * Read once when the instance is constructed, before onCreate runs; only the value 2 wires the
	 * button to submission, and a successful Submit sets it to 1.
	 */
	int status = ApplicationHelper.getUserInfo().getAuthStatus();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_person_certification, getString(R.string.title_activity_person_certification),true);
		findViews();
		// Must run after findViews, because it changes the buttons that findViews looks up.
		initSubmit();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		id0.setVisibility(View.GONE);
		id0.setVisibility(View.VISIBLE);
	}


	/**
	 * Used only when status is not 2: tracks whether the add buttons are currently shown.
	 */
	private boolean isEdit = false;
	private void findViews(){
		btnAdd0 = ((Button) findViewById(R.id.add_idcard_0));
		btnAdd1 = ((Button) findViewById(R.id.add_idcard_1));
		btnAdd2 = ((Button) findViewById(R.id.add_idcard_2));
		btnAdd3 = ((Button) findViewById(R.id.add_idcard_3));
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		layoutScroll = (ScrollView) findViewById(R.id.layout_scroll);
		
		id0 = (ImageView) findViewById(R.id.idcard0);
		id1 = (ImageView) findViewById(R.id.idcard1);
		id2 = (ImageView) findViewById(R.id.idcard2);
		id3 = (ImageView) findViewById(R.id.idcard3);
		
		// Each add button records its slot before opening the chooser, so the result later lands
		// in that slot.
		btnAdd0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectId = 0;
				showDialog();
			}
		});
		
		btnAdd1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectId = 1;
				showDialog();
			}
		});
		
		btnAdd2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectId = 2;
				showDialog();
			}
		});
		
		btnAdd3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectId = 3;
				showDialog();
			}
		});
		
		// Started after every view is bound, since its answer ends up writing into the image
		// views.
		new GetAuthData().execute();
		
	}
	
	private void initSubmit(){
		// With any other status the add buttons start hidden. The button then only flips edit
		// mode: the first press shows them and reads 确定, the next hides them again. Nothing is
		// submitted, because each photo is already uploaded when it is picked.
		if(status == 2){
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CircleDialog.getInstance().showDialog(PersonCertificationActivity.this, "正在提交认证", false);
					new Submit().execute();
				}
			});
		}else{
			btnAdd0.setVisibility(View.GONE);
			btnAdd1.setVisibility(View.GONE);
			btnAdd2.setVisibility(View.GONE);
			btnAdd3.setVisibility(View.GONE);
			btnSubmit.setText("修改");
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isEdit = !isEdit;
					if(isEdit){
						btnAdd0.setVisibility(View.VISIBLE);
						btnAdd1.setVisibility(View.VISIBLE);
						btnAdd2.setVisibility(View.VISIBLE);
						btnAdd3.setVisibility(View.VISIBLE);
						btnSubmit.setText("确定");
					}else{
						btnAdd0.setVisibility(View.GONE);
						btnAdd1.setVisibility(View.GONE);
						btnAdd2.setVisibility(View.GONE);
						btnAdd3.setVisibility(View.GONE);
						btnSubmit.setText("修改");
					}
					// Returns to the top after each toggle so the slots are in view.
					layoutScroll.scrollTo(0, 0);
				}
			});
		}
	}
	
	/**
	 * The message is shown with a retry question appended; callers pass text ending in a comma or
	 * a server message.
	 */
	private void showError(String message){
		ClspDialog.getInstance().show(this, message+"是否重试？", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClspDialog.getInstance().dismiss();
				// Retrying re-uploads whichever slot selectId names at the time of the click. Its wait
				// cannot be cancelled, so no other slot is picked while the upload runs.
				CircleDialog.getInstance().showDialog(PersonCertificationActivity.this, "正在上传照片，请稍候", false);
				new UploadAuthData().execute();
			}
		});
	}
	
	/**
	 * Position 0 of the list opens the gallery and position 1 the camera; the dialog is dismissed
	 * only after the matching activity is started.
	 */
	private void showDialog(){
		List<String> strs = new ArrayList<String>();
		strs.add("选择本地图片");
		strs.add("拍照");
		ClspListDialog.getInstance().show(this, strs, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery
							.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery,
							IMAGE_REQUEST_CODE);
					ClspListDialog.getInstance().dismiss();
					break;
				case 1:
					// When no storage is mounted, no EXTRA_OUTPUT is set; onActivityResult then
					// shows the no-card toast instead of reading the file.
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可以用，可用进行存储
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {

						File path = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						File f = new File(path, IMAGE_FILE_NAME);

						intentFromCapture.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(f));
					}

					startActivityForResult(intentFromCapture,
							CAMERA_REQUEST_CODE);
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
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			// Both request codes end in uploadPhoto with a content or file URI.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				uploadPhoto(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					// The camera's picture is read back from the DCIM file given in showDialog,
					// not from the returned intent.
					File tempFile = new File(path, IMAGE_FILE_NAME);
					uploadPhoto(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decode the image into the selected slot and upload it
	 * 
	 * @param uri
	 */
	public void uploadPhoto(Uri uri) {
		// 得到bitmap
		ContentResolver cr = this.getContentResolver();
		try {
			InputStream in = cr.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// Decoding reads the full-size image; shrinking happens only later, in UploadAuthData
			// through ImageUtils.comp.
			in.close();
			// A file that is no picture decodes to null: nothing is kept or sent.
			if (bitmap == null) {
				Toast.makeText(getApplicationContext(), "无法读取该图片", Toast.LENGTH_SHORT).show();
				return;
			}
			Log.e("bitmap height", bitmap.getHeight() + "");
			Log.e("bitmap width", bitmap.getWidth() + "");
			Log.e("screen width", ScreenUtils.getScreenWidth(this) + "");
			switch (selectId) {
			case 0:
				// The bitmap is stored before the upload, so after a failure the retry in
				// showError can send it again. The image view changes only on success.
				photo0 = bitmap;
				break;
			case 1:
				photo1 = bitmap;
				break;
			case 2:
				photo2 = bitmap;
				break;
			case 3:
				photo3 = bitmap;
				break;

			default:
				break;
			}

			CircleDialog.getInstance().showDialog(PersonCertificationActivity.this, "正在上传照片，请稍候", false);
			new UploadAuthData().execute();
		} catch (IOException e) {
			Log.e("Exception", e.getMessage(), e);
			Toast.makeText(getApplicationContext(), "无法读取该图片", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * 获取图片在imageView上的比例高度
	 * @param bitmap
	 * @param iv
	 * @return
	 */
	public int getHeight(Bitmap bitmap, ImageView iv) {
		// Scales the bitmap's height by the view's measured width over the bitmap width: a 1000 by
		// 600 bitmap in a 500-wide view gives 500 / 1000 * 600 = 300. A view not yet measured has
		// width 0, which gives height 0.
		float wrapImageWidth = bitmap.getWidth();
		float wrapImageHeight = bitmap.getHeight();
		float wrapWidth = iv.getMeasuredWidth();
		// 按照比例 求解WrapHeight
		int wrapHeight = (int) (wrapWidth / wrapImageWidth * wrapImageHeight);
		return wrapHeight;
	}
	
	/**
	 * Shows only the slot that selectId names, and leaves a slot whose photo is null untouched.
	 */
	public void setImage(){
		switch (selectId) {
		case 0:
			if(photo0 != null){
				id0.setImageBitmap(photo0);
				ViewGroup.LayoutParams params = id0.getLayoutParams();
				// The new height is written into the view's existing params object rather than set
				// through setLayoutParams.
				params.height = getHeight(photo0, id0);
			}
			break;
		case 1:
			if(photo1 != null){
				id1.setImageBitmap(photo1);
				ViewGroup.LayoutParams params = id1.getLayoutParams();
				params.height = getHeight(photo1, id1);
			}
			break;
		case 2:
			if(photo2 != null){
				id2.setImageBitmap(photo2);
				ViewGroup.LayoutParams params = id2.getLayoutParams();
				params.height = getHeight(photo2, id2);
			}
			break;
		case 3:
			if(photo3 != null){
				id3.setImageBitmap(photo3);
				ViewGroup.LayoutParams params = id3.getLayoutParams();
				params.height = getHeight(photo3, id3);
			}
			break;

		default:
			break;
		}
	}
	
	public void onImageViewClick(View v){
		ImageView iv = (ImageView) v;
		// The drawable is handed over through a static field of BigImageActivity instead of the
		// intent, so it must be set before the activity starts.
		BigImageActivity.drawable = iv.getDrawable();
		baseStart(BigImageActivity.class);
	}
	
	/**
	 * Loads the saved certification record for the current agent id. A failure offers a retry;
	 * cancelling that dialog closes the activity.
	 */
	class GetAuthData extends AsyncTask<String, String, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			return GetData.getAuthData(ApplicationHelper.getAgentId());
		}
		
		public void onPostExecute(JSONObject result) {
			// A retry shows a wait that every answer closes.
			CircleDialog.getInstance().dismiss();
			if(result == null){
				ClspDialog.getInstance().show(PersonCertificationActivity.this, "获取认证信息失败，是否重试？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						CircleDialog.getInstance().showDialog(PersonCertificationActivity.this, "正在获取认证信息", false);
						new GetAuthData().execute();
					}
				});
				ClspDialog.getInstance().setCancelOnClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						finish();
					}
				});
				return;
			}
			// A response without a success code, or with no first data element, leaves every slot
			// empty without any message.
			if(AnalyzeJson.justCode(result)){
				JSONArray jr = AnalyzeJson.getData(result);
				JSONObject jb = jr.optJSONObject(0);
				if(jb == null){
					return;
				}
				String positiveId = jb.optString("positiveID");
				String backId = jb.optString("backID");
				String agentId = jb.optString("agentID");
				String other = jb.optString("other");
				
				// Unlike the other waits here, this one can be cancelled by the user.
				CircleDialog.getInstance().showDialog(PersonCertificationActivity.this, "正在获取证件图片", true);
				// The argument order fixes the slots: positiveID to 0, backID to 1, agentID to 2,
				// other to 3.
				new SetImage().execute(positiveId,backId,agentId,other);
			}
		}
	}
	
	class SetImage extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			// Runs on the background thread and writes the shared photo fields directly, one
			// synchronous load after another.
			photo0 = mLoad.getInstance().imageLoader.loadImageSync(params[0], mLoad.getInstance().options);
			photo1 = mLoad.getInstance().imageLoader.loadImageSync(params[1], mLoad.getInstance().options);
			photo2 = mLoad.getInstance().imageLoader.loadImageSync(params[2], mLoad.getInstance().options);
			photo3 = mLoad.getInstance().imageLoader.loadImageSync(params[3], mLoad.getInstance().options);
			return null;
		}
		
		public void onPostExecute(String result) {
			try {
				CircleDialog.getInstance().dismiss();
				// Reuses setImage by stepping selectId through every slot. It is left at 3, which
				// does no harm because each add button sets it again before use.
				selectId = 0;
				setImage();
				selectId = 1;
				setImage();
				selectId = 2;
				setImage();
				selectId = 3;
				setImage();
			} catch (Exception e) {
			}
			
		}
	}
	
	/**
	 * Submits the certification for the current agent id; a null answer is treated as a network
	 * failure and offers a retry.
	 */
	class Submit extends AsyncTask<String, String, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			return GetData.submitAuthData(ApplicationHelper.getAgentId());
		}
		
		public void onPostExecute(JSONObject result) {
			CircleDialog.getInstance().dismiss();
			if(result == null){
				ClspDialog.getInstance().show(PersonCertificationActivity.this, "提交认证失败，请检查你的网络，是否重试？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ClspDialog.getInstance().dismiss();
						CircleDialog.getInstance().showDialog(PersonCertificationActivity.this, "正在提交认证", false);
						new Submit().execute();
					}
				});
			}else if(AnalyzeJson.justCode(result)){
				// Switching status to 1 and rerunning initSubmit hides the add buttons and
				// replaces the click listener with the edit toggle.
				status = 1;
				initSubmit();
			}else {
				ClspAlert.getInstance().show(PersonCertificationActivity.this, AnalyzeJson.justMessage(result));
			}
		}
	}

	
	/**
	 * Uploads the photo of the selected slot, with the other three image arguments left null.
	 */
	class UploadAuthData extends AsyncTask<String, String, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jo = null;
			// selectId is read on the background thread when the task runs. The argument position
			// passed to uploadAuthData equals the slot number.
			switch (selectId) {
			case 0:
				jo = GetData.uploadAuthData(ApplicationHelper.getAgentId(), ApplicationHelper.disposeImage(ImageUtils.comp(photo0)), null, null, null);
				break;
			case 1:
				jo = GetData.uploadAuthData(ApplicationHelper.getAgentId(), null, ApplicationHelper.disposeImage(ImageUtils.comp(photo1)), null, null);
				break;
			case 2:
				jo = GetData.uploadAuthData(ApplicationHelper.getAgentId(), null, null, ApplicationHelper.disposeImage(ImageUtils.comp(photo2)), null);
				break;
			case 3:
				jo = GetData.uploadAuthData(ApplicationHelper.getAgentId(), null, null, null, ApplicationHelper.disposeImage(ImageUtils.comp(photo3)));
				break;

			default:
				// An out-of-range slot uploads nothing and returns null, which onPostExecute
				// reports as a network failure.
				break;
			}
			return jo;
		}
		
		@Override
		public void onPostExecute(JSONObject result) {
			CircleDialog.getInstance().dismiss();
			if(result == null){
				showError("上传失败，请检查你的网络，");
			}else if(AnalyzeJson.justCode(result)){
				Toast.makeText(PersonCertificationActivity.this, "上传成功", Toast.LENGTH_LONG).show();
				// selectId still names the uploaded slot here, so only that image view is
				// refreshed.
				setImage();
			}else{
				showError(AnalyzeJson.justMessage(result));
			}
		}
	}

}

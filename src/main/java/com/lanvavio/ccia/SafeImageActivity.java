/*
 * Lets the user fill fixed image slots (ten typed slots plus an open "other" slot) from the
 * gallery or the camera, and uploads each image as soon as it is chosen. A slot button stores its
 * index in selectId and opens a source dialog. The picked image comes back through
 * onActivityResult to uploadPhoto, which decodes it and starts UploadAuthData. The task compresses
 * the image into that slot's bitmap field and sends it with a type code and the image id from the
 * shared bean. On success the preview is shown and the returned imageID is written back, so each
 * later upload carries the id of the one before; selectId is the only link between these steps.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.ccia.bean.DriverBean;
import com.lanvavio.ccia.cmd.AnalyzeJson;
import com.lanvavio.ccia.cmd.GetData;
import com.lanvavio.ccia.tools.CircleDialog;
import com.lanvavio.ccia.tools.ClspDialog;
import com.lanvavio.ccia.tools.ClspListDialog;
import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.ImageUtils;
import com.lanvavio.ccia.utils.InsApplication;
import com.lanvavio.ccia.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 安全保险图片上传
 */
public class SafeImageActivity extends BaseSafeActivity {
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * The camera writes to this one name under DCIM and the result is read back from the same
	 * path, so each capture overwrites the previous file.
	 */
	private static final String IMAGE_FILE_NAME = "image.jpg";
	
	/**
	 * Single-digit views form the front row, with slot indices 0 to 4. Double-digit views form the
	 * back row, with indices 5 to 9, as the selectId values set below and the front/back titles
	 * show.
	 */
	LinearLayout ll0,ll1,ll2,ll3,ll4;
	ImageView image0,image1,image2,image3,image4;
	TextView title0,title1,title2,title3,title4;
	TextView hintOther;
	Button btnAdd0,btnAdd1,btnAdd2,btnAdd3,btnAdd4;
	LinearLayout ll00,ll10;
	RelativeLayout llOther;
	ImageView image00,image10,image20,image30,image40;
	TextView title00,title10,title20,title30,title40;
	Button btnAdd00,btnAdd10,btnAdd20,btnAdd30,btnAdd40,btnAddOther;
	/**
	 * Compressed bitmaps, one per slot. UploadAuthData writes them on its background thread;
	 * setImage and retries read them later.
	 */
	Bitmap photo0,photo1,photo2,photo3,photo4;
	Bitmap	photo00,photo10,photo20,photo30,photo40;
	Bitmap photoOther;
	/**
	 * Counts successful uploads to the "other" slot; slot 10 has no preview, so only this count is
	 * shown.
	 */
	int otherSuccessNumber = 0;
	Button btnNext;
	
	/**
	 * Slot currently being filled: 0 to 9 index into types, and 10 means the "other" slot. It is
	 * set by a button tap and read again when the camera or gallery result returns and when the
	 * upload runs.
	 */
	private int selectId = 0;
	
	/**
	 * Type code sent for each slot, indexed by selectId; for example, slot 5 (btnAdd00) is sent as
	 * "DLB".
	 */
	String[] types = {"DLF","ICF","PF1","PF2","PF3","DLB","ICB","PB1","PB2","PB3"};
	String other = "OTHER";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InsApplication.getInstance().addActivity(this);
		baseContentView(R.layout.activity_safe_image);
		findViews();
		changeDisplay();
		// Clears the stored image id, so the first upload from this screen sends no previous id.
		ApplicationHelper.getSafeSelfBean().setImageId(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hiding and re-showing image0 in one pass leaves it visible, but each change to or from
		// GONE requests a new layout.
		image0.setVisibility(View.GONE);
		image0.setVisibility(View.VISIBLE);
	}
	private void findViews() {
		ll0 = (LinearLayout) findViewById(R.id.ll_add0);
		ll1 = (LinearLayout) findViewById(R.id.ll_add1);
		ll2 = (LinearLayout) findViewById(R.id.ll_add2);
		ll3 = (LinearLayout) findViewById(R.id.ll_add3);
		ll4 = (LinearLayout) findViewById(R.id.ll_add4);
		image0 = (ImageView) findViewById(R.id.idcard0);
		image1 = (ImageView) findViewById(R.id.idcard1);
		image2 = (ImageView) findViewById(R.id.idcard2);
		image3 = (ImageView) findViewById(R.id.idcard3);
		image4 = (ImageView) findViewById(R.id.idcard4);
		title0 = (TextView) findViewById(R.id.head0);
		title1 = (TextView) findViewById(R.id.head1);
		title2 = (TextView) findViewById(R.id.head2);
		title3 = (TextView) findViewById(R.id.head3);
		title4 = (TextView) findViewById(R.id.head4);
		hintOther = (TextView) findViewById(R.id.hint_other);
		btnAdd0 = (Button) findViewById(R.id.add_idcard_0);
		btnAdd1 = (Button) findViewById(R.id.add_idcard_1);
		btnAdd2 = (Button) findViewById(R.id.add_idcard_2);
		btnAdd3 = (Button) findViewById(R.id.add_idcard_3);
		btnAdd4 = (Button) findViewById(R.id.add_idcard_4);
		ll00 = (LinearLayout) findViewById(R.id.ll_add00);
		ll10 = (LinearLayout) findViewById(R.id.ll_add10);
		llOther = (RelativeLayout) findViewById(R.id.ll_other_hint);
		image00 = (ImageView) findViewById(R.id.idcard00);
		image10 = (ImageView) findViewById(R.id.idcard10);
		image20 = (ImageView) findViewById(R.id.idcard20);
		image30 = (ImageView) findViewById(R.id.idcard30);
		image40 = (ImageView) findViewById(R.id.idcard40);
		title00 = (TextView) findViewById(R.id.head00);
		title10 = (TextView) findViewById(R.id.head10);
		title20 = (TextView) findViewById(R.id.head20);
		title30 = (TextView) findViewById(R.id.head30);
		title40 = (TextView) findViewById(R.id.head40);
		btnAdd00 = (Button) findViewById(R.id.add_idcard_00);
		btnAdd10 = (Button) findViewById(R.id.add_idcard_10);
		btnAdd20 = (Button) findViewById(R.id.add_idcard_20);
		btnAdd30 = (Button) findViewById(R.id.add_idcard_30);
		btnAdd40 = (Button) findViewById(R.id.add_idcard_40);
		btnAddOther = (Button) findViewById(R.id.add_idcard_other);
		btnNext = (Button) findViewById(R.id.btn_next);
		// Moves on to SafeOtherActivity without checking which slots have been uploaded.
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				baseStart(SafeOtherActivity.class);	
			}
		});
		// Every add button sets its slot index before the dialog opens, because the activity
		// result that follows carries no slot information of its own.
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
		btnAdd4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectId = 4;
				showDialog();
			}
		});
		btnAdd00.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectId = 5;
				showDialog();
			}
		});
		btnAdd10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectId = 6;
				showDialog();
			}
		});
		btnAdd20.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectId = 7;
				showDialog();
			}
		});
		btnAdd30.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectId = 8;
				showDialog();
			}
		});
		btnAdd40.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectId = 9;
				showDialog();
			}
		});
		btnAddOther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectId = 10;
				showDialog();
			}
		});
		// Tapping any preview opens BigImageActivity, handing over the shown drawable through a
		// static field on that class.
		image0.setOnClickListener(imageOnClick);
		image1.setOnClickListener(imageOnClick);
		image2.setOnClickListener(imageOnClick);
		image3.setOnClickListener(imageOnClick);
		image4.setOnClickListener(imageOnClick);
		
		image00.setOnClickListener(imageOnClick);
		image10.setOnClickListener(imageOnClick);
		image20.setOnClickListener(imageOnClick);
		image30.setOnClickListener(imageOnClick);
		image40.setOnClickListener(imageOnClick);
		
	}
	private void changeDisplay() {
		// The driver count decides how many driver rows (ll2 to ll4) appear and which names head
		// them. For example, two drivers show ll2 and ll3 titled with the first two names and hide
		// ll4. A size above 3 matches no case, so the layout's own visibility stays.
		List<DriverBean> list = ApplicationHelper.getSafeSelfBean().getDrivers();
		switch (list.size()) {
		case 0:
			ll2.setVisibility(View.GONE);
			ll3.setVisibility(View.GONE);
			ll4.setVisibility(View.GONE);
			break;
		case 1:
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.GONE);
			ll4.setVisibility(View.GONE);
			title2.setText(list.get(0).getJsry() + "驾驶证（正面）") ;
			title20.setText(list.get(0).getJsry() + "驾驶证（反面）");
			break;
		case 2:
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE);
			ll4.setVisibility(View.GONE);
			title2.setText(list.get(0).getJsry() + "驾驶证（正面）") ;
			title3.setText(list.get(1).getJsry() + "驾驶证（正面）") ;
			title20.setText(list.get(0).getJsry() + "驾驶证（反面）");
			title30.setText(list.get(1).getJsry() + "驾驶证（反面）");
			break;
		case 3:
			ll2.setVisibility(View.VISIBLE);
			ll3.setVisibility(View.VISIBLE);
			ll4.setVisibility(View.VISIBLE);
			title2.setText(list.get(0).getJsry() + "驾驶证（正面）") ;
			title3.setText(list.get(1).getJsry() + "驾驶证（正面）") ;
			title4.setText(list.get(2).getJsry() + "驾驶证（正面）") ;
			title20.setText(list.get(0).getJsry() + "驾驶证（反面）");
			title30.setText(list.get(1).getJsry() + "驾驶证（反面）");
			title40.setText(list.get(2).getJsry() + "驾驶证（反面）");
			break;
		}
		
	}
	/**
	 * The dialog rows are matched by position: 0 is the gallery and 1 is the camera.
	 */
	private void showDialog(){
		List<String> strs = new ArrayList<String>();
		strs.add("选择本地图片");
		strs.add("拍照");
		ClspListDialog.getInstance().show(this, strs, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					//选择本地图片
					Intent intentFromGallery = new Intent();
					// 设置文件类型
					intentFromGallery.setType("image/*");
					// ACTION_GET_CONTENT with an image type lets any picker app return a content
					// Uri, which is read back in onActivityResult.
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					ClspListDialog.getInstance().dismiss();
					break;
				case 1:
					//拍摄照片
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可用，存储照片文件
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
					}
					// The camera result is matched by request code; the photo itself is read from
					// the file, not from the returned Intent.
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					ClspListDialog.getInstance().dismiss();
					break;
				}
			}
		});
	}

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    // 结果码不等于取消时候  
	    if (resultCode != RESULT_CANCELED) {  
	        // Any result other than cancelled is handled; a gallery result reads its Uri from
	        // data.
	        switch (requestCode) {
	        case IMAGE_REQUEST_CODE:  
	            uploadPhoto(data.getData());  
	            break;
	        case CAMERA_REQUEST_CODE:  
	            // 判断存储卡是否可以用，可用进行存储  
	            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
	                // Rebuilds the same DCIM path that was handed to the camera as EXTRA_OUTPUT.
	                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	                File tempFile = new File(path, IMAGE_FILE_NAME);
	                uploadPhoto(Uri.fromFile(tempFile));  
	            } else {  
	                Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",  Toast.LENGTH_SHORT).show();  
	            }  
	            break;

	        default:  
	            break;
	        }  
	    }  

	    // Passed on to the base class after handling, whatever the result code.
	    super.onActivityResult(requestCode, resultCode, data);  
	}
	
	/** 
	 * 读取图片并上传 
	 * @param uri 
	 */  
	public void uploadPhoto(Uri uri) {  
	    // 拿到URI解析它
	    ContentResolver cr = this.getContentResolver();
	    // The full-size image is decoded here on the UI thread; compression happens later, inside
	    // the task.
	    Bitmap bitmap = null;
	    //拿到图片就要准备显示
	    try {
	        // openInputStream accepts both content Uris from the gallery and file Uris from the
	        // camera path.
	        InputStream in = cr.openInputStream(uri);
	        bitmap = BitmapFactory.decodeStream(in);
	        in.close();
	        // A file that is no picture decodes to null: nothing is sent.
	        if (bitmap == null) {
	            ToastUtil.showToast(this, "无法读取该图片");
	            return;
	        }
	        // The false argument makes the progress dialog impossible to cancel, which keeps the
	        // user from picking another slot mid-upload.
	        CircleDialog.getInstance().showDialog(this, "正在上传照片，请稍候", false);
	        new UploadAuthData().execute(bitmap);
	        
	    } catch (IOException e) {  
	        Log.e("Exception", e.getMessage(),e);
	        ToastUtil.showToast(this, "无法读取该图片");
	    }  

	}
	
	/**
	 * The result keeps the aspect ratio at the view's measured width. For example, a 800x600
	 * bitmap in a view measured 400 wide gives 400/800*600 = 300. If the view has not been
	 * measured yet, the width is 0 and so is the result.
	 */
	public int getHeight(Bitmap bitmap,ImageView view){
		// Floats keep the width ratio from being cut to an integer by division.
		float bitmapWidth = bitmap.getWidth(); // 图片宽度  
		float bitmapHeight = bitmap.getHeight(); // 图片高度  
		int width = view.getMeasuredWidth();
		return (int) (width/bitmapWidth * bitmapHeight);
	}
	/**
	 * Runs only after the server accepts an upload. It shows the compressed bitmap of the slot in
	 * selectId and sizes the view's height to the image's aspect ratio.
	 */
	public void setImage(){
		switch (selectId) {
		case 0:
			if(photo0!=null){
				image0.setImageBitmap(photo0);
				// The height is written straight into the layout params; getHeight reads the
				// measured width, so the view has to have been laid out already.
				image0.getLayoutParams().height = getHeight(photo0, image0);
			}
			break;
		case 1:
			if(photo1!=null){
				image1.setImageBitmap(photo1);
				image1.getLayoutParams().height = getHeight(photo1, image1);
			}
			break;
		case 2:
			if(photo2!=null){
				image2.setImageBitmap(photo2);
				image2.getLayoutParams().height = getHeight(photo2, image2);
			}
			break;
		case 3:
			if(photo3!=null){
				image3.setImageBitmap(photo3);
				image3.getLayoutParams().height = getHeight(photo3, image3);
			}
			break;
		case 4:
			if(photo4!=null){
				image4.setImageBitmap(photo4);
				image4.getLayoutParams().height = getHeight(photo4, image4);
			}
			break;
		case 5:
			if(photo00!=null){
				image00.setImageBitmap(photo00);
				image00.getLayoutParams().height = getHeight(photo00, image00);
			}
			break;
		case 6:
			if(photo10!=null){
				image10.setImageBitmap(photo10);
				image10.getLayoutParams().height = getHeight(photo10, image10);
			}
			break;
		case 7:
			if(photo20!=null){
				image20.setImageBitmap(photo20);
				image20.getLayoutParams().height = getHeight(photo20, image20);
			}
			break;
		case 8:
			if(photo30!=null){
				image30.setImageBitmap(photo30);
				image30.getLayoutParams().height = getHeight(photo30, image30);
			}
			break;
		case 9:
			if(photo40!=null){
				image40.setImageBitmap(photo40);
				image40.getLayoutParams().height = getHeight(photo40, image40);
			}
			break;
		case 10:
			// The counter rises once per accepted upload; after the third one the hint reads that
			// 3 images have been uploaded.
			otherSuccessNumber ++;
			ToastUtil.showToast(SafeImageActivity.this, "上传其他图片成功！");
			llOther.setVisibility(View.VISIBLE);
			hintOther.setText("现已成功上传" + otherSuccessNumber + "张图片");
			break;
		}
	}
	
	/**
	 * Compresses and uploads on a background thread, then reports on the UI thread. It is started
	 * with a bitmap for a new image, or with no arguments for a retry.
	 */
	class UploadAuthData extends AsyncTask<Bitmap, String,JSONObject> {
		
		@Override  
		protected JSONObject doInBackground(Bitmap... params) {
			// 重试时不传图片，沿用上次压缩后的图片
			if (params.length > 0) {
			Bitmap bitmap = params[0];
			// The compressed copy replaces the slot's previous bitmap before the upload, even if
			// this upload later fails.
			switch (selectId) {
			case 0:
				photo0 = ImageUtils.comp(bitmap);
				break;
			case 1:
				photo1 = ImageUtils.comp(bitmap);
				break;
			case 2:
				photo2 = ImageUtils.comp(bitmap);
				break;
			case 3:
				photo3 = ImageUtils.comp(bitmap);
				break;
			case 4:
				photo4 = ImageUtils.comp(bitmap);
				break;
			case 5:
				photo00 = ImageUtils.comp(bitmap);
				break;
			case 6:
				photo10 = ImageUtils.comp(bitmap);
				break;
			case 7:
				photo20 = ImageUtils.comp(bitmap);
				break;
			case 8:
				photo30 = ImageUtils.comp(bitmap);
				break;
			case 9:
				photo40 = ImageUtils.comp(bitmap);
				break;
			case 10:
				photoOther = ImageUtils.comp(bitmap);
				break;
			}
			}
			// Sends the slot's stored bitmap, converted by disposeImage, along with the agent id,
			// the type code and the image id from the last accepted upload. On a retry this reuses
			// the bitmap kept from the earlier attempt.
			switch (selectId) {
			case 0:
				return GetData.supplyInfo(ApplicationHelper.getAgentId(),types[selectId], ApplicationHelper.getSafeSelfBean().getImageId(),ApplicationHelper.disposeImage(photo0)); 
			case 1:
				return GetData.supplyInfo(ApplicationHelper.getAgentId(),types[selectId], ApplicationHelper.getSafeSelfBean().getImageId(),ApplicationHelper.disposeImage(photo1)); 
			case 2:
				return GetData.supplyInfo(ApplicationHelper.getAgentId(),types[selectId], ApplicationHelper.getSafeSelfBean().getImageId(),ApplicationHelper.disposeImage(photo2)); 
			case 3:
				return GetData.supplyInfo(ApplicationHelper.getAgentId(),types[selectId], ApplicationHelper.getSafeSelfBean().getImageId(),ApplicationHelper.disposeImage(photo3)); 
			case 4:
				return GetData.supplyInfo(ApplicationHelper.getAgentId(),types[selectId], ApplicationHelper.getSafeSelfBean().getImageId(),ApplicationHelper.disposeImage(photo4));
			case 5:
				return GetData.supplyInfo(ApplicationHelper.getAgentId(),types[selectId], ApplicationHelper.getSafeSelfBean().getImageId(),ApplicationHelper.disposeImage(photo00)); 
			case 6:
				return GetData.supplyInfo(ApplicationHelper.getAgentId(),types[selectId], ApplicationHelper.getSafeSelfBean().getImageId(),ApplicationHelper.disposeImage(photo10)); 
			case 7:
				return GetData.supplyInfo(ApplicationHelper.getAgentId(),types[selectId], ApplicationHelper.getSafeSelfBean().getImageId(),ApplicationHelper.disposeImage(photo20)); 
			case 8:
				return GetData.supplyInfo(ApplicationHelper.getAgentId(),types[selectId], ApplicationHelper.getSafeSelfBean().getImageId(),ApplicationHelper.disposeImage(photo30)); 
			case 9:
				return GetData.supplyInfo(ApplicationHelper.getAgentId(),types[selectId], ApplicationHelper.getSafeSelfBean().getImageId(),ApplicationHelper.disposeImage(photo40));
			case 10:
				return GetData.supplyInfo(ApplicationHelper.getAgentId(),other, ApplicationHelper.getSafeSelfBean().getImageId(),ApplicationHelper.disposeImage(photoOther));
			}
			// A selectId outside 0 to 10 sends nothing and returns null, which onPostExecute
			// reports as a failure.
			return null;
		}
		@Override
        public void onPostExecute(JSONObject jobj) {
			// The progress dialog is closed first in every case, before success or failure
			// handling.
			CircleDialog.getInstance().dismiss();
			if(jobj == null){
				showError("上传失败，请检查你的网络，");
			}else{
				// justCode decides whether the server accepted the image. The preview is updated
				// only then, and the returned imageID becomes the id sent with the next upload.
				if(AnalyzeJson.justCode(jobj)){
					Toast.makeText(SafeImageActivity.this, "上传成功", Toast.LENGTH_LONG).show();
					setImage();
					ApplicationHelper.getSafeSelfBean().setImageId(jobj.optString("imageID"));
				}else{
					// A rejected upload shows the server's own message, with the retry prompt
					// added by showError.
					showError(AnalyzeJson.justMessage(jobj));
				}
			}
			
		}
	}
	private void showError(String message){
		// The retry dialog re-runs the upload for the current selectId. Its progress dialog, like
		// the first one, cannot be cancelled, so selectId stays put while the upload runs.
		ClspDialog.getInstance().show(this, message + "是否重试？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClspDialog.getInstance().dismiss();
				CircleDialog.getInstance().showDialog(SafeImageActivity.this, "正在上传照片，请稍候", false);
				// Runs with no arguments, so doInBackground skips compression and resends the
				// bitmap already held for this slot.
				new UploadAuthData().execute();				
			}
		});
	}
	
	View.OnClickListener imageOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The cast holds because this listener is attached only to the ten preview ImageViews.
			ImageView image = (ImageView) v;
			BigImageActivity.drawable = image.getDrawable();
			baseStart(BigImageActivity.class);
		}
	};
}

/*
 * Shows a picture full screen for the user to crop. The picture comes from the "intentimg_uri"
 * path, or from the app's Pictures/photo.jpg when that path is empty. It is turned upright by its
 * EXIF orientation and scaled to screen width, and UniuCropView is sized to match. The crop button
 * scales the selection to 512 px wide and writes it as a JPEG under
 * Android/data/<package>/files/folderName/fileName, then returns RESULT_OK. A missing image, an
 * unopenable file or the cancel button return RESULT_CANCELED. PhotoActivity turns these into
 * Unity messages.
 */
package com.rentetor.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentetor.ResourceUtil;
import com.rentetor.SDkLoger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UniuCroActivty extends Activity {

	private UniuCropView myCropView;

	private File imgfile;

	private String folderName = "";
	public String fileName = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	//移除标题栏
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	// Both window settings come before setContentView, which requestWindowFeature requires.
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	//显示Activity界面
	setContentView(ResourceUtil.getLayoutId(this, "uniu_cropic"));

		// Layout and view IDs are resolved by name at runtime through ResourceUtil.
		myCropView      = findViewById(ResourceUtil.getId(this, "myCropView"));
		ImageView btnCrop    = findViewById(ResourceUtil.getId(this, "btn_crop"));
		ImageView btnCancel    = findViewById(ResourceUtil.getId(this, "btn_cancel"));
		RelativeLayout relativeLayout = findViewById(ResourceUtil.getId(this, "cro_relayout"));

		String imagePath = getIntent().getStringExtra("intentimg_uri");// 图片路径
		fileName = getIntent().getStringExtra("fileName");
		folderName = getIntent().getStringExtra("folderName");

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // An empty path means the camera photo that PhotoActivity saved as Pictures/photo.jpg.
        if(imagePath.isEmpty()){
			imgfile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), "/photo.jpg");
		}else{
			imgfile = new File(imagePath);
		}

        SDkLoger.e("photo", "imguri" + imagePath);

        // A missing source file ends the screen with RESULT_CANCELED, which PhotoActivity reports
        // as eResult_Cancel.
        if (!imgfile.exists()) {
        	SDkLoger.e("photo", "imgfile is emty");
			setResult(RESULT_CANCELED);
			finish();
        }else{

			Bitmap bitmap = PhotoUtils.getBitmapFromUri(Uri.fromFile(imgfile), UniuCroActivty.this);
			// 获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
			int degree = getOrientationRotate(imgfile.getAbsolutePath());
			// 把图片旋转为正的方向
			Bitmap newbitmap = rotateBitmapByDegree(bitmap, degree);

						
			// The bar's layout height is subtracted from the screen height. The bitmap is then
			// scaled to screen width, for example 3000x4000 on a 1080-wide screen becomes
			// 1080x1440.
			int barHeight = relativeLayout.getLayoutParams().height;

			int imageAreaHeight = dm.heightPixels - barHeight;
			newbitmap = resizeBitmap(newbitmap, dm.widthPixels, imageAreaHeight);
			ViewGroup.LayoutParams para;
			para = myCropView.getLayoutParams();
			para.width = newbitmap.getWidth();
			para.height = newbitmap.getHeight();
						
			//设置图片资源
			myCropView.setLayoutParams(para);
			myCropView.setBitmap(newbitmap);

			

			SDkLoger.e("photo", "-----w---" + newbitmap.getWidth() + "----h---" + newbitmap.getHeight());



        }

        SDkLoger.e("photo", "----------------");

		//设置点击监听器
		btnCrop.setOnClickListener(new View.OnClickListener() {
			          
			@Override
				public void onClick(View v) {
						
					SDkLoger.e("btnCrop", "start");
					// A null crop keeps the screen open so the user can reselect.
					if (myCropView.getCroppedImage() == null) {
						Toast.makeText(UniuCroActivty.this, "The image is out of the selection area, please select it again", Toast.LENGTH_LONG).show();
						return;
					}
					// The output is 512 px wide and its height keeps the crop's aspect ratio, so a
					// square crop gives 512x512.
					Bitmap bitmap = resizeBitmap(myCropView.getCroppedImage(), 512, 512);
					FileOutputStream fos = null;
					// Built from getPackageName(), so the folder follows this app's own package
					// rather than PhotoActivity's packageName extra.
					String folderPath = Environment.getExternalStorageDirectory().toString()+"/Android/data/"+UniuCroActivty.this.getPackageName()+"/files/"+folderName;

					

					SDkLoger.e("btnCrop", "croppedImage:" + folderPath);
					SDkLoger.e("btnCrop", "fileName:" + fileName);

					try {
						File baseDir = new File(Environment.getExternalStorageDirectory().toString()+"/Android/data/"+UniuCroActivty.this.getPackageName()+"/files/");
						File folder = new File(folderPath);
						File outFile = new File(folderPath + "/" + fileName);
						// Same containment guard as PhotoActivity.SaveBitmap: an escaping
						// folderName or fileName leaves fos null.
						if (!isInsideDir(baseDir, folder) || !isInsideDir(baseDir, outFile)) {
							throw new FileNotFoundException(outFile.getPath());
						}
						if (!folder.exists()) {
							folder.mkdirs();
						}
						fos = new FileOutputStream(outFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}


					if (fos != null) {
						 bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						try {
							fos.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}

						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}


					// PhotoActivity treats RESULT_OK as success; when the file could not be opened,
					// RESULT_CANCELED is returned instead.
					setResult(fos != null ? RESULT_OK : RESULT_CANCELED);
					finish();
					
				}
		    });
			
		   //设置点击监听器
		   btnCancel.setOnClickListener(new View.OnClickListener() {
			          
					@Override
					public void onClick(View v) {
						// PhotoActivity maps this to eResult_Cancel.
						setResult(RESULT_CANCELED);
						finish();
					}
			});
	}
	
    /**
     * Scales both axes by w / width, so the result is exactly w wide and its height follows the
     * source ratio; for example 2000x1000 with w=512 gives 512x256. A null source returns null.
     */
    public Bitmap resizeBitmap( Bitmap srcBitmap, int w, int h )
	{

		if(srcBitmap != null) {
			int width = srcBitmap.getWidth();
			int height = srcBitmap.getHeight();
			//图像压缩后的比例

			SDkLoger.e("photo", "width" + width +  "height" + height + "---w" + w + "----h" + h);

			float scaleWidth = ((float) w / width); // 宽的压缩比例
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);

			return Bitmap.createBitmap(srcBitmap, 0,
													   0, width, height, matrix, true);
		}else{
			return null;
		}

	}

	/**
	 * Canonical-path containment check; see the same method in PhotoActivity.
	 */
	private static boolean isInsideDir(File baseDir, File target) {
		try {
			String base = baseDir.getCanonicalPath();
			String path = target.getCanonicalPath();
			return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns bm rotated by degree, or bm itself if the copy fails for lack of memory. When a new
	 * bitmap is made, bm is recycled and must not be used afterwards; the identity check keeps bm
	 * intact when createBitmap hands back the same object.
	 */
	private static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			

		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}
	
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270; normal, mirrored or missing values, and
	 * unreadable files, give 0.
	 */
	public static int getOrientationRotate(String imgpath) {

        SDkLoger.e("photo", "intentimg_uri:" + imgpath);

		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(imgpath);
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        SDkLoger.e("photo", "degree:" + degree);
		return degree;
	}

}

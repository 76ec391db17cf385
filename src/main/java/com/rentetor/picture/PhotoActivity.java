/*
 * Runs a one-shot avatar flow chosen by the "type" extra: "TakePhoto" opens the camera and
 * "OpenAlbum" opens the gallery, each only after its runtime permissions are granted. A returned
 * picture goes to a crop step. Below API 29 that is the system crop, which SaveBitmap decodes and
 * writes under folderName/fileName. From API 29 it is UniuCroActivty, which writes the file
 * itself. The request codes tie each permission request and startActivityForResult call to its
 * branch in onRequestPermissionsResult and onActivityResult. Success and cancellation are sent to
 * Unity through objectName/funcName as an ENUM_AVATAR_RESULT name, and the activity then finishes.
 */
package com.rentetor.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.rentetor.PluginSdkManager;
import com.rentetor.SDkLoger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoActivity extends Activity {

	/**
	 * Camera output target, kept in a field because the pre-29 camera branch of onActivityResult
	 * reads it back to feed the system crop.
	 */
	private Uri imageUri; // The Uri to store the big bitmap

	/**
	 * These external-storage-root defaults are replaced in onCreate on API 24+ by files in the
	 * app's external Pictures directory.
	 */
	private File photoFile = new File(Environment.getExternalStorageDirectory().getPath()+"/photo.jpg");
	private File cropPhotoFile = new File(Environment.getExternalStorageDirectory().getPath()+"/crop_photo.jpg");

	/**
	 * Permission request codes, matched in onRequestPermissionsResult.
	 */
	private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3; // 权限申请
	private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 4; // 权限申请

	/**
	 * Activity request codes, matched in onActivityResult.
	 */
	private static final int CODE_GALLERY_REQUEST = 160;
	private static final int CODE_CAMERA_REQUEST = 161;
	private static final int CODE_RESULT_REQUEST = 162;
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Request code for UniuCroActivty, whose RESULT_OK means the file is already written.
	 */
	private static final int CROP_RESULT_REQUEST = 217; // 裁剪


	/**
	 * Destination of the system crop; CODE_RESULT_REQUEST decodes the bitmap from here.
	 */
	private Uri cropImageUri;

	public String photoType;
	public String packageName = "";
	public String objectName = "";
	public String funcName = "";
	public String folderName = "";
	public String fileName = "";
	/**
	 * Output size handed to the system crop; 512 when the extra is absent.
	 */
	public int photoSize = 512;

	/**
	 * FileProvider authority built from the packageName extra; it has to equal the authority of a
	 * declared FileProvider or getUriForFile throws.
	 */
	private String providerStr;

	/**
	 * The constant's name, for example "eResult_Success", is the string sent to Unity; this
	 * activity sends only Success and Cancel.
	 */
	public enum ENUM_AVATAR_RESULT {
		eResult_Failed,
		eResult_Camera,
		eResult_Picture,
		eResult_Cancel,
		eResult_Success,
		eResult_Finish,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		photoType = getIntent().getStringExtra("type");
		packageName = getIntent().getStringExtra("packageName"); // 包名
		objectName = getIntent().getStringExtra("objectName"); // obj名
		funcName = getIntent().getStringExtra("funcName"); // 回调函数名
		folderName = getIntent().getStringExtra("folderName");
		fileName = getIntent().getStringExtra("fileName");
		photoSize = getIntent().getIntExtra("photoSize", 512);

		providerStr = packageName + ".fileprovider";

		// On API 24+ both files sit in the app's external Pictures directory, the same photo.jpg
		// that uriToFileApiQ copies into and UniuCroActivty reads when given an empty path.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() != null) {
			photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), "/photo.jpg");
			cropPhotoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), "/crop_photo.jpg");
		}

		// Any other type starts neither flow.
		if(photoType.equals("TakePhoto")){
			autoObtainCameraPermission();
		}else if(photoType.equals("OpenAlbum")){
			autoObtainStoragePermission();
		}

		SDkLoger.e("----", providerStr + "!--!" + packageName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDkLoger.e("Unity", "onActivityResult: " + requestCode + " resultCode: " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel from any request, including UniuCroActivty failing to write its file, is
		// reported as eResult_Cancel.
		if (resultCode == Activity.RESULT_CANCELED) {
			ChooserCancelled();
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CODE_GALLERY_REQUEST:

					/* Avatar taken from the photo album */
					if (hasSdcard()) {
						// On API 29+ the picked content is first copied to a readable file path
						// synchronously, and UniuCroActivty is started 400 ms later on this
						// thread's Handler.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
							SDkLoger.e("photo_star", data.getData().getPath());
							final String path = uriToFileApiQ(data.getData());
							new Handler().postDelayed(new Runnable(){
								@Override
								public void run() {
									startCropActivity(path);
								}
							}, 400);
							
						}else{

							// Below 29 the picked Uri is turned into a file path; on 24+ it is
							// rewrapped as a content Uri, with ".JPG" lowered so that
							// ".../IMG_1.JPG" becomes ".../IMG_1.jpg".
							Uri photoUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
							SDkLoger.e("photo", "a0-" + photoUri);
							cropImageUri = Uri.fromFile(cropPhotoFile);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								photoUri = FileProvider.getUriForFile(PhotoActivity.this, providerStr, new File(photoUri.getPath().replace(".JPG", ".jpg")));
							}

							SDkLoger.e("photo", "a1-" + photoUri);
							SDkLoger.e("photo", "a2-" + cropImageUri);

							// 调用系统裁剪
							PhotoUtils.cropImageUri(this, photoUri, cropImageUri, 1, 1, photoSize, photoSize, CODE_RESULT_REQUEST);

						}

					} else {
						// Without mounted external storage the activity ends without sending any
						// result to Unity.
						finish();
					}
					break;
				case CODE_CAMERA_REQUEST:
					/* camera gets an Avatar */
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						// The empty path makes UniuCroActivty read Pictures/photo.jpg, which is
						// where photoFile points on these API levels.
						startCropActivity("");
					}else{
						cropImageUri = Uri.fromFile(cropPhotoFile);
						SDkLoger.e("photo", "b1-" + imageUri);
						SDkLoger.e("photo", "b2-" + cropImageUri);

						PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, photoSize, photoSize,CODE_RESULT_REQUEST);
					}

					
					// Runs after both camera branches and asks the media scanner to index the crop
					// output file.
					MediaScannerConnection.scanFile(this, new String[]{cropPhotoFile.getAbsolutePath()}, null, null);//输出图片存储的路径列表
					break;
				case CODE_RESULT_REQUEST:
					// Only the pre-29 system crop path comes back here; on 29+ the result arrives
					// as CROP_RESULT_REQUEST.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						// The system crop wrote its output to cropImageUri, so the result intent
						// itself is not read here.
						Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
						SaveBitmap(bitmap);
					}
					break;
				case CROP_RESULT_REQUEST:
					// UniuCroActivty has already saved the file, so only the outcome is reported.
					PluginSdkManager.javaSendMessageToUnity(objectName, funcName, ENUM_AVATAR_RESULT.eResult_Success.toString());
					finish();

					break;
				default:
					break;
			}
		}
	}

	/**
	 * Writes the bitmap to files/folderName/fileName and always reports eResult_Success, even when
	 * the file could not be opened or the bitmap is null (then no file is written).
	 */
	public void SaveBitmap(Bitmap bitmap) {

		FileOutputStream fos = null;
		try {
			// The base is built from the packageName extra; the two isInsideDir checks send a
			// folderName or fileName such as "../x" that leaves this base to the catch, so nothing
			// is written.
			String basePath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + packageName + "/files/";
			String path = basePath + folderName;
			File baseDir = new File(basePath);
			File folder = new File(path);
			File outFile = new File(path + "/" + fileName);
			if (!isInsideDir(baseDir, folder) || !isInsideDir(baseDir, outFile)) {
				throw new FileNotFoundException(outFile.getPath());
			}
			if (!folder.exists()) {
				folder.mkdirs();
			}
			if (bitmap != null) {
				fos = new FileOutputStream(outFile);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (bitmap != null && fos != null) {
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
		PluginSdkManager.javaSendMessageToUnity(objectName, funcName, ENUM_AVATAR_RESULT.eResult_Success.toString());
		finish();
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first; the separator is
	 * appended so that ".../files2" does not pass as inside ".../files". An IOException counts as
	 * outside.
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
	 * The Unity message is sent after finish(); finish() only schedules teardown, so the call
	 * still runs.
	 */
	private void ChooserCancelled() {
		finish();
		PluginSdkManager.javaSendMessageToUnity(objectName, funcName, ENUM_AVATAR_RESULT.eResult_Cancel.toString());
	}

	/**
	 * Needs both the camera and the image-read permission (READ_MEDIA_IMAGES from API 33). With
	 * both granted it launches the camera at once; otherwise it requests both under code 3.
	 */
	private void autoObtainCameraPermission() {
		String[] permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE };
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissions = new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES };
		}
		if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED) { // 先判断有没有权限 ，没有就在这里进行权限的申请
			if (hasSdcard()) {

				imageUri = Uri.fromFile(photoFile);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					imageUri = FileProvider.getUriForFile(this, providerStr, photoFile);
				}
				//通过FileProvider创建一个content类型的Uri
				PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
			} else {
				Toast.makeText(this, "The device does not have an SD card！", Toast.LENGTH_SHORT).show();
			}

		} else {
			// A rationale flag means the user denied the camera before; the toast is shown and the
			// request is still made.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) Toast.makeText(this, "You already said no once", Toast.LENGTH_SHORT).show();
			ActivityCompat.requestPermissions(this, permissions, CAMERA_PERMISSIONS_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case CAMERA_PERMISSIONS_REQUEST_CODE:
				// Only grantResults[0], the camera permission, decides the branch; a denial ends
				// the activity without a Unity message.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (hasSdcard()) {

						imageUri = Uri.fromFile(photoFile);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							imageUri = FileProvider.getUriForFile(this, providerStr, photoFile);
						}
						//通过FileProvider创建一个content类型的Uri
						PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);

					} else {
						Toast.makeText(this, "The device does not have an SD card！", Toast.LENGTH_SHORT).show();

						finish();
					}
				} else {
					// Permission Denied
					Toast.makeText(this, "Please allow me to turn on the camera！！", Toast.LENGTH_SHORT).show();

					finish();

				}

				break;
			case STORAGE_PERMISSIONS_REQUEST_CODE:
				// The single entry is READ_EXTERNAL_STORAGE or READ_MEDIA_IMAGES, depending on API
				// level.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
				} else {
					Toast.makeText(this, "Please allow to play operation SDCard", Toast.LENGTH_SHORT).show();

					finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Mirrors the camera check with one permission; when it is already granted the gallery opens
	 * directly.
	 */
	private void autoObtainStoragePermission() {
		
		String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissions = new String[] { Manifest.permission.READ_MEDIA_IMAGES };
		}

		if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) { // 先判断有没有权限
			// 没有就在这里进行权限的申请
			ActivityCompat.requestPermissions(this, permissions, STORAGE_PERMISSIONS_REQUEST_CODE);

		} else {
			PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
		}

	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount returns false.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * UniuCroActivty reads these three extras, and its result returns as CROP_RESULT_REQUEST.
	 */
	public void startCropActivity(String imagePath) {
		Intent intent = new Intent(this, UniuCroActivty.class);
		intent.putExtra("intentimg_uri", imagePath);
		intent.putExtra("folderName", folderName);
		intent.putExtra("fileName", fileName);
		startActivityForResult(intent, CROP_RESULT_REQUEST);
	}

	/**
	 * A file Uri yields its own path. A content Uri is copied over Pictures/photo.jpg and that
	 * path is returned. Any other scheme or a failed copy yields "", which UniuCroActivty in turn
	 * treats as Pictures/photo.jpg.
	 */
	private String uriToFileApiQ(Uri uri){
		File file = null;
		//android10以上转换
		if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)){
			file = new File(uri.getPath());
		}else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)){
			//把文件保存到沙盒
			ContentResolver contentResolver = getContentResolver();
			Cursor cursor = contentResolver.query(uri, null, null, null, null);
			// The copy runs only when the query returns at least one row.
			if (cursor.moveToFirst()) {
				try (InputStream is = contentResolver.openInputStream(uri)) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
						File copyFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), "/photo.jpg");
						try (FileOutputStream fos = new FileOutputStream(copyFile)) {
							// FileUtils.copy exists from API 29, and the only caller runs on 29+.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
								FileUtils.copy(is, fos);
							}
						}
						file = copyFile;
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}
		return file != null ? file.getAbsolutePath() : "";
	}


}

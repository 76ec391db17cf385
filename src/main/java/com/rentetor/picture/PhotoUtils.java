/*
 * Starts the camera, gallery and system crop screens with startActivityForResult, so each result
 * arrives in the calling activity's onActivityResult under the given requestCode. The camera and
 * crop steps write their output to a caller-supplied Uri rather than returning image data, and
 * getBitmapFromUri then decodes that Uri through the ContentResolver. getPath turns a picked Uri
 * into a file path, choosing by document authority, content scheme or file scheme, and uses
 * getDataColumn for the MediaStore lookups.
 */
package com.rentetor.picture;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Camera, gallery and system-crop intents for PhotoActivity, and reading the picked image.
 */
public class PhotoUtils {

	/**
	 * Opens the camera app; the full-size photo is written to imageUri.
	 */
	public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// From Android N, content uris passed to another app need explicit grants, so the camera
		// app gets read and write access to imageUri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the gallery to pick one image; the result's data is its uri.
	 */
	public static void openPic(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType(PhotoActivity.IMAGE_UNSPECIFIED);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts the system crop on orgUri with the aspect ratio aspectX:aspectY, writing a
	 * width x height JPEG to desUri.
	 */
	public static void cropImageUri(Activity activity, Uri orgUri, Uri desUri, int aspectX, int aspectY,
									int width, int height, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The crop app needs to read orgUri and write desUri, hence the same grants from Android
		// N.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.setDataAndType(orgUri, PhotoActivity.IMAGE_UNSPECIFIED);
		// These extras go to the crop app: the crop ratio, the output size in pixels, upscaling
		// allowed and JPEG output.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
		// Asks for the result in desUri instead of a bitmap inside the result intent, whose size
		// the platform limits.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Decodes the image at uri; null when it cannot be opened or decoded.
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context context) {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			// decodeStream returns null when the stream is not a decodable image, so null covers
			// both open and decode failures.
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The finally block runs after either return, so the stream is closed on success and
			// failure alike.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * File path of a picked image uri (file, content or document uri); null when unknown.
	 */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Example: docId "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg", giving
			// the external storage directory plus "/DCIM/a.jpg". A media docId "image:42" instead
			// selects the images table and looks up _ID 42.
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// Only the primary volume is mapped; a document on any other volume falls through
				// to null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// A media document of a type other than image, video or audio leaves contentUri
				// null, and the method returns null.
				if (contentUri != null) {
					return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
				}
			}
			return null;
		}
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
			// A plain content uri is queried for its own DATA column, with no selection.
			return getDataColumn(context, uri, null, null);
		}
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Reads the DATA column of the first matching row. It returns null when the query gives no
	 * cursor, no rows or throws, and the cursor is closed in every case.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.MediaColumns.DATA;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws when the provider lacks the column; the catch below
				// turns that into null.
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}

/*
 * Turns a string into a QR bitmap in one static call: ZXing's QRCodeWriter builds a module matrix
 * at the requested size, each cell becomes one ARGB pixel, and the optional logo is painted over
 * the centre afterwards.
 */
package com.rentetor.zxinglibrary.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes.
 */
public class CodeCreator {

    /**
     * Encodes content (UTF-8, margin 1) as a black-on-white width x height QR code; a non-null
     * logo is drawn centred at 1/5 of the size (with high error correction so the code still
     * reads). Returns null for empty content or when encoding fails.
     */
    public static Bitmap createQRCode(String content, int width, int height, Bitmap logo) {
        // Sizes of zero or below are rejected here because the pixel array and Bitmap.createBitmap
        // below need positive dimensions.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        if (logo != null) {
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        }
        BitMatrix matrix;
        try {
            // A WriterException comes from content the writer cannot encode, such as text too long
            // for any QR version.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are row-major: (x, y) sits at y * width + x, the same stride setPixels
                // uses next; with width 200, (3, 2) lands at index 403.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // With a 300 x 300 code, the logo box is 60 x 60 at left = top = (300 - 60) / 2 = 120,
            // spanning 120 to 180. The null source rect scales the whole logo into it.
            int logoW = width / 5;
            int logoH = height / 5;
            int left = (width - logoW) / 2;
            int top = (height - logoH) / 2;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return bitmap;
    }
}

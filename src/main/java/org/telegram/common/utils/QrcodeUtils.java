/*
 * Draws a QR code for a string into a bitmap and can stamp a logo on a white square at its centre.
 * ZXing's QRCodeWriter produces a bit matrix from the content and hints, each cell becomes a
 * foreground or background pixel, and the logo is then drawn onto a copy. The short overload fixes
 * the size, charset, error correction, margin and colours and forwards to the full one.
 */
package org.telegram.common.utils;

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

import java.util.Hashtable;

public class QrcodeUtils {

    /**
     * Fixed settings: 800 by 800 px, UTF-8, highest error correction "H", no margin, black on
     * white. The 0.05 logo share is passed along as well.
     */
    public static Bitmap createQRCodeBitmap(String content, Bitmap logoBitmap) {
        return createQRCodeBitmap(content, 800, 800, "UTF-8",
                "H", "0", Color.BLACK, Color.WHITE, logoBitmap, 0.05F);
    }

    /**
     * 创建二维码位图 (支持自定义配置和图标)
     *
     * @param content   字符串内容
     * @param width     位图宽度(要求width>=0,单位px)
     * @param height    位图高度(要求height>=0,单位px)
     * @param character_set 字符集/字符转码格式 (支持格式:{@link com.google.zxing.EncodeHintType#CHARACTER_SET CHARACTER_SET}，若为空，则默认为ISO-8859-1)
     * @param error_correction 容错级别 (支持级别:{@link com.google.zxing.EncodeHintType#ERROR_CORRECTION ERROR_CORRECTION}，若为空，则默认为L)
     * @param margin    空白边距(可修改，要求:整型且>=0)
     * @param foregroundColor    前景色
     * @param backgroundColor    背景色
     * @param logoBitmap 图标(可以为null)
     * @param logoPercent 图标所占百分比
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String character_set, String error_correction, String margin,
                                            int foregroundColor, int backgroundColor, Bitmap logoBitmap, float logoPercent) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) { return null; }
        // 宽和高>=0
        if (width < 0 || height < 0) { return null; }
        // A WriterException from encoding is caught below and turns into a null return, as do
        // empty content and negative sizes.
        try {
            /** 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // 字符转码格式设置
            if (!TextUtils.isEmpty(character_set)) {
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            // 容错级别设置
            if (!TextUtils.isEmpty(error_correction)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            // 空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[width * height];
            // Pixels are stored row by row, so cell (x, y) lands at y * width + x; with width 800,
            // cell (3, 2) is index 1603.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = foregroundColor;// 前景色
                    } else {
                        pixels[y * width + x] = backgroundColor;// 背景色
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);


            // With no logo the plain QR bitmap is returned as it is; with one, addLogo returns a
            // fresh bitmap.
            if (logoBitmap != null) {
                bitmap = addLogo(bitmap, logoBitmap, logoPercent);
            }
            return bitmap;

        } catch (WriterException e) {
            // The stack trace is printed and execution falls through to return null.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 将logoBitmap作为一个小图标放到qrcodeBitmap的中央
     */
    private static Bitmap addLogo(Bitmap qrcodeBitmap, Bitmap logoBitmap, float logoPercent) {
        // A missing QR bitmap gives null, and a missing logo gives the QR bitmap back untouched.
        if (qrcodeBitmap == null) {
            return null;
        }
        if (logoBitmap == null) {
            return qrcodeBitmap;
        }
        int qrcodeWidth = qrcodeBitmap.getWidth();
        int qrcodeHeight = qrcodeBitmap.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(qrcodeWidth, qrcodeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        canvas.drawBitmap(qrcodeBitmap, 0, 0, null);

        // The white square is always 120 px wide, centred on the code whatever its size; for an
        // 800 px code it spans 340 to 460 on each axis.
        int left = qrcodeWidth / 2 - 60;
        int top = qrcodeHeight / 2 - 60;
        int right = qrcodeWidth / 2 + 60;
        int bottom = qrcodeHeight / 2 + 60;
        Rect rect = new Rect(left, top, right, bottom);

        canvas.drawRect(rect, paint);

        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();
        int side = 120;

        // The logo keeps its ratio at side px high and logoLeft centres it across. The math is
        // integer division from left to right. A square logo gives 0, so it lands exactly on the
        // white square.
        int logoLeft = (logoHeight - logoWidth) / 2 * side / logoHeight;

        // After the translation the logo rectangle is drawn relative to the square's top left plus
        // the horizontal centring offset.
        canvas.translate(left + logoLeft, top);
        Rect logoSrc = new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
        // The drawn width keeps the logo's ratio at 120 px high; a 200 by 100 logo is drawn 240
        // wide from offset -60, reaching 60 px past each side of the white square.
        Rect logoDst = new Rect(0, 0, side * logoWidth / logoHeight, side);
        canvas.drawBitmap(logoBitmap, logoSrc, logoDst, null);
        return bitmap;
    }

}

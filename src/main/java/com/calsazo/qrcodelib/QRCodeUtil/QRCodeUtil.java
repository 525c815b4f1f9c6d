/*
 * Renders text as a square QR code bitmap with zxing's QRCodeWriter. The short overloads pass
 * UTF-8 encoding, error correction "H" and margin "1" to the ten-argument method. That method
 * encodes the content into a BitMatrix and paints each set module with onColor, or with the
 * matching pixel of a scaled background, and each unset module with offColor. It then hands the
 * result to addLogo when a logo is given. Empty content, a size of zero or less, and a
 * WriterException all give null.
 */
package com.calsazo.qrcodelib.QRCodeUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.WriterException;

import java.util.Hashtable;

/**
 * 生成二维码工具类
 */

public class QRCodeUtil {
    /**
     * 生成二维码，默认黑色前景色，白色背景色
     *
     * @param content   二维码内容
     * @param sizePixel 二维码尺寸，单位：像素
     * @return {@link Bitmap}
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int sizePixel) {
        return createQRCodeBitmap(content, sizePixel, "UTF-8", "H", "1", Color.BLACK, Color.WHITE,
                null, null, 0.0f);
    }

    /**
     * 生成纯色二维码
     *
     * @param content   二维码内容
     * @param sizePixel 二维码尺寸，单位：像素
     * @param color     二维码颜色
     * @param bgColor   二维码背景颜色
     * @return {@link Bitmap}
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int sizePixel, @ColorInt int color, @ColorInt int bgColor) {
        return createQRCodeBitmap(content, sizePixel, "UTF-8", "H", "1", color, bgColor,
                null, null, 0.0f);
    }

    /**
     * 生成中间带logo的二维码
     *
     * @param content   二维码内容
     * @param sizePixel 二维码尺寸，单位：像素
     * @param logo      二维码中间的logo小图
     * @param logoScale logo所占比例
     * @return 生成中间带logo的二维码
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int sizePixel,
                                            @Nullable Bitmap logo, float logoScale) {
        return createQRCodeBitmap(content, sizePixel, "UTF-8", "H", "1", Color.BLACK, Color.WHITE
                , null, logo, logoScale);
    }

    /**
     * Same defaults as the other short overloads, but set modules take the colour of the matching
     * pixel of background, scaled to sizePixel square, instead of black.
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int sizePixel, Bitmap background) {
        return createQRCodeBitmap(content, sizePixel, "UTF-8", "H", "1", Color.BLACK, Color.WHITE
                , background, null, 0f);
    }

    /**
     * 生成二维码
     *
     * @param content         字符串内容（扫描该二维码可得到的信息）
     * @param sizePixel       生成二维码图片的大小（生成的是正方形）
     * @param character       字符转码格式（一般支持为“UTF-8”）
     * @param errorCorrection 容错级别
     * @param margin          二维码图片白色边框
     * @param onColor         二维码点颜色
     * @param offColor        二维码背景颜色
     * @param background      二维码背景图片（自定义样式）；
     *                        如果不为空，则onColor被该图片对应像素点颜色替代
     * @param logo            二维码中间logo小图
     * @param logoScale       logo尺寸占二维码图片尺寸的比例（范围：0~1.0f）
     * @return 生成的二维码 bitmap
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int sizePixel,
                                            @Nullable String character, @Nullable String errorCorrection,
                                            @Nullable String margin, @ColorInt int onColor, @ColorInt int offColor,
                                            @Nullable Bitmap background, @Nullable Bitmap logo, float logoScale) {
        //		字符串内容判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        //		尺寸<=0
        if (sizePixel <= 0) {
            return null;
        }

        try {
            //			配置参数
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();

            //			设置字符转码格式
            if (!TextUtils.isEmpty(character)) {
                hst.put(EncodeHintType.CHARACTER_SET, character);
            }

            //			设置二维码容错性
            if (!TextUtils.isEmpty(errorCorrection)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }

            //			设置边框宽度
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }

            //			生成二维码矩阵信息
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, sizePixel, sizePixel, hst);

//			如果用户指定前景图，则scale该图到指定尺寸
            if (background != null) {
                // Scaling to exactly sizePixel keeps background.getPixel(x, y) inside the image
                // for every x and y the loop visits.
                background = Bitmap.createScaledBitmap(background, sizePixel, sizePixel, false);
            }

//			前景色像素数组
            int[] pixels = new int[sizePixel * sizePixel];

            //			设定像素颜色
            for (int y = 0; y < sizePixel; y++) {
                for (int x = 0; x < sizePixel; x++) {
                    if (matrix.get(x, y)) {
                        if (background != null) {
                            pixels[y * sizePixel + x] = background.getPixel(x, y);
                        } else {
                            pixels[y * sizePixel + x] = onColor;
                        }
                    } else {
                        pixels[y * sizePixel + x] = offColor;
                    }
                }
            }
//			根据像素数组生成Bitmap
            Bitmap bitmap = Bitmap.createBitmap(sizePixel, sizePixel,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, sizePixel, 0, 0, sizePixel, sizePixel);

//			如果有中间logo，在此绘制
            if (logo != null) {
                // Skipped when logo is null, so the plain bitmap is returned.
                bitmap = addLogo(bitmap, logo, logoScale);
            }

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    //     在二维码中间绘制logo
    @Nullable
    private static Bitmap addLogo(@Nullable Bitmap src, @Nullable Bitmap logo, float logoPercent) {
        if (src == null) {
            return null;
        }
        if (logo == null) {
            return src;
        }
//        默认为1/5
        if (logoPercent < 0f || logoPercent > 1f) {
            logoPercent = 0.2f;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);

//         logo显示范围（居中显示）
        int cx = srcWidth / 2;
        int cy = srcHeight / 2;
        // Scaling about (cx, cy) and drawing the logo with its own centre at (cx, cy) keeps it
        // centred at any factor. Example: a 500-pixel src, a 50-pixel logo and 0.2 give factor
        // 500*0.2/50 = 2. The logo is drawn at 225..275 and stretched about 250 to 200..300, one
        // fifth of each side. Width and height scale separately, so the logo takes src's aspect
        // ratio.
        canvas.scale(srcWidth * logoPercent / logoWidth,
                srcHeight * logoPercent / logoHeight,
                cx, cy);
        canvas.drawBitmap(logo, cx - logoWidth / 2, cy - logoHeight / 2, null);

        return bitmap;
    }
}

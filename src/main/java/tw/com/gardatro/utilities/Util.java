/*
 * Static helpers for building the UI: loading bitmaps and drawables from the assets folder and
 * scaling screen sizes against a 1024 x 768 design. They also cut a string to the length that fits
 * a pixel width at text size 24. Loaders return null on failure instead of throwing. The private
 * constructor prevents instances.
 */
package tw.com.gardatro.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2d.nodes.CCDirector;

public class Util {
    /**
     * 從 Assets 資料夾中載入 Bitmap 並進行最佳化解碼
     *
     * @param context  用於取得資源的 Context
     * @param fileName Assets 中的檔案名稱
     * @param scale    是否縮放圖片
     * @return 解碼後的 Bitmap，若失敗則回傳 null
     */
    public static Bitmap loadBitmapFromAssets(Activity context, String fileName, boolean scale) {
        // Held outside the try so the catch block can close the stream when decoding fails.
        InputStream is1 = null;
        try {
            AssetManager assets = context.getAssets();
            is1 = assets.open(fileName);

            Options options = new Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // Density scaling follows the caller's scale flag; a 16 KB temporary buffer is
            // supplied for decoding.
            options.inScaled = scale;
            options.inTempStorage = new byte[16384];

            Bitmap bitmap = BitmapFactory.decodeStream(is1, null, options);
            try {
                is1.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // decodeStream can itself return null for data it cannot decode, so callers must check
            // for null even on success.
            return bitmap;
        } catch (Exception e) {
            if (is1 != null) {
                try {
                    is1.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取得螢幕高度的單位值
     *
     * @param context Context
     * @return 高度單位
     */
    public static int getHeightUnit(Context context) {
        int p = context.getResources().getDisplayMetrics().heightPixels;
        // Integer division per 768 design pixels: 1536 px gives 2, and any height under 768 gives
        // 0.
        return (p) / 768;
    }

    /**
     * 將寬度按比例轉換為實際像素值
     *
     * @param context Context
     * @param i       原始寬度值 (基於 1024 的設計)
     * @return 轉換後的寬度值
     */
    public static int scaleWidth(Context context, int i) {
        int p = context.getResources().getDisplayMetrics().widthPixels;
        // Multiplies before dividing to keep precision; a 2048 px wide screen and i = 100 gives
        // 200.
        int o = (p) * i / 1024;
        return o;
    }

    /**
     * 根據指定寬度截斷字串以適應繪圖顯示
     *
     * @param width 指定寬度
     * @param str   原始字串
     * @return 截斷後的字串
     */
    public static String truncateToWidth(int width, String str) {
        Typeface type;
        try {
            // Tries an asset named "Normal" first and falls back to a family of that name if the
            // asset cannot be loaded.
            type = Typeface.createFromAsset(CCDirector.theApp.getAssets(), "Normal");
        } catch (Exception e) {
            type = Typeface.create("Normal", Typeface.NORMAL);
        }
        Paint paint = new Paint();
        paint.setTypeface(type);
        paint.setTextSize(24);
        // breakText counts how many leading characters fit in width pixels at text size 24;
        // substring keeps exactly those.
        int size = paint.breakText(str, true, width, null);
        return str.substring(0, size);
    }

    /**
     * 從 Assets 資料夾中載入 Drawable 資源
     *
     * @param context  用於取得資源的 Context
     * @param fileName Assets 中的檔案路徑
     * @return 解碼後的 Drawable，若失敗則回傳 null
     */
    public static Drawable loadDrawableFromAssets(Context context, String fileName) {
        Drawable pic = null;
        InputStream is1 = null;
        BitmapFactory.Options options = new Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        options.inTargetDensity = metrics.densityDpi;
        options.inScaled = true;
        // With inDensity 0 and inTargetDensity set to the screen dpi, scaling is left to the
        // density handling of createFromResourceStream.
        options.inDensity = 0;
        options.inTempStorage = new byte[16384];
        try {
            AssetManager assets = context.getAssets();
            is1 = assets.open(fileName);
            // Any failure leaves pic null, which is returned after the stream is closed.
            pic = Drawable.createFromResourceStream(context.getResources(),
                    null, is1, fileName, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is1 != null) {
                try {
                    // Errors while closing are ignored, so the result is still returned.
                    is1.close();
                } catch (Throwable e) {
                }
            }
        }
        return pic;
    }

    private Util() {
    }
}

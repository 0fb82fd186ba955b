/*
 * Converts density-independent (dp/dip) and scaled-pixel (sp) sizes into screen pixels using the
 * default display's metrics, and reads the display's color depth. Every conversion goes through
 * getDensity, which queries the WindowManager on each call, so nothing is cached between calls.
 * parseDimensionToPixel picks one of parseDipToFloatPixel, parseSpToPixel or parseDimension by the
 * string's "@dimen" prefix or its unit suffix. The instance methods forward to the static ones
 * with the context given to the constructor.
 */
package com.zalsavel.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 画面情報取得ユーティリティクラス
 */
public class ScreenUtils {
    /**
     * Set once in the constructor and used only by the instance overloads of the conversions.
     */
    private Context context;

    public ScreenUtils(Context context) {
        this.context = context;
    }

    /**
     * 画面の密度を取得する。
     * 160dpiな画面の場合は1.0fとなる。
     * 
     * @param context 
     * @return
     */
    public static float getDensity(Context context) {
        // Starts empty; getMetrics fills it in place from the default display.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getMetrics(metrics);
        // The result is density, so every conversion in this class scales by it; at 1.5,
        // 10dp becomes 15px.
        return metrics.density;
    }
    
    /**
     * dpを画面解像度に応じたピクセル値に変換する。
     * @param context
     * @param dip
     * @return
     */
    public static int dipToPixel(Context context, float dip) {
        final float density = getDensity(context);
        // Math.round rounds halves up, so at density 1.5, 7dp is 10.5 and becomes 11px.
        return Math.round(dip * density);
    }

    public int dipToPixel(float dip) {
        return dipToPixel(context, dip);
    }

    /**
     * dpを画面解像度に応じたピクセル値(fractionなので少数点以下を持つ)に変換する。
     * @param context
     * @param dip
     * @return
     */
    public static float dipToFloatPixel(Context context, float dip) {
        final float density = getDensity(context);
        // No rounding here, so at density 1.5, 7dp stays 10.5f.
        return dip * density;
    }
    public float dipToFloatPixel(float dip) {
        return dipToFloatPixel(context, dip);
    }
    
    /**
     * 画面の色深度を返す。
     * 16bit画面なら16、24bit画面なら24、32bit画面なら32が返る。
     * @return
     */
    public static int getScreenColorDepth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        PixelFormat pf = new PixelFormat();
        // getPixelFormatInfo fills pf from the display's format constant, and bitsPerPixel is read
        // from it.
        PixelFormat.getPixelFormatInfo(d.getPixelFormat(), pf);
        return pf.bitsPerPixel;
    }

    /**
     * dip、dp、sp、@dimen/xxxを解釈し、ピクセル値の数値に変換する。
     */
    public static Float parseDimensionToPixel(Context context, String str) {
        Float f;
        // Unit suffixes are tested only when there is no @dimen prefix, so a resource name ending
        // in "dp", "dip" or "sp" goes to the resource lookup. A null str throws NullPointerException.
        if (!str.startsWith("@dimen") && (str.endsWith("dp") || str.endsWith("dip"))) {
            f = parseDipToFloatPixel(context, str);
        } else if (!str.startsWith("@dimen") && str.endsWith("sp")) {
            f = parseSpToPixel(context, str);
        } else if (str.startsWith("@dimen")) {
            f = parseDimension(context, str);
        } else {
            // A string with no dp, dip or sp suffix, such as "12px" or "12", ends up here.
            throw new RuntimeException(str + " must specify dp, dip, or sp unit!");
        }
        return f;
    }

    /**
     * <p>DPのstring表現(xxxdp指定をdip変換し、DPの数値をpixelに変換する。
     * @param context 
     * @param str "4.0dp"のような定義。
     * @return スケーリングされたpixcelの値。
     * @throws RuntimeException strがdp指定されていない場合に補足されない例外を投げる。
     */
    public static Integer parseDipAndToPixel(Context context, String str) {
        // The empty branch means this check does nothing but throw for other units.
        if (str.endsWith("dp") || str.endsWith("dip")) {
        } else {
            throw new RuntimeException(str + " must specify dp or dip unit!");
        }
        // "4dip" does not end with "dp" (its last two characters are "ip"), so each suffix is
        // stripped by its own length.
        if (str.endsWith("dp")) {
            str = str.substring(0, str.length() - 2);
        } else  if (str.endsWith("dip")) {
            str = str.substring(0, str.length() - 3);
        }
        // A non-numeric prefix such as "abcdp" makes Float.valueOf throw NumberFormatException.
        float dip = Float.valueOf(str);
        return dipToPixel(context, dip);
    }
    
    /**
     * dip(dp)のstring表現をdpを画面解像度に応じたピクセル値(fractionなので少数点以下を持つ)に変換する。
     * @param context
     * @param str
     * @return
     */
    public static Float parseDipToFloatPixel(Context context, String str) {
        if (str.endsWith("dp") || str.endsWith("dip")) {
        } else {
            throw new RuntimeException(str + " must specify dp or dip unit!");
        }
        if (str.endsWith("dp")) {
            str = str.substring(0, str.length() - 2);
        } else  if (str.endsWith("dip")) {
            str = str.substring(0, str.length() - 3);
        }
        float dip = Float.valueOf(str);
        return dipToFloatPixel(context, dip);
    }

    /**
     * @see android.graphics.Paint#getTextSize()
     */
    public static Float parseSpToPixel(Context context, String str) {
        if (!str.endsWith("sp")) {
            throw new RuntimeException(str + " must specify sp unit!");
        }
        // The two characters of "sp" are stripped, so "12sp" gives 12.
        float sp = Float.valueOf(str.substring(0, str.length() - 2));
        // フォントサイズ(表示領域)の倍率を設定から取得する。
        float scal = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
        // フォント(実領域)を文字サイズ
        float f = sp *scal;

        // リソースの密度から、その画面上のFontSizeを算出
        return dipToFloatPixel(context, f);
    }

    public static Float parseDimension(Context context, String str) {
        if (!str.startsWith("@dimen/")) {
            throw new RuntimeException(str + " must specify @dimen/xxx");
        }
        // 7 is the length of "@dimen/", so "@dimen/margin" yields the name "margin".
        final String dimenName =str.substring(7);
        final Resources resources = context.getResources();
        // getIdentifier returns 0 for an unknown name, and getDimension then throws
        // Resources.NotFoundException; a found dimension comes back already scaled to pixels.
        int dimenId = resources.getIdentifier(dimenName, "dimen", context.getPackageName());
        return resources.getDimension(dimenId);
    }

}

/*
 * Helpers that load an asset as a drawable or render it into a bitmap of a given size, and that
 * print a millisecond duration as a clock string; each method stands alone and keeps no state.
 */
package cn.tellarel.wanhuatong_jar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class MediaUtils {

    /**
     * A new w-by-h ARGB bitmap is created first, so if loading or drawing the nine-patch throws,
     * the error is printed and the caller gets a blank bitmap instead of an exception.
     */
    public static Bitmap renderAssetToBitmap(Context context, String ninePatchAsset, int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        try {
            final Drawable d = NinePatchLoader.loadNinePatch(context, ninePatchAsset);
            d.setBounds(0, 0, w, h);
            d.draw(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Returns null when opening or reading the asset throws an IOException.
     */
    public static Drawable loadAssetDrawable(Context context, String ninePatchAsset) {
        String str = String.format(Locale.ENGLISH, ninePatchAsset);
        Drawable d = null;
        try {
            InputStream is = context.getAssets().open(str);
            d = Drawable.createFromStream(is, str);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Negative input becomes zero and fractions of a second are dropped: 3725500 ms gives 3725 s,
     * so hour 1, minute 62 - 60 = 2, second 5, printed as 01:02:05; hours above 99 print with more
     * than two digits.
     */
    public static String formatDuration(float duration) {
        if (duration <= 0)
            duration = 0;
        duration = duration / 1000;
        int hour = (int) duration / 3600;
        int minute = (int) duration / 60 - hour * 60;
        int second = (int) duration % 60;
        StringBuilder b = new StringBuilder();
        b.append(padTwoDigits(hour));
        b.append(":");
        b.append(padTwoDigits(minute));
        b.append(":");
        b.append(padTwoDigits(second));
        return b.toString();
    }

    private static String padTwoDigits(int number) {
        return String.format("%02d", number);
    }
}

/*
 * Builds a NinePatchDrawable at runtime from an asset image whose 1-pixel border still holds the
 * nine-patch markers. loadNinePatch decodes the asset and finds the stretch divs on the top row
 * and left column. It writes them into a little-endian chunk: a 32-byte header, then x divs, then
 * y divs, then one int per region. applyPadding stores the padding taken from the bottom row and
 * right column into that header. The border is then cropped off, the chunk is attached by
 * reflection, and the padding read back with readChunkInt becomes the drawable's padding Rect.
 */
package cn.tellarel.wanhuatong_jar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public final class NinePatchLoader {
    /**
     * Reads the little-endian int stored by putChunkInt or writeStreamInt; the top byte needs no
     * mask because shifting it by 24 drops its sign-extension bits.
     */
    private static int readChunkInt(byte[] chunk, int position) {
        return (chunk[position + 0] & 0xFF) | (chunk[position + 1] & 0xFF) << 8 | (chunk[position + 2] & 0xFF) << 16 | chunk[position + 3] << 24;
    }

    /**
     * Throws IOException for a missing asset. An image under 3 pixels wide or high fails at
     * argbData[0], because its inner row or column is empty. Div indices count from the first
     * inner pixel, so they already match the cropped bitmap.
     */
    public static Drawable loadNinePatch(Context context, String assetPath) throws IOException, IllegalAccessException, NoSuchFieldException {
        InputStream inputStream = context.getAssets().open(assetPath);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // header of the nine-patch chunk, filled in below
        for (int i = 0; i < 32; ++i) {
            // These zeros leave the padding at 0 on any side where applyPadding finds no black
            // pixel.
            byteArrayOutputStream.write(0);
        }
        // opaque black pixels in the top row mark the horizontal stretch areas
        int[] argbData = new int[width - 2];
        // Reads the top row without its two corner pixels, so index 0 is image x 1.
        bitmap.getPixels(argbData, 0, width, 1, 0, width - 2, 1);
        boolean startsBlack = argbData[0] == -16777216;
        boolean endsBlack = argbData[argbData.length - 1] == -16777216;
        int widthCount = 0;
        int lastColor = 0;
        int n = argbData.length;
        // Each change of color from the previous pixel, starting from 0, writes one div boundary.
        // Example: 10 inner pixels, black at 3..5, give boundaries 3 and 6 and a widthCount of 2.
        for (int i = 0; i < n; ++i) {
            if (lastColor != argbData[i]) {
                ++widthCount;
                NinePatchLoader.writeStreamInt(byteArrayOutputStream, i);
                lastColor = argbData[i];
            }
        }
        // A black run that reaches the end has no closing color change inside the loop, so its
        // end, the array length, is written here.
        if (endsBlack) {
            ++widthCount;
            NinePatchLoader.writeStreamInt(byteArrayOutputStream, argbData.length);
        }
        // Regions are the boundaries plus one, minus the empty region before a boundary at 0 and
        // after a boundary at the end. In the example that gives 3 regions (0-3, 3-6, 6-10); black
        // at 0..2 instead gives boundaries 0 and 3 and only 2 regions.
        int widthRegions = widthCount + 1;
        if (startsBlack) {
            --widthRegions;
        }
        if (endsBlack) {
            --widthRegions;
        }
        // opaque black pixels in the left column mark the vertical stretch areas
        argbData = new int[height - 2];
        // A stride of 1 over a 1-pixel-wide rectangle puts the left column, corners excluded, into
        // consecutive entries.
        bitmap.getPixels(argbData, 0, 1, 0, 1, 1, height - 2);
        boolean startsBlackVertical = argbData[0] == -16777216;
        boolean endsBlackVertical = argbData[argbData.length - 1] == -16777216;
        int heightCount = 0;
        int lastColorVertical = 0;
        n = argbData.length;
        for (int i = 0; i < n; ++i) {
            if (lastColorVertical != argbData[i]) {
                ++heightCount;
                NinePatchLoader.writeStreamInt(byteArrayOutputStream, i);
                lastColorVertical = argbData[i];
            }
        }
        if (endsBlackVertical) {
            ++heightCount;
            NinePatchLoader.writeStreamInt(byteArrayOutputStream, argbData.length);
        }
        int heightRegions = heightCount + 1;
        if (startsBlackVertical) {
            --heightRegions;
        }
        if (endsBlackVertical) {
            --heightRegions;
        }
        // Writes one int of value 1 for each region of the widthRegions by heightRegions grid,
        // after all the divs.
        for (int i = 0; i < widthRegions * heightRegions; ++i) {
            NinePatchLoader.writeStreamInt(byteArrayOutputStream, 1);
        }
        byte[] chunk = byteArrayOutputStream.toByteArray();
        chunk[0] = 1;
        // Header bytes 1 to 3 hold the x div count, the y div count and the region count, each
        // truncated to one byte.
        chunk[1] = (byte)(widthCount & 0xFF);
        chunk[2] = (byte)(heightCount & 0xFF);
        chunk[3] = (byte)((heightRegions * widthRegions) & 0xFF);
        NinePatchLoader.applyPadding(bitmap, chunk);
        Bitmap ninePatchBitmap = bitmap;
        // Only when the platform accepts the chunk is the border cropped and the original bitmap
        // recycled; otherwise the uncropped bitmap is used.
        if (NinePatch.isNinePatchChunk(chunk)) {
            ninePatchBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
            bitmap.recycle();
            // Sets Bitmap's private mNinePatchChunk field; NoSuchFieldException or
            // IllegalAccessException goes to the caller.
            Field field = ninePatchBitmap.getClass().getDeclaredField("mNinePatchChunk");
            field.setAccessible(true);
            field.set(ninePatchBitmap, chunk);
        }
        if (ninePatchBitmap.getNinePatchChunk() == null) {
            NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(context.getResources(), ninePatchBitmap, ninePatchBitmap.getNinePatchChunk(), new Rect(), null);
            return ninePatchDrawable;
        }
        Rect rect = new Rect();
        byte[] padding = ninePatchBitmap.getNinePatchChunk();
        // Offsets 12, 16, 20 and 24 hold the left, right, top and bottom padding written by
        // applyPadding.
        rect.left = NinePatchLoader.readChunkInt(padding, 12);
        rect.right = NinePatchLoader.readChunkInt(padding, 16);
        rect.top = NinePatchLoader.readChunkInt(padding, 20);
        rect.bottom = NinePatchLoader.readChunkInt(padding, 24);
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(context.getResources(), ninePatchBitmap, ninePatchBitmap.getNinePatchChunk(), rect, null);
        return ninePatchDrawable;
    }

    /**
     * Stores the distance from each edge to the nearest opaque black pixel of the bottom row and
     * right column, corners excluded. Example: 10 inner bottom pixels, black at 2..7, give left 2
     * and right 10 - 7 - 1 = 2.
     */
    private static void applyPadding(Bitmap bitmap, byte[] chunk) {
        int n;
        int[] argbData = new int[bitmap.getWidth() - 2];
        bitmap.getPixels(argbData, 0, argbData.length, 1, bitmap.getHeight() - 1, argbData.length, 1);
        for (n = 0; n < argbData.length; ++n) {
            if (-16777216 != argbData[n]) continue;
            NinePatchLoader.putChunkInt(chunk, 12, n);
            break;
        }
        for (n = argbData.length - 1; n >= 0; --n) {
            if (-16777216 != argbData[n]) continue;
            NinePatchLoader.putChunkInt(chunk, 16, argbData.length - n - 1);
            break;
        }
        argbData = new int[bitmap.getHeight() - 2];
        bitmap.getPixels(argbData, 0, 1, bitmap.getWidth() - 1, 1, 1, argbData.length);
        for (n = 0; n < argbData.length; ++n) {
            if (-16777216 != argbData[n]) continue;
            NinePatchLoader.putChunkInt(chunk, 20, n);
            break;
        }
        for (n = argbData.length - 1; n >= 0; --n) {
            if (-16777216 != argbData[n]) continue;
            NinePatchLoader.putChunkInt(chunk, 24, argbData.length - n - 1);
            break;
        }
    }

    /**
     * Appends value as four little-endian bytes, the same layout putChunkInt writes in place.
     */
    private static void writeStreamInt(OutputStream outputStream, int value) throws IOException {
        outputStream.write(value >> 0 & 0xFF);
        outputStream.write(value >> 8 & 0xFF);
        outputStream.write(value >> 16 & 0xFF);
        outputStream.write(value >> 24 & 0xFF);
    }

    private static void putChunkInt(byte[] chunk, int position, int value) {
        chunk[position + 0] = (byte)(value >> 0);
        chunk[position + 1] = (byte)(value >> 8);
        chunk[position + 2] = (byte)(value >> 16);
        chunk[position + 3] = (byte)(value >> 24);
    }
}

/*
 * Stand-in for the QRCodeEncoder of the jwetherell "quick_response_code" library: turns text into
 * a square QR-code Bitmap. The encoding itself is done by the served com.google.zxing:core
 * (QRCodeWriter gives the BitMatrix); this class only paints its modules black on white.
 */
package com.jwetherell.quick_response_code.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCodeEncoder {

    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    /**
     * data is encoded as it is (the "TEXT_TYPE" type); bundle carries extra data for other types
     * and is unused here. format names a BarcodeFormat, and QRCodeWriter accepts QR_CODE only.
     * dimension is the Bitmap's width and height in pixels.
     */
    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        // type is ignored, so data is always encoded as plain text, unlike the library, which
        // formats contents by type.
        this.contents = data;
        this.format = BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        // No character-set hint is passed, so QRCodeWriter uses its ISO-8859-1 default, whereas
        // the library's encoder adds a UTF-8 hint when the text needs one.
        BitMatrix matrix = new QRCodeWriter().encode(contents, format, dimension, dimension);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

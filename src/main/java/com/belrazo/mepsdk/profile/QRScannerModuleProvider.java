/*
 * create returns a module that encodes a text with ZXing's QRCodeWriter at size by size and copies
 * the resulting bit matrix pixel by pixel into an ARGB_8888 bitmap.
 */
package com.belrazo.mepsdk.profile;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belrazo.spi.module.QRScannerModule;
import com.belrazo.spi.provider.QRScannerProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The app's QRScanner module (found through ServiceLoader, see MepClientHelper.loadModule): draws
 * a text's QR code, black on white.
 */
public class QRScannerModuleProvider implements QRScannerProvider {
    @Override
    public QRScannerModule create() {
        return (content, size) -> {
            // The matrix is asked for exactly size by size, so its indexes match the bitmap's. For
            // example, size 256 means 65,536 setPixel calls.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    // A set bit becomes black and a clear bit becomes white.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        };
    }
}

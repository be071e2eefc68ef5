package com.belrazo.spi.module;

import android.graphics.Bitmap;

/**
 * The QR code module: draws the QR code of a text.
 */
public interface QRScannerModule extends Module {
    Bitmap generate(String content, int size) throws Exception;
}

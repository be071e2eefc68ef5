package com.belrazo.spi.provider;

import com.belrazo.spi.module.QRScannerModule;

/**
 * Creates the QR code module (module name "QRScanner").
 */
public interface QRScannerProvider extends Provider<QRScannerModule> {
}

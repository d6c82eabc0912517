// Stand-in for ML Kit's code scanner entry point (com.google.mlkit.vision.codescanner), which needs
// Google Play services and a camera. See GmsBarcodeScanner for the stand-in camera.
package com.google.mlkit.vision.codescanner;

import android.content.Context;

public class GmsBarcodeScanning {
    private GmsBarcodeScanning() {
    }

    public static GmsBarcodeScanner getClient(Context context, GmsBarcodeScannerOptions options) {
        return new GmsBarcodeScanner();
    }
}

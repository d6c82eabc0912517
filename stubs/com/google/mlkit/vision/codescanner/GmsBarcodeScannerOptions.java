// Stand-in for ML Kit's code scanner options (com.google.mlkit.vision.codescanner), which only
// Google's own repository serves. The stand-in scanner reads QR codes only.
package com.google.mlkit.vision.codescanner;

public class GmsBarcodeScannerOptions {
    private GmsBarcodeScannerOptions() {
    }

    public static class Builder {
        public Builder setBarcodeFormats(int format, int... moreFormats) {
            return this;
        }

        public GmsBarcodeScannerOptions build() {
            return new GmsBarcodeScannerOptions();
        }
    }
}

// Stand-in for ML Kit's code scanner (com.google.mlkit.vision.codescanner), which needs Google Play
// services and a camera. Its camera is the image file named by the system property
// "explorer.camera.image": a scan decodes the QR code in that file with zxing, and fails when the
// property is unset or the file holds no readable QR code.
package com.google.mlkit.vision.codescanner;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class GmsBarcodeScanner {
    public static final String CAMERA_IMAGE_PROPERTY = "explorer.camera.image";

    public Task<Barcode> startScan() {
        String path = System.getProperty(CAMERA_IMAGE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return Task.forException(new IllegalStateException("No camera: " + CAMERA_IMAGE_PROPERTY + " is not set"));
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return Task.forException(new IllegalArgumentException("Not an image: " + path));
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return Task.forResult(new Barcode(new QRCodeReader().decode(bitmap).getText()));
        } catch (Exception e) {
            return Task.forException(e);
        }
    }
}

/*
 * Thin subclass of ZXingScannerView that offers camera release and handler clearing under the
 * names the scan screen calls. resetPreview and resetScanner both only clear the result handler.
 */
package com.aldalix.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The ZXing camera scanner used by the scan screen. Results go to the handler set with
 * setResultHandler; supportedFormats lists the formats that can be chosen by index.
 */
public class Custom_ZXingScannerView extends ZXingScannerView {

    /**
     * Adds nothing to the library handler, so callers can implement it without importing the
     * library type.
     */
    public interface ResultHandler extends ZXingScannerView.ResultHandler {
    }

    /**
     * Refers to the library's ALL_FORMATS list itself, so the order of that list decides what each
     * index means.
     */
    public static final List<BarcodeFormat> supportedFormats = ALL_FORMATS;

    public Custom_ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void releaseCamera() {
        stopCamera();
    }

    /** Drops the handler of the last scan; the caller sets it again before restarting the camera. */
    public void resetScanner() {
        setResultHandler(null);
    }

    public void resetPreview() {
        resetScanner();
    }
}

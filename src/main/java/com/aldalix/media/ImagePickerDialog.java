/*
 * Shows camera, gallery and cancel options. After the chosen app returns, deliver dismisses the
 * dialog and passes one path to the callback. For the camera, the path of a new cache file is kept
 * in imagePath until onActivityResult checks that something was written. For the gallery, the
 * returned content Uri is streamed into a second cache file by copyToCache. Any failure, and a
 * cancelled pick, gives an empty string, so callers must check for it.
 */
package com.aldalix.media;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.CustomComponents.StringCallback;
import com.aldalix.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bottom-anchored dialog offering camera or gallery. The picked image is handed to the callback
 * as an absolute file path ("" when nothing was picked); gallery images are copied to a cache
 * file first, so the path is always a readable file. The dialog stays until the result arrives.
 */
public class ImagePickerDialog extends DialogFragment implements View.OnClickListener {
    /**
     * These request codes tell the two results apart in onActivityResult; they only need to differ
     * from each other.
     */
    private static final int REQUEST_CAMERA = 2001;
    private static final int REQUEST_GALLERY = 2002;

    private long lastClickTime = 0;
    /**
     * Target file of the pending camera capture; it stays empty until the camera option is used.
     */
    private String imagePath = "";
    private TextView cameraView;
    private TextView galleryView;
    /**
     * May be null, in which case deliver only dismisses the dialog.
     */
    private StringCallback callback;

    public void setCallback(StringCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // A transparent background lets the layout's own background show; the window is then
        // stretched to full width and placed at the bottom.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.6f;
        // dimAmount only takes effect together with FLAG_DIM_BEHIND.
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Touching outside cancels the dialog without calling the callback.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with no parent, so the size comes from the window attributes.
        View rootView = layoutInflater.inflate(R.layout.dialog_image_picker, null);
        cameraView = (TextView) rootView.findViewById(R.id.dialog_image_picker_tv_camera);
        galleryView = (TextView) rootView.findViewById(R.id.dialog_image_picker_tv_gallery);
        cameraView.setOnClickListener(this);
        galleryView.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_image_picker_tv_cancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Ignore clicks that follow the previous one within a second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // Only accepted clicks reset the time, so a double tap cannot start two apps.
        lastClickTime = SystemClock.elapsedRealtime();
        try {
            if (view == cameraView) {
                // The cache file is created before the camera starts, so the camera app has a file
                // to write to.
                File file = AppUtils.createCacheImageFile(getActivity());
                imagePath = file.getAbsolutePath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera save the full image to that file instead of
                // returning a thumbnail.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, REQUEST_CAMERA);
            } else if (view == galleryView) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            } else {
                // Cancel dismisses without calling the callback.
                dismiss();
            }
        } catch (Exception e) {
            // No camera or gallery app
            e.printStackTrace();
            // If no app can be started, the dialog ends with an empty result, so the caller is not
            // left waiting.
            deliver("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = "";
        if (resultCode == Activity.RESULT_OK) {
            // The length check rejects a camera that returned OK without writing the image.
            if (requestCode == REQUEST_CAMERA && new File(imagePath).length() > 0) {
                path = imagePath;
            } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
                // Copying gives the caller a plain file even when the Uri points into another
                // app's provider.
                path = copyToCache(data.getData());
            }
        }
        // Every result that arrives, whether a success or a cancel, goes through deliver exactly
        // once.
        deliver(path);
    }

    private String copyToCache(Uri uri) {
        File file = AppUtils.createCacheImageFile(getActivity());
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read reports no more bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // If the Uri cannot be read or the copy fails, an empty path is returned.
            return "";
        }
    }

    private void deliver(String path) {
        // dismissAllowingStateLoss is used because this can run while returning from another app,
        // after state was saved, when a plain dismiss would throw.
        dismissAllowingStateLoss();
        if (callback != null) {
            callback.onResult(path);
        }
    }
}

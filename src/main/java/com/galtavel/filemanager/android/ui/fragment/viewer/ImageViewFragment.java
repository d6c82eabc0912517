/*
 * Decodes an image entry's stream on a background thread and shows the bitmap in an ImageView,
 * with a progress dialog covering the decode. The decoded bitmap is kept in a field so it can be
 * recycled when the fragment detaches.
 */
package com.galtavel.filemanager.android.ui.fragment.viewer;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerHelper;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.ui.fragment.ViewerFragment;

import java.io.InputStream;

/**
 * 显示图片的Fragment
 */
public class ImageViewFragment extends ViewerFragment {
    private ImageView   mImageViewer;

    /**
     * Last decoded bitmap, kept so onDetach can free its pixel memory.
     */
    private Bitmap      mCurrentBitmap;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_viewer_image, null);

        mImageViewer = view.findViewById(R.id.image_viewer);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // 释放图片资源
        if (mCurrentBitmap != null) {
            // A recycled bitmap can no longer be drawn, so this is only done as the fragment
            // leaves.
            mCurrentBitmap.recycle();
        }
    }

    @Override
    public void view(final ExplorerEntry file, final Fragment caller) {
        mCurrentFile = file;

        // 异步加载图片
        final ProgressDialog progress = ProgressDialog.show(getActivity(), null, getString(R.string.wait));
        // doInBackground runs off the UI thread; onPostExecute runs on the UI thread, where the
        // ImageView and the dialog may be touched.
        new AsyncTask<ExplorerEntry, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(final ExplorerEntry... params) {
                final InputStream is = params[0].getInputStream();
                try {
                    // decodeStream returns null for data it cannot decode; the ImageView is then
                    // given null and shows no image.
                    return BitmapFactory.decodeStream(is);
                } finally {
                    // The stream is closed in finally, even when decoding throws.
                    ExplorerHelper.close(is);
                }
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                mCurrentBitmap = result;
                mImageViewer.setImageBitmap(mCurrentBitmap);
                mImageViewer.setVisibility(View.VISIBLE);
                // The dialog is dismissed only after the bitmap has been set and the view made
                // visible.
                progress.dismiss();
            }
        }.execute(mCurrentFile);
    }
}

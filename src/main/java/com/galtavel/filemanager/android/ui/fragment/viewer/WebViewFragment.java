package com.galtavel.filemanager.android.ui.fragment.viewer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerZipEntry;
import com.galtavel.filemanager.android.ui.fragment.ViewerFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 显示HTML文件的Fragment
 */
public class WebViewFragment extends ViewerFragment {
    private WebView mWebViewer;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_viewer_html, null);
        mWebViewer = view.findViewById(R.id.web_viewer);

        return view;
    }

    @Override
    public void view(final ExplorerEntry file, final Fragment caller) {
        if (file instanceof ExplorerZipEntry) {
            loadFromZipEntry(file);
        } else {
            mCurrentFile = file;
            mWebViewer.loadUrl("file://" + file.getPath());
        }
    }

    /** 从Zip文件中加载HTML */
    private void loadFromZipEntry(final ExplorerEntry file) {
        // Set before the task starts, so refresh and the info item use this entry while it is
        // loading.
        mCurrentFile = file;

        final ProgressDialog progress = ProgressDialog.show(getActivity(), null, getString(R.string.wait));
        new AsyncTask<ExplorerEntry, Void, String>() {
            @Override
            protected String doInBackground(final ExplorerEntry... params) {
                String data = null;
                try {
                    final InputStream instream = params[0].getInputStream();
                    final InputStreamReader inputreader = new InputStreamReader(instream);
                    final BufferedReader buffreader = new BufferedReader(inputreader);
                    final StringBuffer buffer = new StringBuffer();

                    try {
                        while (true) {
                            final String line = buffreader.readLine();
                            if (line == null) {
                                break;
                            }
                            // Each line gets a single "\n", so CRLF line endings become LF.
                            buffer.append(line + "\n");
                        }
                    } finally {
                        buffreader.close();
                        inputreader.close();
                        instream.close();
                    }

                    data = buffer.toString();
                } catch (final IOException e) {
                    // do nothing
                }

                // If reading threw an IOException, data is still null here.
                return data;
            }

            @Override
            protected void onPostExecute(final String result) {
                // The entry's name is the base URL, the data is read as "text/html" in "utf-8",
                // and the null history URL records none.
                mWebViewer.loadDataWithBaseURL(file.getName(), result, "text/html", "utf-8", null);
                progress.dismiss();
            }
        }.execute(mCurrentFile);
    }
}

package com.galtavel.filemanager.android.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.galtavel.filemanager.R;
import com.galtavel.filemanager.android.engine.ExplorerPreference;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntry;
import com.galtavel.filemanager.android.engine.filesystem.ExplorerEntryFactory;
import com.galtavel.filemanager.android.ui.fragment.ViewerFragment;
import com.galtavel.filemanager.android.ui.fragment.viewer.TextViewFragment;
import com.galtavel.filemanager.android.ui.fragment.viewer.ViewerFactory;

import org.dalritro.ad.AdmobHelper;

/**
 * Opens a file in a viewer fragment chosen by ViewerFactory, and falls back to the text viewer
 * when no viewer matches.
 */
public class ViewerActivity extends FragmentActivity {

    ViewerFragment mCurrentFragment;
    ExplorerEntry  mCurrentFile;
    private AdmobHelper mAdHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize global layout
        setTheme(ExplorerPreference.getInstance().getTheme());
        setContentView(R.layout.activity_viewer);

        /* Admob */
        mAdHelper = new AdmobHelper(this);
        mAdHelper.setup(findViewById(R.id.ad_container), ExplorerFragmentActivity.AD_ID, AdmobHelper.HAS_ADS);

        // grab the intent request for opening file
        String intentPath = getIntentFilePath();
        // initialize the viewer fragment, or finish when the file can't be
        // created
        if (intentPath != null) {
            mCurrentFile = ExplorerEntryFactory.createFile(intentPath);
            if (mCurrentFile != null) {
                mCurrentFragment = ViewerFactory.getViewer(mCurrentFile);

                // If this mime file is not supported, show as TextViewer
                if (mCurrentFragment == null) {
                    // The fallback viewer needs setFile called directly, because no factory call
                    // sets the file for it.
                    mCurrentFragment = new TextViewFragment();
                    mCurrentFragment.setFile(mCurrentFile);
                }

                // Add the fragment to our global layout
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_host, mCurrentFragment).commit();
            } else {
                // The path is set but no entry could be created from it.
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * get the intentPath from the Intent requested for activity, depend which
     * action requested this activity return value differently, return the file
     * path that need to be opened in the fragment.
     * **/
    private String getIntentFilePath() {
        String result = null;
        Intent intent = getIntent();

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // An ACTION_VIEW intent carries a URI and only its path part is used. Any other caller
            // must send the "path" extra.
            result = intent.getData().getPath();
        } else {
            result = getIntent().getStringExtra("path");
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        mAdHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option_menu_viewer, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment handles every menu item. This call fails if the fragment was never created.
        return mCurrentFragment.onOptionsItemSelected(item);
    }
}

/*
 * Lists one folder at a time in a WearableFileListView, starting at the public Downloads folder.
 * mCurrentFolder is the only navigation state: tapping a folder row or the top of the list
 * replaces it, then updateUi reloads the list from its path. Tapping a file sends an ACTION_VIEW
 * intent with the file's URI and the MIME type WearableFileListView gives it. The no-thanks-ads
 * flag is kept in the activity's private preferences under one key.
 */
package me.rxt.axwearsimplefiler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

/**
 * Browses the files from the public Downloads folder, where ListenerService saves received files,
 * and opens a tapped file in the viewer that takes its type.
 */
public class MainActivity extends InAppBillingActivity implements WearableFileListView.FileListClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    private static final String PREF_NO_THANKS_ADS = "no_thanks_ads";

    private WearableFileListView mFileListView;

    /**
     * Set when the object is built, so the updateUi call in onCreate already has a folder to show.
     */
    private File mCurrentFolder = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mFileListView = (WearableFileListView) findViewById(R.id.file_list);
        mFileListView.setFileClickListener(this);
        updateUi();
    }

    @Override
    void loadData() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // False until a value has been saved.
        mIsNoThanksAds = prefs.getBoolean(PREF_NO_THANKS_ADS, false);
    }

    @Override
    void saveData() {
        getPreferences(MODE_PRIVATE).edit().putBoolean(PREF_NO_THANKS_ADS, mIsNoThanksAds).apply();
    }

    @Override
    void updateUi() {
        mFileListView.setFilePath(this, mCurrentFolder.getPath());
    }

    @Override
    public void onFileClicked(String filepath) {
        File file = new File(filepath);
        if (file.isDirectory()) {
            mCurrentFolder = file;
            updateUi();
            return;
        }
        // Any failure to start a viewer, such as no activity taking the type, is shown as a long
        // toast of its message.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), WearableFileListView.getFileMimeType(file));
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTopClicked() {
        File parent = mCurrentFolder.getParentFile();
        // At the file-system root there is no parent, so the list stays where it is.
        if (parent != null) {
            mCurrentFolder = parent;
            updateUi();
        }
    }
}

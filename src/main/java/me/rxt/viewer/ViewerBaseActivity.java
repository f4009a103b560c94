package me.rxt.viewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Base of the viewers: titles the screen with the viewer's name and hands the data of an
 * ACTION_VIEW intent to onViewAction once the subclass's onCreate has set its views.
 */
public abstract class ViewerBaseActivity extends Activity {

    protected abstract String getAppName();

    protected abstract void onViewAction(Uri dataUri, String mimeType);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getAppName());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            onViewAction(intent.getData(), intent.getType());
        }
    }
}

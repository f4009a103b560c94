/*
 * Shows a PDF through a RecyclerView backed by a RecyclerPdfAdapter. onCreate wires the list to
 * the adapter, and onViewAction hands the PDF's URI to that adapter to load.
 */
package me.rxt.viewer;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import me.rxt.axwearsimplefiler.R;

public class PdfViewerActivity extends ViewerBaseActivity {
    private static final String TAG = PdfViewerActivity.class.getCanonicalName();

    private RecyclerPdfAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_viewer);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // LinearLayoutManager built this way lays items out in a vertical list.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new RecyclerPdfAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected String getAppName() {
        return getResources().getString(R.string.app_name_pdf_viewer);
    }

    @Override
    protected void onViewAction(Uri uri, String type) {
        // Only the exact type application/pdf is loaded; any other type, null included, is
        // ignored.
        if ("application/pdf".equals(type)) {
            // mAdapter is assigned in onCreate, so this check only skips a call that comes before
            // it.
            if (mAdapter != null) {
                mAdapter.load(uri);
            }
        }
    }

}

/*
 * Shows an image file named by a URI. A JPEG carrying an XMP packet is handed to another activity
 * as a 360 panorama, and this one closes. Anything else is decoded into a downsampled bitmap and
 * shown in a zoomable TouchImageView.
 */
package me.rxt.viewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import me.rxt.axwearsimplefiler.R;
import me.rxt.touchimage.TouchImageView;
import me.rxt.xmp.BitmapLoader;
import me.rxt.xmp.XmpReader;

public class ImageViewerActivity extends ViewerBaseActivity {
    private static final String TAG = ImageViewerActivity.class.getCanonicalName();
    /**
     * MIME type put on the outgoing ACTION_VIEW intent, so it resolves to an activity that handles
     * panorama JPEGs.
     */
    final String MIME_TYPE_PANORAMA = "application/vnd.google.panorama360+jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);
    }

    @Override
    protected String getAppName() {
        return getResources().getString(R.string.app_name_image_viewer);
    }

    @Override
    protected void onViewAction(Uri dataUri, String mimeType) {
        final File srcFile = new File(dataUri.getPath());
        if ("image/jpeg".equals(mimeType)) {
            final XmpReader reader = new XmpReader(srcFile);
            // Any XMP packet found in an APP1 segment counts here, not only panorama metadata.
            if (reader.hasXmp()) {
                launchPhotoSphereViewer(dataUri);

                // Finishing right after startActivity leaves the panorama viewer on top, with this
                // activity gone from behind it.
                finish();
                return;
            }
        }

        // Hints of 512 and 2048 pixels bound the short and long sides; BitmapLoader picks the
        // sample size from them.
        BitmapLoader bitmapLoader = new BitmapLoader(this, 512, 2048);
        try {
            Bitmap bitmap = bitmapLoader.loadBitmap(dataUri);
            if (bitmap != null) {
                TouchImageView image = (TouchImageView) findViewById(me.rxt.common.R.id.image);
                image.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchPhotoSphereViewer(final Uri uri) {
        try {
            Intent launchIntent = new Intent();
            launchIntent.setAction(Intent.ACTION_VIEW);
            launchIntent.setDataAndType(uri, MIME_TYPE_PANORAMA);
            startActivity(launchIntent);
        } catch (Exception ex) {
            // When no activity matches the intent, startActivity throws, and its message is shown
            // as a toast instead.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}

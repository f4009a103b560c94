/*
 * Shows a file's text in a TextView. onViewAction reads the file at the URI's path line by line,
 * decoding with the platform default charset, and sets the collected text on the view. A read
 * failure shows a toast, but the view is still set with whatever was read.
 */
package me.rxt.viewer;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import me.rxt.axwearsimplefiler.R;

public class TextViewerActivity extends ViewerBaseActivity {
    private static final String TAG = TextViewerActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_viewer);
    }

    @Override
    protected String getAppName() {
        return getResources().getString(R.string.app_name_text_viewer);
    }

    @Override
    protected void onViewAction(Uri uri, String type) {
        final String path = uri.getPath();
        final File srcFile = new File(path);
        BufferedReader bufferedReader = null;
        try {
            final StringBuilder sb = new StringBuilder();
            try {
                InputStream is = new FileInputStream(srcFile);
                bufferedReader = new BufferedReader(new InputStreamReader(is));

                // Four newlines before and after the text leave blank space above and below it in
                // the view.
                sb.append("\n\n\n\n");
                for (; ; ) {
                    final String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }

                    // readLine strips line terminators, so each line gets its own back.
                    sb.append(line).append('\n');
                }
                sb.append("\n\n\n\n");
            } catch (Exception e) {
                e.printStackTrace();
                // After this toast the code still reaches setText. A failure while opening leaves
                // the view empty, and a failure midway shows the lines read so far between the
                // leading padding.
                Toast.makeText(this, R.string.MESSAGE_FILE_NOT_OPENED, Toast.LENGTH_SHORT).show();
            } finally {
                // Closing the BufferedReader also closes the InputStreamReader and file stream it
                // wraps.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            final TextView textView = (TextView) findViewById(R.id.textView);
            textView.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Shows the entries of one directory in a Wear list, with an icon chosen by whether each entry is
 * a directory and, for files, by the MIME type guessed from its extension. setFilePath installs a
 * fresh Adapter, which reads the directory listing once in its constructor. onBindViewHolder
 * stores each entry's path as its row view's tag, and the click listener installed by init reads
 * that tag back and passes it to the registered FileListClickListener. Taps on the empty region
 * above the list are forwarded as onTopClicked, and no event is reported until
 * setFileClickListener has been called.
 */
package me.rxt.axwearsimplefiler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class WearableFileListView extends WearableListView {
    private static final String TAG = WearableFileListView.class.getSimpleName();

    /**
     * Stays null until setFileClickListener is called; both click callbacks check for null, so
     * clicks that happen earlier are dropped silently.
     */
    private FileListClickListener mFileListClickListener = null;


    public WearableFileListView(Context context) {
        super(context);
        init(context);
    }

    public WearableFileListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WearableFileListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so the internal click listener is installed however the view
     * is created, whether from code or from a layout.
     */
    private void init(Context context) {
        setClickListener(new ClickListener() {
            @Override
            public void onClick(ViewHolder viewHolder) {
                // The tag is the path string written in onBindViewHolder, so this cast holds for
                // every row bound by the Adapter below.
                String filepath = (String) viewHolder.itemView.getTag();
                if (mFileListClickListener != null) {
                    mFileListClickListener.onFileClicked(filepath);
                }
            }

            @Override
            public void onTopEmptyRegionClick() {
                if (mFileListClickListener != null) {
                    mFileListClickListener.onTopClicked();
                }
            }
        });

    }


    /**
     * Replaces the whole adapter, so the directory is read again on each call and no state from
     * the previous listing is kept.
     */
    public void setFilePath(Context context, String filepath) {
        this.setAdapter(new Adapter(context, filepath));
    }

    public void setFileClickListener(FileListClickListener listener) {
        mFileListClickListener = listener;
    }


    private static final class Adapter extends WearableListView.Adapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private final Resources mResources;
        private File[] mFiles;

        public Adapter(Context context, String path) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mResources = context.getResources();
            // listFiles returns null when the path is not a readable directory, and getItemCount
            // treats that as an empty list; entries keep whatever order the file system returns,
            // since nothing here sorts them.
            mFiles = new File(path).listFiles();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ItemViewHolder(mInflater.inflate(R.layout.list_item_file, null));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            TextView view = holder.textView;
            ImageView imageView = holder.imageView;

            File file = mFiles[position];
            String fileName = file.getName();
            view.setText(fileName);

            int icon;

            // Directories always get the folder icon. A file starts with the generic icon and
            // changes only for a recognised MIME family: "photo.jpg" maps to "image/jpeg" and gets
            // the image icon, while "notes", which has no extension, keeps the generic one.
            if (file.isDirectory()) {
                icon = R.drawable.ic_folder;
            } else {
                icon = R.drawable.ic_file;
                String mimeType = getFileMimeType(file);
                if (mimeType != null) {
                    if (mimeType.startsWith("text/")) {
                        icon = R.mipmap.ic_text;
                    } else if (mimeType.startsWith("image/")) {
                        icon = R.mipmap.ic_image;
                    } else if (mimeType.startsWith("video/")) {
                        icon = R.mipmap.ic_video;
                    } else if (mimeType.startsWith("audio/")) {
                        icon = R.mipmap.ic_audio;
                    } else if (mimeType.equals("application/pdf")) {
                        icon = R.mipmap.ic_pdf;
                    }
                }
            }

            Drawable drawable = mResources.getDrawable(icon);
            imageView.setImageDrawable(drawable);

            // Saves the full path on the row itself so the click handler in init can recover it
            // without keeping a reference to the adapter.
            holder.itemView.setTag(file.getPath());
        }

        @Override
        public int getItemCount() {
            return (mFiles == null) ? 0 : mFiles.length;
        }

        public static class ItemViewHolder extends WearableListView.ViewHolder {
            private TextView textView;
            private ImageView imageView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.file_name);
                imageView = (ImageView) itemView.findViewById(R.id.file_icon);
            }
        }
    }

    /**
     * Looks only at the file name's extension, never at the contents, and returns null when there
     * is no extension or MimeTypeMap does not know it. For "/sdcard/a.txt", the last dot is
     * followed by "txt", which maps to "text/plain"; the extension is cut from the URI-encoded
     * path, so characters such as spaces would appear in their percent-encoded form.
     */
    static String getFileMimeType(File file) {
        Uri uri = Uri.fromFile(file);
        String encodedPath = uri.getEncodedPath();
        int end = encodedPath.lastIndexOf(".");
        String extension = null;
        String mimeType = null;
        if (end > 0) {
            extension = encodedPath.substring(end + 1);
        }
        MimeTypeMap map = MimeTypeMap.getSingleton();
        if (extension != null) {
            mimeType = map.getMimeTypeFromExtension(extension);
        }

        return mimeType;
    }

    /**
     * 시계 화면에 출력될 파일 아이템들의 클릭 이벤트 인터페이스
     */
    public interface FileListClickListener {
        /**
         * Receives the path that was stored as the tapped row's tag.
         */
        void onFileClicked(String filepath);

        void onTopClicked();
    }
}

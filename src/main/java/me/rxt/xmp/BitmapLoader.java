/*
 * Loads an image as a downsampled Bitmap from an intent or a URI. loadBitmap(Intent) takes the URI
 * from an ACTION_VIEW or ACTION_SEND intent and passes it to loadBitmap(Uri). That method turns a
 * file URI into a File, or copies a content URI into a cache file, and then decodes the file with
 * a power-of-two sample size chosen from the two size hints. The pre-processing reports its file
 * through a listener that runs synchronously, and the listener stores the bitmap in mBitmap, which
 * loadBitmap(Uri) then returns.
 */
package me.rxt.xmp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    private static final String TAG = BitmapLoader.class.getSimpleName();
    /**
     * Intent extra read as a fallback file path when an ACTION_VIEW intent carries no data URI.
     */
    private static final String FILE_PATH_EXTRA = "FILE_PATH";

    /**
     * Callback through which preProcessForUri hands over the local file and display name; the
     * listener in loadBitmap uses only the file.
     */
    interface PreProcessDoneListener {
        void onPreProcessDone(File imageFile, String displayName);
    }

    private final Context mContext;
    private final int mImageShortHint;
    private final int mImageLongHint;

    /**
     * Written by the listener inside loadBitmap(Uri) and read right after it, so one loader must
     * not run two loads at once.
     */
    private Bitmap mBitmap;

    public BitmapLoader(Context context, int imageShortHint, int imageLongHint) {
        this.mContext = context;

        // A hint of zero or less falls back to 512 for the short side and 2048 for the long side.
        this.mImageShortHint = imageShortHint > 0 ? imageShortHint : 512;
        this.mImageLongHint = imageLongHint > 0 ? imageLongHint : 2048;
    }

    public Bitmap loadBitmap(Intent intent) throws Exception {
        Uri imageFileUri = null;

        // Any other action, or a VIEW or SEND intent without a usable URI, leaves the URI null,
        // and loadBitmap then returns null.
        final String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            imageFileUri = getUriFromActionView(intent);
        } else if (Intent.ACTION_SEND.equals(action)) {
            imageFileUri = getUriFromActionSend(intent);
        }

        return loadBitmap(imageFileUri);
    }

    public Bitmap loadBitmap(Uri imageFileUri) throws Exception {
        // Cleared first, so a URI that yields no file or no decode returns null instead of the
        // previous bitmap.
        mBitmap = null;
        if (imageFileUri != null) {
            // preProcessForUri calls the listener before it returns, so mBitmap is already set
            // when it is returned below.
            preProcessForUri(imageFileUri, new PreProcessDoneListener() {
                @Override
                public void onPreProcessDone(File imageFile, String displayName) {
                    mBitmap = loadImageFileAsBitmap(imageFile, mImageShortHint, mImageLongHint);
                }
            });
        }
        return mBitmap;
    }

    /**
     * Returns the image loaded as bitmap.
     * Load image size will not be greater than size hint.
     * @param imageFile the input image file
     * @param imageSizeShortHint the short side length of image size hint
     * @param imageSizeLongHint the long side length of image size hint
     * @return the image loaded as bitmap, or null if failed.
     */
    private Bitmap loadImageFileAsBitmap(File imageFile, int imageSizeShortHint, int imageSizeLongHint) {
        InputStream is = null;
        Bitmap bitmap = null;

        try {
            // File to Bitmap
            BitmapFactory.Options options;

            // decode only.
            options = new BitmapFactory.Options();
            is = new FileInputStream(imageFile);
            // The first pass reads only the header, to get outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            is = null;

            int l;
            int s;

            if (options.outHeight < options.outWidth) {
                l = options.outWidth;
                s = options.outHeight;
            } else {
                l = options.outHeight;
                s = options.outWidth;
            }

            int shortSide = 0;
            int n = 1;
            int i;
            // Finds the smallest power of two, from 1 up to 512, that brings the long side under
            // the long hint. For example, a 4000x3000 image with hint 2048 stops at i = 1, since
            // 4000/2 = 2000.
            for (i = 0; i < 10; i++) {
                n = (int) Math.pow(2, i);
                if (l / n < imageSizeLongHint) {
                    break;
                }
            }

            // The short side after the long-side sampling; only when it is still over the short
            // hint is the sample size raised further.
            shortSide = s / n;
            // Continuing the example: 3000/2 = 1500 is over the 512 short hint, so i climbs to 3,
            // where 3000/8 = 375 falls below it. The image is then decoded at 500x375.
            if (imageSizeShortHint < shortSide) {
                for (; i < 10; i++) {
                    n = (int) Math.pow(2, i);
                    shortSide = s / n;
                    if (shortSide < imageSizeShortHint) {
                        break;
                    }
                }
            }

            // n is recomputed from i because a loop that never breaks leaves i at 10 while n is
            // still 2^9, so the sample size becomes 1024.
            n = (int) Math.pow(2, i);
            options.inSampleSize = n;
            options.inJustDecodeBounds = false;

            is = new FileInputStream(imageFile);
            // A second stream is opened because the bounds pass consumed the first one.
            bitmap = BitmapFactory.decodeStream(is, null, options);
            return bitmap;
        } catch (Exception e){
            // Any failure, including a null or unreadable file, ends with the null bitmap returned
            // below.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    private void preProcessForUri(Uri imageFileUri, final PreProcessDoneListener l) {
        File f = null;
        String displayName = null;

        final String scheme = imageFileUri.getScheme();
        // A file URI is used in place and named after its last path element. Any scheme other than
        // file or content leaves f null.
        if ("file".equals(scheme)) {
            f = new File(imageFileUri.getPath());

            displayName = f.getName();
        } else
        if ("content".equals(scheme)) {
            try {
                boolean isSucceedToCopyTmpFile = false;
                // Every content load overwrites this same cache file, so the copy from one load
                // replaces the copy from the previous one.
                final File tmpFile = new File(this.mContext.getExternalCacheDir(), "tmp_file");

                final InputStream is;
                FileOutputStream fos = null;
                BufferedInputStream bis = null;
                try {
                    fos = new FileOutputStream(tmpFile);
                    is = this.mContext.getContentResolver().openInputStream(imageFileUri);
                    try {
                        final byte[] buff = new byte[1024];
                        bis = new BufferedInputStream(is);

                        int readBytes;
                        while ((readBytes = bis.read(buff)) != -1) {
                            fos.write(buff, 0, readBytes);
                        }

                        // Set only after the whole stream has been copied, so a partial copy is
                        // never handed to the decoder.
                        isSucceedToCopyTmpFile = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        // An IOException from this close goes to the outer handler, which skips
                        // the lines below and leaves f null.
                        fos.close();
                    }
                }

                if (isSucceedToCopyTmpFile) {
                    // The query has no projection, so every column comes back and DISPLAY_NAME is
                    // looked up by name.
                    Cursor c = this.mContext.getContentResolver().query(
                            imageFileUri,
                            null,
                            null,
                            null,
                            null);
                    // A null or empty cursor, like a provider without a DISPLAY_NAME column,
                    // leaves displayName null; the copied file is used all the same.
                    if (c != null) {
                        if (c.moveToFirst()) {
                            final int cidx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            if (cidx > -1) {
                                displayName = c.getString(cidx);
                            }
                        }
                        c.close();
                    }

                    f = tmpFile;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Called even when no file was obtained, so the listener receives a null file; the decoder
        // turns that into a null bitmap.
        if (l != null) {
            l.onPreProcessDone(f, displayName);
        }
    }


    private Uri getUriFromActionSend(Intent intent) {
        Uri uri = null;

        Bundle bundles = intent.getExtras();
        if (bundles != null) {
            uri = (Uri)bundles.get(Intent.EXTRA_STREAM);
        }
        return uri;
    }

    private Uri getUriFromActionView(Intent intent) {
        Uri uri = null;

        // The data URI takes precedence. The FILE_PATH extra and then the lower-case file_path
        // extra are fallbacks, each turned into a file URI.
        uri = intent.getData();
        if (uri == null) {
            String path = intent.getStringExtra(FILE_PATH_EXTRA);
            if (path != null) {
                uri = Uri.fromFile(new File(path));
            } else {
                path = intent.getStringExtra("file_path");
                if (path != null) {
                    uri = Uri.fromFile(new File(path));
                }
            }
        }
        return uri;
    }
}

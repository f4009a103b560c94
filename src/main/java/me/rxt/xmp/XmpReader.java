/*
 * Finds an XMP packet in a JPEG. JpegReader's walk passes each segment to onJpegSegment, which
 * keeps the payload of an APP1 segment whose NUL-terminated header starts with the XMP namespace.
 * hasXmp and getXmpString read that result after construction.
 */
package me.rxt.xmp;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class XmpReader extends JpegReader {
    private static final String TAG = XmpReader.class.getSimpleName();

    private static final String     XMP_TAG = "http://ns.adobe.com/xap/1.0/";
    /**
     * Must stay without an initializer: it is assigned while the superclass constructor runs, and
     * an initializer would run afterwards and wipe it.
     */
    private          String         xmp;

    public XmpReader(File jpegImageFile) {
        super(jpegImageFile);
    }

    public boolean hasXmp() {
        return this.xmp != null;
    }

    public String getXmpString() {
        return this.xmp;
    }

    @Override
    protected void onSOI(int position) {
        // do nothing
    }

    @Override
    protected void onEOI(int position) {
        // do nothing
    }

    @Override
    protected void onJpegSegment(int position, final int marker, byte[] segment) {
        if (marker == 0xFFE1) {
            try {
                // EXIF segment, check XMP.
                final String text = new String(segment, "UTF-8");
                // ind > 0 requires a non-empty header. An Exif header fails startsWith and is
                // skipped, and a later XMP segment replaces an earlier one.
                int ind = text.indexOf((char) 0);
                if ((ind > 0) && text.substring(0, ind).startsWith(XMP_TAG)) {
                    this.xmp = text.substring(ind + 1);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onError(int position, String errMsg) {
        // do nothing
    }

    @Override
    protected void onExit(int position) {
    }

}

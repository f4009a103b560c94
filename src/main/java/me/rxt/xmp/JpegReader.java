/*
 * Walks a JPEG file's marker segments once, inside the constructor, and reports each one to
 * abstract hooks that a subclass fills in. onSOI and onEOI get the bare markers, onJpegSegment
 * gets each segment's payload, and onError gets a bad marker or length. onExit runs when the walk
 * stops at a non-marker. Because the hooks run during construction, a subclass field with an
 * initializer is set only after the hooks have fired.
 */
package me.rxt.xmp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class JpegReader {
    private final String TAG = JpegReader.class.getSimpleName();

    private final int SOI = 0xFFD8;
    private final int EOI = 0xFFD9;

    public JpegReader(File jpegImageFile) {
        DataInputStream dis = null;
        try {
            int m;
            int pos = 0;
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(jpegImageFile)));
            for (;;) {
                // pos counts the bytes consumed. For example, a file that opens with FFD8 and then
                // FFE1 with length 16 calls onSOI(2) and onJpegSegment(6, 0xFFE1, 14 bytes),
                // leaving pos at 20.
                m = dis.readUnsignedShort() & 0xFFFF; pos += 2;
                // After the SOS header the next bytes are entropy-coded scan data, which usually
                // fail this test, so the walk ends where the image data starts.
                if ((m & 0xFF00) != 0xFF00) {
                    onError(pos, String.format("is not marker:%04X", m));
                    break;
                }
                if (m == SOI) {
                    onSOI(pos);
                    continue;
                }
                if (m == EOI) {
                    onEOI(pos);
                    continue;
                }

                // The stored length includes its own two bytes, so they are subtracted. A stored
                // value under 2 goes to onError, and the walk carries on with the next two bytes.
                int len = (dis.readUnsignedShort() & 0xFFFF) - 2; pos += 2;
                if (len < 0) {
                    onError(pos, "bad length = " + len);
                    continue;
                }

                final byte[] buff = new byte[len];
                // readFully fills buff or, in a file cut off mid-segment, raises EOFException,
                // which ends the walk in the catch below.
                dis.readFully(buff);

                onJpegSegment(pos, m, buff);
                pos += len;
            }
            // Reached only through the non-marker break. End of file, including after EOI, ends in
            // the catch without calling onExit.
            onExit(pos);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    abstract protected void onSOI(int position);
    abstract protected void onEOI(int position);
    abstract protected void onJpegSegment(int position, final int marker, byte[] segment);
    abstract protected void onError(int position, final String errMsg);
    abstract protected void onExit(int position);
}

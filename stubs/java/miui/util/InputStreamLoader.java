/*
 * Stand-in for the platform SDK's miui.util.InputStreamLoader: opens the file at the path it is
 * given, and closes what it opened.
 */
package miui.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamLoader {

    private final String mPath;
    private InputStream mStream;

    public InputStreamLoader(String path) {
        mPath = path;
    }

    /**
     * Opens the file anew on each call, closing the stream of the last call; null when it can't
     * be opened.
     */
    public InputStream get() {
        close();
        try {
            mStream = new FileInputStream(mPath);
        } catch (IOException e) {
            mStream = null;
        }
        return mStream;
    }

    public void close() {
        if (mStream != null) {
            try {
                mStream.close();
            } catch (IOException e) {
            }
            mStream = null;
        }
    }
}

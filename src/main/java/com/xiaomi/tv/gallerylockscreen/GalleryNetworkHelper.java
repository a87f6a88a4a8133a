/*
 * Fetches HTTP responses and files for the gallery lock screen. getUrlInputStream opens the
 * connection a GalleryRequestUrl describes, and for request-type URLs it posts the encoded
 * parameters as the body. readStream and readStreamToString then drain that stream into bytes or a
 * UTF-8 string. downloadFile chains these steps to write a whole response body to a local path,
 * creating parent folders and setting permissions through chmod. Every failure becomes a null or
 * false return instead of an exception, so callers only test the result.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class GalleryNetworkHelper {

    protected static InputStream getUrlInputStream(GalleryRequestUrl request) {
        InputStream stream = null;
        // With no network, waitForNetwork is called once and the flag is checked again; if it is
        // still off, null is returned and no connection is opened.
        if (!LockScreenAppDelegate.IsEnableNetwork()) {
            LockScreenAppDelegate.waitForNetwork();
            if (!LockScreenAppDelegate.IsEnableNetwork()) {
                return stream;
        	}
        }

        HttpURLConnection conn;
        URL url;
        try {
            url = new URL(request.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            // Request-type URLs send their parameters in a POST body, and the URL from getUrl then
            // has no query string. Plain URLs use HttpURLConnection's default GET, and no timeouts
            // are set here for them.
            if (request.isRequest()) {
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The body has to be written before connect and getInputStream. writeBytes keeps
                // only the low byte of each char, which fits the ASCII-only output of URLEncoder.
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.writeBytes(request.getParamUrl());
                out.flush();
                out.close();
            }
            conn.connect();
            // Any IOException, including an error status that makes getInputStream throw, leaves
            // stream null.
            stream = conn.getInputStream();
        } catch (IOException e) {
        }
        return stream;
    }

    /**
     * Reads in 4096-byte chunks until end of stream and returns the full content, then closes the
     * stream. An IOException part way through discards what was already read and returns null.
     */
    protected static byte[] readStream(InputStream in) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        int nRead;
        byte[] bs = null;
        try {
            while ((nRead = in.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
        } catch (IOException e) {
            return bs;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        bs = buffer.toByteArray();
        return bs;
    }

    /**
     * Returns null when readStream failed. UTF-8 is supported on every Java platform, so the empty
     * catch only satisfies the checked exception.
     */
    protected static String readStreamToString(InputStream in) {
        String result = null;
        byte[] data = readStream(in);
        if (data != null) {
            try {
				result = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
        }
        return result;
    }

    /**
     * Null covers no network, a failed connection and a failed read alike; the cases are not told
     * apart.
     */
    public static String getUrlString(GalleryRequestUrl url) {
        String result = null;
        InputStream in = getUrlInputStream(url);
        if (in != null) {
            result = readStreamToString(in);
        }
        return result;
    }

    /**
     * The whole body is buffered before the file is touched, so a failed download leaves any
     * existing file at localPath as it was. Returns true only when the bytes were written; if
     * writing throws, the file is deleted.
     */
    public static boolean downloadFile(GalleryRequestUrl url, String localPath) {
        boolean success = false;
        File newFile = new File(localPath);
        InputStream in = getUrlInputStream(url);
        if (in != null) {
            byte[] data = readStream(in);
            if (data != null) {
                try{
                    if ( !newFile.exists() ) {
                        // check folder exist
                        int i = localPath.lastIndexOf('/');
                        // The parent folder is the text before the last '/', e.g. /data/x/a.jpg
                        // gives /data/x.
                        String fwPath = localPath.substring(0, i);
                        File fwDir = new File(fwPath);
                        if (!fwDir.exists()) {
                            fwDir.mkdirs();
                            // New folders get octal 0755 (rwxr-xr-x). Only the deepest folder is
                            // changed, not any intermediate ones that mkdirs created.
                            chmod(fwDir, 0755);
                        }
                        newFile.createNewFile();
                    }
                    // Opens the file in rw mode, writes the whole array starting at offset 0 and cuts
                    // off whatever a longer old file held beyond it.
                    try (RandomAccessFile writeFile = new RandomAccessFile(localPath,"rw")) {
                        writeFile.write(data);
                        writeFile.setLength(data.length);
                    }
                }  catch (IOException e) {
                    newFile.delete();
                    return success;
                }
                // Files get 0644 (rw-r--r--). A chmod failure is ignored and does not change the
                // true result.
                chmod(newFile, 0644);
                success = true;
            }
        }
        return success;
    }

    /**
     * Reaches the hidden android.os.FileUtils.setPermissions through reflection and returns its
     * status. It returns 0 when the class or method is missing or the call throws, so 0 alone does
     * not show success.
     */
    public static int chmod (File path, int mode) {
        int ret = 0;
        try {
            Class<?> fileUtils = Class.forName("android.os.FileUtils");
            Method setPermissions = fileUtils.getMethod("setPermissions", String.class, int.class, int.class, int.class);
            ret = (Integer) setPermissions.invoke(null, path.getAbsolutePath(), mode, -1, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

	/**
	 * True when an active network exists and is connected or still connecting.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * Counts any unmetered, fully connected active network, so an unmetered non-Wi-Fi link would
	 * also return true.
	 */
	public static boolean isWifiConnected(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return (networkInfo != null && !cm.isActiveNetworkMetered() && networkInfo.isConnected());
	}
}

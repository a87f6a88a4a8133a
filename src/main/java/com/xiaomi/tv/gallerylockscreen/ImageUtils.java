/*
 * Image jobs and bitmap helpers for ImageDecoder. An ImageJobInfo is a download job while its
 * local file is missing and a decode job once the file exists; CropOption asks for rounded
 * corners and a border when a decoded bitmap is scaled.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

import miui.util.InputStreamLoader;

public class ImageUtils {

    public static class CropOption {
        public int rx;
        public int ry;
        public int borderWidth;
        public int borderColor;
        /** Whether scaleBitmapToDesire may recycle the bitmap it was given. */
        public boolean recycleSrcBmp;

        public CropOption(int rx, int ry, int borderWidth, int borderColor) {
            this.rx = rx;
            this.ry = ry;
            this.borderWidth = borderWidth;
            this.borderColor = borderColor;
        }
    }

    public static class ImageJobInfo {
        public String mLocalPath;
        public String mOnlinePath;
        /** 0 keeps the image's own size. */
        public int mTargetWidth;
        public int mTargetHeight;
        public Bitmap mReusedBitmap;
        public CropOption mDecodeOption;
        private boolean mDecodingType;

        public ImageJobInfo(String localPath, String onlinePath) {
            mLocalPath = localPath;
            mOnlinePath = onlinePath;
        }

        public void initJobType() {
            mDecodingType = computeDecodingType();
        }

        public boolean computeDecodingType() {
            return !TextUtils.isEmpty(mLocalPath) && new File(mLocalPath).exists();
        }

        public boolean isDecodingType() {
            return mDecodingType;
        }

        public boolean isValidJobInfo() {
            return mDecodingType || (!TextUtils.isEmpty(mLocalPath) && !TextUtils.isEmpty(mOnlinePath));
        }

        public String getJobKey() {
            return (mDecodingType ? "decode:" : "download:") + mLocalPath;
        }

        /** Jobs that write the same local file share a download key. */
        public String getDownloadKey() {
            return mLocalPath;
        }
    }

    /**
     * Decodes the loader's image, sampled down by powers of two while it stays at least the target
     * size, into the reused bitmap when it fits; null when it can't be read or decoded.
     */
    public static Bitmap getBitmap(InputStreamLoader loader, int targetWidth, int targetHeight, Bitmap reusedBitmap) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = loader.get();
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            options.inSampleSize = 1;
            while (targetWidth > 0 && targetHeight > 0
                    && options.outWidth / (options.inSampleSize * 2) >= targetWidth
                    && options.outHeight / (options.inSampleSize * 2) >= targetHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            if (reusedBitmap != null && reusedBitmap.isMutable()) {
                options.inMutable = true;
                options.inBitmap = reusedBitmap;
            }
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(loader.get(), null, options);
            } catch (IllegalArgumentException e) {
                options.inBitmap = null;
                bitmap = BitmapFactory.decodeStream(loader.get(), null, options);
            }
            return bitmap;
        } finally {
            loader.close();
        }
    }

    /**
     * Scales the bitmap to width x height, clipped to a rounded rectangle with the option's corner
     * radii and framed by its border.
     */
    public static Bitmap scaleBitmapToDesire(Bitmap src, int width, int height, CropOption option) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / src.getWidth(), (float) height / src.getHeight());
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, option.rx, option.ry, paint);
        if (option.borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(option.borderWidth);
            border.setColor(option.borderColor);
            float inset = option.borderWidth / 2f;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, option.rx, option.ry, border);
        }
        if (option.recycleSrcBmp && src != out) {
            src.recycle();
        }
        return out;
    }
}

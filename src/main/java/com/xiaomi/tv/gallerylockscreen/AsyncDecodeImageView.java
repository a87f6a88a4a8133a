/*
 * An ImageView that has its ImageDecoder download, then decode, the image its ImageJobInfo names,
 * and shows the decoded bitmap if the view still holds a job for that file. Until then it shows
 * the default tag thumbnail.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.xiaomi.tv.gallerylockscreen.ImageUtils.ImageJobInfo;

public class AsyncDecodeImageView extends ImageView implements ImageDecoder.ImageDecoderCallback {

    private ImageDecoder mDecoder;
    private ImageJobInfo mDecodeInfo;

    public AsyncDecodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDecoder(ImageDecoder decoder) {
        mDecoder = decoder;
        if (decoder == null) {
            mDecodeInfo = null;
        }
    }

    public void setDecodeInfo(ImageJobInfo info) {
        if (!holds(info)) {
            setImageResource(R.drawable.lockscreen_magazine_tag_thumbnail_default);
        }
        mDecodeInfo = info;
        if (mDecoder != null && info != null) {
            mDecoder.decodeImageAsync(info, this);
        }
    }

    private boolean holds(ImageJobInfo info) {
        return mDecodeInfo != null && info != null && TextUtils.equals(mDecodeInfo.mLocalPath, info.mLocalPath);
    }

    @Override
    public void handleDownloadResult(boolean result, ImageJobInfo decodeInfo) {
        if (result && holds(decodeInfo) && mDecoder != null) {
            mDecoder.decodeImageAsync(mDecodeInfo, this);
        }
    }

    @Override
    public void handleDecodeResult(boolean result, ImageJobInfo decodeInfo, Bitmap bitmap) {
        if (result && holds(decodeInfo)) {
            setImageBitmap(bitmap);
        }
    }
}

package com.bh.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the union SDK (the host that loads this plug-in): only what the plug-in and its start call. */
public class BJImageUtils {
    /** Decodes the named PNG of the app's assets, or gives null where it can't be read. */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("BJImageUtils", fileName, e);
            return null;
        }
    }

    public static Drawable getDrawableFromAssetFile(Context context, String fileName) {
        return new BitmapDrawable(context.getResources(), getImageFromAssetsFile(context, fileName));
    }
}

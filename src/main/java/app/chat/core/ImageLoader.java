/*
 * Loads pictures. The avatar and cover URLs are the media base plus the account id, handed to
 * Glide with one drawable shown both while loading and on failure. loadScaledBitmap reads the URI
 * twice through decode, first for the bounds only, then with a power-of-two sample size.
 * invokeMethod splits TypedValue pairs into parameter types and values for a reflective call.
 */
package app.chat.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.account.TypedValue;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.wonderchat1.R;

/**
 * Pictures: an account's avatar and cover from the picture host, a scaled bitmap from a URI, and
 * a call to a hidden method by reflection.
 */
public class ImageLoader {
    public static final String MEDIA_URL = "https://au.media.example/usercontent/";

    public static void loadAvatar(ImageView view, String accountId) {
        Glide.with(view).load(MEDIA_URL + accountId + "/avatar.jpg")
                .placeholder(R.drawable.avatar_placeholder).error(R.drawable.avatar_placeholder).into(view);
    }

    public static void loadCover(ImageView view, String accountId) {
        Glide.with(view).load(MEDIA_URL + accountId + "/cover.jpg")
                .placeholder(R.drawable.navigation_header).error(R.drawable.navigation_header).into(view);
    }

    /** Decodes the picture at uri, halving it until it fits maxWidth x maxHeight. */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxWidth, int maxHeight) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int sample = 1;
        // Example: a 4000x3000 image with a 1000x1000 limit. With sample 1, 4000/2=2000 is at
        // least 1000, so sample becomes 2. Then 4000/4=1000 is still at least 1000, so sample
        // becomes 4. Then 4000/8=500 and 3000/8=375 are both below, so the loop stops at 4 and the
        // result is 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        // The second pass must decode pixels; if inJustDecodeBounds stayed true, decodeStream
        // would return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(context, uri, options);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        // Each call opens a new stream, because the bounds pass has already read the first one.
        InputStream stream = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Calls a method that the target's class hides; a missing method is ignored. */
    public static Object invokeMethod(Object target, String name, TypedValue... args) {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].type;
            values[i] = args[i].value;
        }
        try {
            // getDeclaredMethod searches only the runtime class itself, not its superclasses, and
            // needs exact parameter types, so a boxed type does not match a primitive parameter.
            Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, values);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Loads a picture from a url into an ImageView with Picasso, using the bundled placeholder
 * drawable while loading and as the only image when there is no url.
 */
package com.taldatec.wassalny_benha_rider.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.taldatec.wassalny_benha_rider.R;

public class ImageUtil {

    /**
     * Shows the placeholder while loading, and alone when there is no url.
     */
    public static void loadImageFromUrl(Context context, String url, ImageView imageView) {
        // TextUtils.isEmpty is true for a null url as well as a zero-length one.
        if (TextUtils.isEmpty(url)) {
            Picasso.with(context).load(R.drawable.placeholder).into(imageView);
        } else {
            Picasso.with(context).load(url).placeholder(R.drawable.placeholder).into(imageView);
        }
    }
}

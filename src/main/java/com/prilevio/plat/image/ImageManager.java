package com.prilevio.plat.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images from their URLs into ImageViews through Glide.
 */
public class ImageManager {

    /** A square image whose corners are rounded by the given radius. */
    public static final int IMAGE_SQUARE = 1;

    public static void displayImage(String url, ImageView imageView) {
        // The load is tied to the view's context, so Glide follows that context's lifecycle.
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * With IMAGE_SQUARE and a radius above 0 the image is cropped to the view and its corners
     * rounded by radius pixels; otherwise it loads as displayImage(url, imageView).
     */
    public static void displayImage(String url, ImageView imageView, int type, int radius) {
        // The crop comes before the rounding, so the corners are rounded on the image as the view
        // shows it.
        if (type == IMAGE_SQUARE && radius > 0) {
            Glide.with(imageView.getContext()).load(url)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radius)))
                    .into(imageView);
        } else {
            displayImage(url, imageView);
        }
    }
}

/*
 * Produces map-marker bitmaps and fills ImageViews with remote or placeholder images, all through
 * the static Companion instance. Marker icons are rendered by the maps utility IconGenerator,
 * either with a drawable as the background or from an inflated layout that shows a number over the
 * icon. loadMarkerImage builds a server image URL from the stored base URL and hands it to Glide,
 * falling back to a one-letter drawable when the id is 0.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.maps.android.ui.IconGenerator;
import com.welratec.btrackdriver.R;

import app.data.prefs.SharedPrefsStore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * MarkerIconFactory — creates custom bitmap icons for Google Maps markers
 * and loads images into ImageViews.
 */
public final class MarkerIconFactory {

    public static final MarkerIconFactoryCompanion Companion = new MarkerIconFactoryCompanion(null);

    /* ────────────────────────────────────────────────────────── */
    /*  Companion (static-like)                                   */
    /* ────────────────────────────────────────────────────────── */

    public static final class MarkerIconFactoryCompanion {
        private MarkerIconFactoryCompanion() { }

        public MarkerIconFactoryCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Creates a Bitmap marker icon with the given drawable resource as background.
         */
        public final Bitmap createMarkerIcon(Context context, int iconResId) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            IconGenerator iconGenerator = new IconGenerator(context);
            iconGenerator.setBackground(ResourcesCompat.getDrawable(context.getResources(), iconResId, null));
            return iconGenerator.makeIcon();
        }

        /**
         * Creates a Bitmap marker icon from a drawable resource with an overlaid index number.
         */
        public final Bitmap createIndexedMarkerIcon(Context context, int iconResId, int index) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            IconGenerator iconGenerator = new IconGenerator(context);

            // The layout is inflated without a parent because IconGenerator takes the view as its
            // content and renders it off-screen.
            View iconView = LayoutInflater.from(context).inflate(R.layout.lay_marker, null);
            ImageView ivMarkerIcon = iconView.findViewById(R.id.iv_marker_icon);
            TextView tvMarkerIndex = iconView.findViewById(R.id.tv_marker_index);

            ivMarkerIcon.setImageResource(iconResId);
            // The index is shown as decimal text, e.g. 3 becomes "3", and a negative value keeps
            // its minus sign.
            tvMarkerIndex.setText(String.valueOf(index));

            iconGenerator.setContentView(iconView);
            // Clearing the background leaves only the inflated layout in the bitmap, instead of
            // IconGenerator's default bubble frame.
            iconGenerator.setBackground(null);

            return iconGenerator.makeIcon();
        }

        /**
         * Loads the image with the given id into an ImageView; an id of 0 shows
         * a letter placeholder instead.
         */
        public final void loadMarkerImage(Context context, ImageView imageView,
                                          String placeHolderText, String imageId) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(imageView, "imageView");
            Intrinsics.checkParameterIsNotNull(placeHolderText, "placeHolderText");
            Intrinsics.checkParameterIsNotNull(imageId, "imageId");

            // imageId must be a decimal integer; text such as abc throws NumberFormatException
            // before anything loads, and 0 selects the placeholder branch.
            int imageIdInt = Integer.parseInt(imageId);
            if (imageIdInt != 0) {
                String baseurl = SharedPrefsStore.Companion.getInstance().getString("baseurl", null);
                // A missing trailing slash is added, so a base ending in app becomes app/ before
                // jsp/showimage.jsp?imageId= and the id are appended.
                String lastChar = baseurl.charAt(baseurl.length() - 1) + "";
                if (!StringsKt.equals(lastChar, "/", true)) {
                    baseurl = baseurl + "/";
                }
                String url = baseurl + "jsp/showimage.jsp?imageId=" + imageId;

                RequestManager requestManager = Glide.with(context);
                // The placeholder and error drawables both show the first character of
                // placeHolderText, so that text must not be empty. The signature is the current
                // time, so requests made at different moments get different cache keys and the
                // image is fetched again rather than served from Glide's cache.
                requestManager.load(url).dontAnimate()
                        .placeholder(Utility.Companion.createTextDrawable(placeHolderText.charAt(0) + "", context, R.color.colorPrimary))
                        .error(Utility.Companion.createTextDrawable(placeHolderText.charAt(0) + "", context, R.color.colorPrimary))
                        .signature(new com.bumptech.glide.signature.ObjectKey(Long.valueOf(System.currentTimeMillis()))).into(imageView);
            } else {
                // With no image, the same one-letter drawable is set directly and no network
                // request is made.
                imageView.setImageDrawable(Utility.Companion.createTextDrawable(placeHolderText.charAt(0) + "", context, R.color.colorPrimary));
            }
        }
    }
}

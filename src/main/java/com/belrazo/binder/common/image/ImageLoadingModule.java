package com.belrazo.binder.common.image;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belrazo.mepsdk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * The app's Glide set-up, named in the manifest: Glide keeps its request on an image view under
 * its own tag id, since the app's lists tag their image views with the item they show.
 */
@SuppressWarnings("deprecation")
public class ImageLoadingModule implements com.bumptech.glide.module.GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        try {
            ViewTarget.setTagId(R.id.glide_image_view_tag);
        } catch (IllegalArgumentException alreadySet) {
            // Glide was set up before in this process; the tag id stays as it was set then.
        }
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    }
}

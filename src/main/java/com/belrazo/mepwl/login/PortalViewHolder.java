/*
 * Binds one portal row: title and domain text, a rounded initials badge tinted with the brand
 * color, and a logo loaded by Glide from the org URL. Once the logo is ready, it replaces the
 * badge. Each bind first resets the row to the badge state, so a reused row starts from the badge,
 * and if the logo load fails the badge stays.
 */
package com.belrazo.mepwl.login;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.mepwl.R;

public class PortalViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView subtitleView;
    private TextView initialsView;
    private ImageView logoView;

    PortalViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        subtitleView = itemView.findViewById(R.id.tv_subtitle);
        initialsView = itemView.findViewById(R.id.tv_initials);
        logoView = itemView.findViewById(R.id.iv_logo);
    }

    /**
     * In dark mode the dark brand color is used, falling back to the light brand color when it is
     * 0. If the result is still 0, the app's primary color is used. Corners are 6dp converted to
     * pixels.
     */
    private Drawable makeInitialsBackground(OrgEntity portal) {
        boolean isDark = UiUtils.isDarkMode(AppContext.getContext());

        int color = isDark ? portal.getBrandColorDarkValue() : portal.getBrandColorValue();
        if (isDark && color == 0) {
            //fallback
            color = portal.getBrandColorValue();
        }

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color == 0 ? AppContext.getColor(R.color.mxColorPrimary) : color);
        shape.setCornerRadius(FragmentLauncher.dp2px(AppContext.getAppContext(), 6.0F));
        return shape;
    }

    private String getInitials(OrgEntity portal) {
        // Example: a brand name of "  acme " trims to "acme" and yields "A". A null, empty or
        // whitespace-only name yields an empty badge.
        if (!TextUtils.isEmpty(portal.getDisplayBrandName()) && portal.getDisplayBrandName().trim().length() > 0) {
            return portal.getDisplayBrandName().trim().substring(0, 1).toUpperCase();
        }
        return "";
    }

    void bind(OrgEntity portal) {
        titleView.setText(portal.getDisplayBrandName());
        String domain = portal.getOrgDomain();
        subtitleView.setText(domain);

        // INVISIBLE keeps the logo's layout space while the badge shows. Both views are reset here
        // because rows are reused.
        logoView.setVisibility(View.INVISIBLE);
        initialsView.setVisibility(View.VISIBLE);
        initialsView.setBackground(makeInitialsBackground(portal));
        initialsView.setText(getInitials(portal));

        String logoUrl = portal.getOrgUrl();
        // Without a URL the badge remains. With one, Glide caches the image on disk with every
        // strategy.
        if (!TextUtils.isEmpty(logoUrl)) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(itemView.getContext())
                    .load(logoUrl)
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource,
                                                    Transition<? super Drawable> transition) {
                            // GONE removes the badge from the layout once the logo is ready.
                            initialsView.setVisibility(View.GONE);
                            logoView.setImageDrawable(resource);
                            logoView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        }
    }

}

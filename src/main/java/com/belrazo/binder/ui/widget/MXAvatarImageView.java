package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.bumptech.glide.Glide;

/**
 * A person's or team's round picture.
 */
public class MXAvatarImageView extends AppCompatImageView {

    public MXAvatarImageView(Context context) {
        super(context);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a fixed picture (0 shows none). */
    public void setAvatarPictureResource(int resId) {
        setImageResource(resId);
    }

    /** Shows the contact's picture from its address; the default picture when it has none. */
    public void setAvatar(String url, ContactInfo contact) {
        if (TextUtils.isEmpty(url)) {
            setImageResource(R.drawable.user_default_avatar);
        } else {
            Glide.with(getContext()).load(url).into(this);
        }
    }

    /** Shows the picture at the address; the initials stand in for it while there is none. */
    public void setAvatar(String url, String initials) {
        setContentDescription(initials);
        setAvatar(url, (ContactInfo) null);
    }

    /** Shows the person's picture at the path; the name stands in for it while there is none. */
    public void setAvatarPicture(String name, String path) {
        setAvatar(path, name);
    }

    /** Draws a border of the width (in pixels) and colour around the picture. */
    public void setBorder(int width, int color) {
        setPadding(width, width, width, width);
        setBackgroundColor(color);
    }

    /** Sets the border width (in pixels), keeping the current background. */
    public void setBorderWidth(int width) {
        setPadding(width, width, width, width);
    }

    /** Shows or hides the presence mark; the picture itself carries none here. */
    public void showPresence(boolean show) {
        setActivated(show);
    }
}

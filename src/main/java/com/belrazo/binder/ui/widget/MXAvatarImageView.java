package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.vo.ContactInfo;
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

    /** Shows the contact's picture from its address; none when it has no picture. */
    public void setAvatar(String url, ContactInfo contact) {
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(null);
        } else {
            Glide.with(getContext()).load(url).into(this);
        }
    }
}

package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.bumptech.glide.Glide;

/**
 * A portal's logo, with the "powered by" mark beside it for a partner (online-billing) portal.
 */
public class MXCompoundedLogoView extends LinearLayout {

    private final ImageView portalLogo;
    private final ImageView poweredBy;

    public MXCompoundedLogoView(Context context) {
        this(context, null);
    }

    public MXCompoundedLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        portalLogo = new ImageView(context);
        poweredBy = new ImageView(context);
        poweredBy.setImageResource(R.drawable.powered_by_belrazo_white);
        addView(portalLogo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(poweredBy, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Lays the logos out with the gravity given. The portal's own logo (its rectangle logo, from
     * the portal's domain) shows when isWmLogo; the powered-by mark shows for a partner portal.
     */
    public void setupLogo(int gravity, boolean isPartner, boolean isWmLogo, String domain) {
        setGravity(gravity);
        poweredBy.setVisibility(isPartner ? VISIBLE : GONE);
        OrgEntity org = BelrazoCore.getInstance().getOrgManager().getCurrentOrg();
        String logo = org == null ? null : org.getRectLogo();
        if (isWmLogo && !TextUtils.isEmpty(logo) && !TextUtils.isEmpty(domain)) {
            portalLogo.setVisibility(VISIBLE);
            Glide.with(getContext()).load(logo.startsWith("/") ? "https://" + domain + logo : "https://" + domain + "/" + logo).into(portalLogo);
        } else {
            portalLogo.setVisibility(GONE);
        }
    }
}

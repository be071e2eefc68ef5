/*
 * Renders a conversation cover inside a ConstraintLayout: either one avatar with a presence or
 * social badge, or a group of up to four avatars in a stacked card or a flat row. Construction
 * reads the cover mode and the XML layout height, converted to dp, and finds the host Activity.
 * The bind methods then clear or reuse child views, inflate a layout, and hand each CoverItem to
 * Glide through loadInto or loadRounded. The dp height drives corner radii, badge margins and text
 * sizes throughout. If no Activity is reachable, or it is destroyed, bindSingle and setItems do
 * nothing.
 */
package com.belrazo.mepsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.design.card.MaterialCardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.mepsdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MXCoverView extends ConstraintLayout {

    /**
     * Corner radii in dp, picked from the view height in showStackedCover and loadRounded; 6 is
     * used only for bordered single avatars in loadRounded.
     */
    public static final int VIEW_RADIUS_4 = 4;
    public static final int VIEW_RADIUS_6 = 6;
    public static final int VIEW_RADIUS_8 = 8;
    public static final int VIEW_RADIUS_12 = 12;

    /**
     * Height thresholds in dp compared against avatarSizePx: 84 and above gets a 12dp radius, 48
     * to 68 gets 8dp, and every other height, including 69 to 83, gets 4dp; 38 splits the 1.5dp
     * and 1dp card margins.
     */
    public static final int VIEW_HEIGHT_84 = 84;
    public static final int VIEW_HEIGHT_68 = 68;
    public static final int VIEW_HEIGHT_48 = 48;
    public static final int VIEW_HEIGHT_38 = 38;


    /**
     * Single-entry attribute array so obtainStyledAttributes can read this view's own
     * layout_height from XML.
     */
    private static final int[] layoutHeightAttr = new int[] {
            android.R.attr.layout_height // 0
    };

    /**
     * Host Activity found by unwrapping the context; Glide requests are tied to it, and both bind
     * methods return early while it is null or destroyed.
     */
    private Activity activity;

    /**
     * 200 selects the flat row in setItems; 100, the default, or any other value gives the stacked
     * card.
     */
    private int coverMode = 100;

    /**
     * Holds the layout height in dp, not pixels, because initAttributes divides by the display
     * density; for example 96px at density 2 is stored as 48.
     */
    private int avatarSizePx = 0;

    /**
     * Items of the current binding, replaced by every bindSingle or setItems call that gets past
     * its Activity check, and read by the show methods.
     */
    private final List<CoverItem> items = new ArrayList<>(4);

    public MXCoverView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public MXCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public MXCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Must run before any bind call, since coverMode, avatarSizePx and activity are only set here.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {

        final TypedArray a =
                getContext().obtainStyledAttributes(attrs, R.styleable.MXCoverView, defStyle, 0);
        coverMode = a.getInt(R.styleable.MXCoverView_mx_cover_mode, 100);
        a.recycle();

        TypedArray a2 = context.obtainStyledAttributes(attrs, layoutHeightAttr);
        // Converting to dp lets the thresholds and the one-third text sizes work the same on any
        // screen density.
        avatarSizePx = (int) pxToDp(a2.getDimensionPixelOffset(a2.getIndex(0), 0));
        a2.recycle();


        // Traverse up the ancestors until we find the activity.
        for (; context instanceof ContextWrapper; context = ((ContextWrapper) context)
                .getBaseContext()) {
            // Stops at the first Activity in the wrapper chain; if the chain ends at a non-wrapper
            // context first, activity stays null and the view never binds.
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
        }


        // Force-dark is turned off on API 29+ because the cover picks its own dark colours through
        // UiUtils.isDarkMode.
        if (Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }

    }

    private boolean isFlatMode() {
        return coverMode == 200;
    }

    /**
     * Inflates the card with attachToRoot true, so earlier children must already be removed, as
     * setItems does; social is a drawable resource id and 0 hides the badge.
     */
    private void showStackedCover(int social) {
        int count = items.size();
        // Only the first four items are drawn; any further items are ignored.
        if (count > 4) {
            count = 4;
        }
        Context context = getContext();

        final ImageView[] imageViews = new ImageView[4];

        View coverView =
                LayoutInflater.from(context).inflate(R.layout.mep_conversation_cover_2, this, true);
        MaterialCardView card = coverView.findViewById(R.id.card_view);
        if (Build.VERSION.SDK_INT >= 29 && UiUtils.isDarkMode(context)) {
            card.setCardBackgroundColor(Color.BLACK);
        } else {
            card.setCardBackgroundColor(Color.WHITE);
        }

        // Example: a height of 84 gives a 12dp radius, 56 gives 8dp, and 72 or 40 both give 4dp.
        if (avatarSizePx >= VIEW_HEIGHT_84) {
            card.setRadius(FragmentLauncher.dp2px(context, VIEW_RADIUS_12));
        } else if (avatarSizePx <= VIEW_HEIGHT_68 && avatarSizePx >= VIEW_HEIGHT_48) {
            card.setRadius(FragmentLauncher.dp2px(context, VIEW_RADIUS_8));
        } else {
            card.setRadius(FragmentLauncher.dp2px(context, VIEW_RADIUS_4));
        }

        ConstraintLayout.LayoutParams cardLp =
                (LayoutParams) card.getLayoutParams();

        // The card is inset 1.5dp from the bottom and right at heights of 38 and up, 1dp below
        // that.
        if (avatarSizePx >= VIEW_HEIGHT_38) {
            cardLp.bottomMargin = FragmentLauncher.dp2px(getContext(), 1.5f);
            cardLp.rightMargin = FragmentLauncher.dp2px(getContext(), 1.5f);
        } else {
            cardLp.bottomMargin = FragmentLauncher.dp2px(getContext(), 1f);
            cardLp.rightMargin = FragmentLauncher.dp2px(getContext(), 1f);
        }
        card.setLayoutParams(cardLp);

        imageViews[0] = coverView.findViewById(R.id.avatar1);
        imageViews[1] = coverView.findViewById(R.id.avatar2);
        imageViews[2] = coverView.findViewById(R.id.avatar3);
        imageViews[3] = coverView.findViewById(R.id.avatar4);

        // With one item, the second tile shows a placeholder avatar so the card still shows two
        // tiles.
        if (count == 1) {
            imageViews[1].setImageResource(R.drawable.ic_mep_avatar_placeholder2);
        }

        // Unused tiles are hidden; with zero items neither branch runs, so no tile is hidden and
        // nothing is loaded.
        if (count == 2 || count == 1) {
            imageViews[2].setVisibility(GONE);
            imageViews[3].setVisibility(GONE);
        } else if (count == 3) {
            imageViews[2].setVisibility(GONE);
        }

        ImageView provider = coverView.findViewById(R.id.social_indicator);
        if (social == 0) {
            provider.setVisibility(GONE);
        } else {
            provider.setImageResource(social);
            provider.setVisibility(VISIBLE);
        }

        // With three items tile 2 is hidden, so the third item goes into tile 3: items A, B, C
        // land in avatar1, avatar2 and avatar4.
        if (count == 3) {
            for (int i = 0; i < count; i++) {
                CoverItem item = items.get(i);

                if (i == 2) {
                    item.loadInto(activity, imageViews[3]);
                } else {
                    item.loadInto(activity, imageViews[i]);
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                CoverItem item = items.get(i);
                item.loadInto(activity, imageViews[i]);
            }
        }

    }

    /**
     * Shows at most three avatars in a row; when there are four or more items, the fourth item's
     * name, not its image, fills extra_counts, and any items past the fourth are ignored.
     */
    private void showFlatCover() {
        int count = items.size();
        int fixedCount = 3;

        int shownCount = Math.min(count, fixedCount);

        Context context = getContext();
        View coverView =
                LayoutInflater.from(context).inflate(R.layout.mep_conversation_flat_cover, this, true);
        ImageView[] imageViews = new ImageView[fixedCount];
        imageViews[0] = coverView.findViewById(R.id.avatar1);
        imageViews[1] = coverView.findViewById(R.id.avatar2);
        imageViews[2] = coverView.findViewById(R.id.avatar3);

        // Dark mode is only honoured on API 29+, matching the force-dark switch in initAttributes.
        if (Build.VERSION.SDK_INT >= 29 && UiUtils.isDarkMode(context)) {
            imageViews[0].setBackgroundResource(R.drawable.bg_avatar_cover_dark);
            imageViews[1].setBackgroundResource(R.drawable.bg_avatar_cover_dark);
            imageViews[2].setBackgroundResource(R.drawable.bg_avatar_cover_dark);
        } else {
            imageViews[0].setBackgroundResource(R.drawable.bg_avatar_cover);
            imageViews[1].setBackgroundResource(R.drawable.bg_avatar_cover);
            imageViews[2].setBackgroundResource(R.drawable.bg_avatar_cover);
        }

        TextView extraCountsView = coverView.findViewById(R.id.extra_counts);

        // The extra-count text is sized at one third of the dp height, e.g. 48 gives 16dp; with
        // fewer than four items it and barrier3 are hidden.
        if (count < 4) {
            extraCountsView.setVisibility(GONE);
            coverView.findViewById(R.id.barrier3).setVisibility(GONE);
        } else {
            extraCountsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 1.0f * this.avatarSizePx / 3);
            CoverItem item = items.get(fixedCount);
            extraCountsView.setText(item.name);
        }

        // Hiding from the end keeps the shown avatars contiguous: two items hide tile 3 and
        // barrier2, one item also hides tile 2 and barrier1.
        if (count < 3) {
            imageViews[2].setVisibility(GONE);
            coverView.findViewById(R.id.barrier2).setVisibility(GONE);
        }

        if (count < 2) {
            imageViews[1].setVisibility(GONE);
            coverView.findViewById(R.id.barrier1).setVisibility(GONE);
        }


        // shownCount stops the loop at three, so the fourth item never reaches an ImageView.
        for (int i = 0; i < shownCount; i++) {
            CoverItem item = items.get(i);
            item.loadRounded(activity, imageViews[i], avatarSizePx, false);
        }
    }

    /**
     * Uses the application context's density, not this view's context.
     */
    private static float pxToDp(float px) {
        return px / AppContext.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Reuses the single-avatar layout when it is already inflated, otherwise clears children and
     * inflates mep_avatar_presence. An image takes precedence over the name, and an item with
     * neither hides both; presence and social are drawable resource ids, 0 meaning none.
     */
    protected void bindSingle(CoverItem item, int presence, int social, boolean border) {

        if (activity == null || activity.isDestroyed()) {
            return;
        }

        items.clear();
        items.add(item);

        Context context = getContext();

        ImageView imageView = findViewById(R.id.avatar);
        ImageView presenceIndicator = findViewById(R.id.presence_indicator);

        ImageView socialIndicator = findViewById(R.id.social_indicator);

        TextView name = findViewById(R.id.name);

        // If any of these is missing, another layout or no layout is currently shown, so children
        // are cleared before the single-avatar layout is added.
        if (imageView == null || presenceIndicator == null || name == null) {
            removeAllViews();

            View avatarView = LayoutInflater.from(context)
                    .inflate(R.layout.mep_avatar_presence, this, true);
            name = avatarView.findViewById(R.id.name);
            imageView = avatarView.findViewById(R.id.avatar);
            presenceIndicator = avatarView.findViewById(R.id.presence_indicator);
            socialIndicator = avatarView.findViewById(R.id.social_indicator);

            ConstraintLayout layout = findViewById(R.id.avatar_layout);
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) layout.getLayoutParams();

            // Same 1.5dp or 1dp inset rule as the stacked card, applied to avatar_layout.
            if (avatarSizePx >= VIEW_HEIGHT_38) {
                layoutParams.bottomMargin = FragmentLauncher.dp2px(getContext(), 1.5f);
                layoutParams.rightMargin = FragmentLauncher.dp2px(getContext(), 1.5f);
            } else {
                layoutParams.bottomMargin = FragmentLauncher.dp2px(getContext(), 1f);
                layoutParams.rightMargin = FragmentLauncher.dp2px(getContext(), 1f);
            }
            layout.setLayoutParams(layoutParams);

        }

        // With a border the avatar gets inbox_avatar_bg and, in loadRounded, a fixed 6dp corner
        // radius.
        if (border) {
            imageView.setBackground(getResources().getDrawable(R.drawable.inbox_avatar_bg));
        } else {
            imageView.setBackground(null);
        }

        if (item.hasImage()) {
            imageView.setVisibility(VISIBLE);
            name.setVisibility(GONE);

            item.loadRounded(activity, imageView, avatarSizePx, border);
        } else if (item.hasName()) {
            imageView.setVisibility(GONE);
            name.setVisibility(VISIBLE);
            // Name text is one third of the dp height in sp, e.g. 60 gives 20sp.
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 1.0f * this.avatarSizePx / 3);

            name.setText(item.name);
            // The background is only replaced when the item has one, so a reused name view
            // otherwise keeps its earlier background.
            if (item.background != null) {
                name.setBackground(item.background);
            }
        } else {
            imageView.setVisibility(GONE);
            name.setVisibility(GONE);
        }

        // A presence badge wins; the social badge is shown only when presence is 0.
        if (presence != 0) {
            presenceIndicator.setVisibility(VISIBLE);
            presenceIndicator.setImageResource(presence);

            socialIndicator.setVisibility(GONE);
        } else {
            presenceIndicator.setVisibility(GONE);

            if (social != 0) {
                socialIndicator.setVisibility(VISIBLE);
                socialIndicator.setImageResource(social);
            } else {
                socialIndicator.setVisibility(GONE);
            }
        }

    }


    /**
     * Copies the list's elements into this.items, then rebuilds the cover in the mode read at
     * construction; social only affects the stacked card.
     */
    protected void setItems(List<CoverItem> items, int social) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // Children must go first because both show methods inflate with attachToRoot true, so
        // layouts would otherwise pile up.
        removeAllViews();
        this.items.clear();
        this.items.addAll(items);

        if (isFlatMode()) {
            showFlatCover();
        } else {
            showStackedCover(social);
        }
    }


    /**
     * Each Builder wraps one CoverItem and build returns that same instance every time, so setters
     * called after build still change the built item.
     */
    public static class Builder {
        private final CoverItem item = new CoverItem();

        public CoverItem build() {
            return item;
        }

        public Builder setBackground(Drawable drawable) {
            item.background = drawable;

            return this;
        }

        public Builder setFile(File file) {
            item.file = file;

            return this;
        }

        public Builder setResId(int resId) {
            item.resId = resId;

            return this;
        }


        public Builder setUri(Uri uri) {
            item.uri = uri;

            return this;
        }

        public Builder setName(String name) {
            item.name = name;

            return this;
        }
    }


    /**
     * Image sources are checked in the order file, resId, drawable, uri, and only the first one
     * set is loaded; name serves as the text fallback in bindSingle and as the extra-count label
     * in the flat cover.
     */
    public static class CoverItem {

        private File file;

        private Drawable drawable;

        private Uri uri;
        private String name;


        /**
         * Package-private so MXCoverView can read it; applied as the background of the target view
         * only when non-null.
         */
        Drawable background;

        private int resId = 0;

        private CoverItem() {
        }

        /**
         * A resId of 0 counts as no image, matching the 0 default.
         */
        private boolean hasImage() {
            return file != null || resId != 0 || drawable != null || uri != null;
        }

        private boolean hasName() {
            return !TextUtils.isEmpty(name);
        }


        /**
         * Only a uri load gets the default-avatar placeholder, the same image on error, and a
         * circle crop; the other sources load without transformation.
         */
        void loadInto(Activity activity, ImageView imageView) {
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            if (background != null) {
                imageView.setBackground(background);
            }

            if (file != null) {
                Glide.with(activity)
                        .load(file)
                        .into(imageView);
            } else if (resId != 0) {
                Glide.with(activity)
                        .load(resId)
                        .into(imageView);
            } else if (drawable != null) {
                Glide.with(activity)
                        .load(drawable)
                        .into(imageView);
            } else if (uri != null) {
                Glide.with(activity)
                        .load(uri)
                        .apply(RequestOptions.placeholderOf(R.drawable.user_default_avatar)
                                .error(R.drawable.user_default_avatar))
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
            }
        }

        /**
         * Every source gets rounded corners: 6dp when bordered, otherwise chosen from viewHeight
         * with the same dp thresholds as the stacked card.
         */
        void loadRounded(Activity activity, ImageView imageView, int viewHeight, boolean border) {
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            if (background != null) {
                imageView.setBackground(background);
            }

            RoundedCorners transformation;

            if (border) {
                transformation = new RoundedCorners(FragmentLauncher.dp2px(activity, VIEW_RADIUS_6));
            } else {
                if (viewHeight >= VIEW_HEIGHT_84) {
                    transformation = new RoundedCorners(FragmentLauncher.dp2px(activity, VIEW_RADIUS_12));
                } else if (viewHeight <= VIEW_HEIGHT_68 && viewHeight >= VIEW_HEIGHT_48) {
                    transformation = new RoundedCorners(FragmentLauncher.dp2px(activity, VIEW_RADIUS_8));
                } else {
                    transformation = new RoundedCorners(FragmentLauncher.dp2px(activity, VIEW_RADIUS_4));
                }
            }

            if (file != null) {
                Glide.with(activity)
                        .load(file)
                        .apply(RequestOptions.bitmapTransform(transformation))
                        .into(imageView);
            } else if (resId != 0) {
                Glide.with(activity)
                        .load(resId)
                        .apply(RequestOptions.bitmapTransform(transformation))
                        .into(imageView);
            } else if (drawable != null) {
                Glide.with(activity)
                        .load(drawable)
                        .apply(RequestOptions.bitmapTransform(transformation))
                        .into(imageView);
            } else if (uri != null) {
                // Only the uri source adds the default avatar as placeholder and on error.
                Glide.with(activity)
                        .load(uri)
                        .apply(RequestOptions.placeholderOf(R.drawable.user_default_avatar)
                                .error(R.drawable.user_default_avatar)
                                .transform(transformation))
                        .into(imageView);
            }
        }
    }
}

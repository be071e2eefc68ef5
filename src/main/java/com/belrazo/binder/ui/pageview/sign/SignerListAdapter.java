/*
 * Binds a list of signees to rows that show a ring-framed circular avatar, the display name and a
 * checkmark badge once the signee has signed. The ring color comes from a resource array chosen by
 * position. selectedPosition marks the highlighted row. Binding that row calls
 * OnSignerSelectedListener unless skipCallback is set, so a tap or selectBySignature informs the
 * listener through the rebind, while refreshSelection only repaints. animateSelection is false for
 * one callback after selectBySignature and is then reset to true.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.common.image.CircleBorderTransform;
import com.belrazo.binder.common.image.CircleCropTransform;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.ui.annotation.model.AnnotationColors;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.ResourceUtils;
import com.belrazo.binder.ui.util.SignerAvatarUtils;
import com.belrazo.mepsdk.R;

import drawing.core.model.DrawElement;

import java.util.ArrayList;
import java.util.List;

public class SignerListAdapter extends RecyclerView.Adapter<SignerListAdapter.SignerViewHolder> {
    private OnSignerSelectedListener listener;
    /**
     * Parsed with Color.parseColor and picked by position modulo length: with 4 colors, position 5
     * uses index 1.
     */
    private String[] signerColors = AppContext.getAppContext().getResources().getStringArray(R.array.signer_color);
    /**
     * Starts empty so getItemCount works before setSigners is called.
     */
    private List<Signee> signers = new ArrayList();
    /**
     * When true, the next bind of the selected row skips the listener; that bind clears it again.
     */
    private boolean skipCallback = false;
    /**
     * Starts at 0, so the first signee is selected at first.
     */
    private int selectedPosition = 0;
    private boolean animateSelection = true;

    public interface OnSignerSelectedListener {
        void onSignerSelected(Signee signee, int position, boolean animate);
    }

    class SignerViewHolder extends RecyclerView.ViewHolder {
        private ImageView badge;
        private ConstraintLayout layout;
        private ImageView icon;
        private TextView nameView;

        public SignerViewHolder(View itemView) {
            super(itemView);
            this.layout = (ConstraintLayout) itemView.findViewById(R.id.signee_layout);
            this.icon = (ImageView) itemView.findViewById(R.id.signee_icon);
            this.badge = (ImageView) itemView.findViewById(R.id.signee_completed_badge);
            this.nameView = (TextView) itemView.findViewById(R.id.signee_name);
        }
    }

    /**
     * Looks up the drawing element owner's assignee and selects the first signee with that
     * assignee. It does nothing when there is no match or the match is already selected. Rebinding
     * every row moves the highlight and fires the listener once, without animation.
     */
    public void selectBySignature(DrawElement signature) {
        Assignee signatureUser = AnnotationColors.getInstance().findAssignee(signature.getOwnerId());
        if (signatureUser != null) {
            for (int i = 0; i < this.signers.size(); i++) {
                if (signatureUser.equals(((Signee) this.signers.get(i)).getAssignee()) && i != this.selectedPosition) {
                    this.selectedPosition = i;
                    this.animateSelection = false;
                    this.skipCallback = false;
                    notifyItemRangeChanged(0, this.signers.size());
                    return;
                }
            }
        }
    }

    public void refreshSelection() {
        // Rebinding with skipCallback set repaints the highlight without calling the listener.
        this.skipCallback = true;
        notifyItemRangeChanged(0, this.signers.size());
    }

    /**
     * Returns null outside the list, for example at -1 or at size().
     */
    public Signee getSigner(int position) {
        if (position >= 0 && position < this.signers.size()) {
            return (Signee) this.signers.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(SignerViewHolder holder, final int position) {
        Signee binder = (Signee) this.signers.get(position);
        // Rows for null entries or signees without an assignee get no new content and no click
        // listener.
        if (binder != null) {
            Assignee user = binder.getAssignee();
            if (user != null) {
                new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
                // Placeholder, error image and loaded avatar all share this ring color, so the
                // ring shows even when a load fails.
                int ringColor = Color.parseColor(this.signerColors[position % this.signerColors.length]);
                int width = 2;
                int strokeWidth = 2;
                int background = AppContext.getColor(R.color.mxBg1);
                Bitmap defaultAvatar = ResourceUtils.toBitmap(AppContext.getDrawable(R.drawable.user_default_avatar));
                // Disk caching is off and the memory cache stays on.
                Glide.with(holder.icon.getContext()).load(SignerAvatarUtils.getAvatarUrl(user))
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false).dontAnimate()
                                .placeholder(new CircleBorderTransform(defaultAvatar, width, ringColor, strokeWidth, background))
                                .error(new CircleBorderTransform(defaultAvatar, width, ringColor, strokeWidth, background))
                                .transform(new CircleCropTransform(width, ringColor, strokeWidth, background)))
                        .into(holder.icon);
                holder.nameView.setText(DisplayNames.getDisplayName(binder.getAssignee()));
                // 0 and 8 are View.VISIBLE and View.GONE: the badge shows once signedCount is
                // above 0.
                holder.badge.setVisibility(binder.getSignedCount() > 0 ? 0 : 8);
                holder.badge.setImageDrawable(new ColoredIconDrawable(ringColor, R.drawable.checkmark_icon));
                if (position == this.selectedPosition) {
                    holder.layout.setBackgroundResource(R.drawable.signee_selected_bg);
                    // Calls the listener only when one is set and the bind is not suppressed, then
                    // restores animation for later selections.
                    if (!(this.listener == null || this.skipCallback)) {
                        this.listener.onSignerSelected(binder, position, this.animateSelection);
                        this.animateSelection = true;
                    }
                    // Cleared whether or not the listener ran, so a skip suppresses only one bind
                    // of the selected row.
                    this.skipCallback = false;
                } else {
                    holder.layout.setBackgroundResource(R.drawable.signee_normal_bg);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time; notifyDataSetChanged then
                        // rebinds all rows, and the new selected row fires the listener with
                        // animation.
                        selectedPosition = position;
                        skipCallback = false;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public SignerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SignerViewHolder(LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.signee_list_item, parent, false));
    }

    public void setSigners(List<Signee> signers) {
        // Keeps the given list itself without copying or notifying, so a later change to that list
        // shows up in the adapter.
        this.signers = signers;
    }

    @Override
    public int getItemCount() {
        return this.signers.size();
    }

    public void setOnSignerSelectedListener(OnSignerSelectedListener listener) {
        this.listener = listener;
    }
}

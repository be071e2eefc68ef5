/*
 * Offers the search's item kinds as chips or as a list. TYPES and LABELS are parallel arrays; list
 * mode skips index 0 (all), so each list position maps to the index one higher. selectedPosition
 * holds a TYPES index and is drawn as selected only in chips mode. A tap stores the index, rebinds
 * every row and reports the matching type string to the TypeActionListener.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.mepsdk.R;

/**
 * The kinds of item a search can be narrowed to ("" is all of them): a row of chips over the
 * results (mode 1), or a list on the idle search screen (mode 2).
 */
public class SearchTypeAdapter extends RecyclerView.Adapter<SearchTypeAdapter.TypeViewHolder> {
    /**
     * Chips draw the selection and include all; the list does neither.
     */
    public static final int MODE_CHIPS = 1;
    public static final int MODE_LIST = 2;

    /**
     * Kept in the same order as LABELS; an empty string stands for every kind.
     */
    static final String[] TYPES = {"", "file", "todo", "signature"};
    private static final int[] LABELS = {R.string.global_search_type_all, R.string.global_search_type_files,
            R.string.global_search_type_todos, R.string.global_search_type_signatures};

    interface TypeActionListener {
        void onTypeSelected(String type);
    }

    private final Context context;
    private final int mode;
    private TypeActionListener typeActionListener;
    /**
     * An index into TYPES, not an adapter position; 0 (all) until set.
     */
    private int selectedPosition = 0;
    private BinderInfo binderInfo;

    public SearchTypeAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void setTypeActionListener(TypeActionListener typeActionListener) {
        this.typeActionListener = typeActionListener;
    }

    /** Searching inside one binder: the list names it. */
    public void setFromBinderSearch(BinderInfo binderInfo) {
        this.binderInfo = binderInfo;
        notifyDataSetChanged();
    }

    /**
     * A null type selects all; a type not in TYPES leaves the selection as it was.
     */
    public void setSelectPos(String type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(type == null ? "" : type)) selectedPosition = i;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list on the idle screen offers the kinds only, not "all".
        return mode == MODE_LIST ? TYPES.length - 1 : TYPES.length;
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        // In list mode position 0 is index 1, the file kind, so all never appears there.
        final int index = mode == MODE_LIST ? position + 1 : position;
        String label = context.getString(LABELS[index]);
        // Only the list mentions the binder, and only when it has a name.
        if (mode == MODE_LIST && binderInfo != null && binderInfo.getString("name") != null) {
            label = context.getString(R.string.global_search_type_in_binder, label, binderInfo.getString("name"));
        }
        holder.nameView.setText(label);
        // The list never shows a selected row.
        holder.itemView.setSelected(mode == MODE_CHIPS && index == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TYPES index is stored, so chips and setSelectPos agree on what is selected.
                selectedPosition = index;
                notifyDataSetChanged();
                // The listener receives the type string, the empty string for all.
                if (typeActionListener != null) typeActionListener.onTypeSelected(TYPES[index]);
            }
        });
    }

    /**
     * Caches the label view found in the inflated row.
     */
    static class TypeViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        TypeViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.search_type_name);
        }
    }
}

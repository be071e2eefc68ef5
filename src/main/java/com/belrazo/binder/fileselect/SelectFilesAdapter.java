/*
 * Keeps three lists: every item added since the last clear, the rows now shown, and the checked
 * items. Callers clear, add folders and files, then call refresh, which copies the items whose
 * names match the filter text into the shown rows that positions index; the filter from getFilter
 * only sets the text and refreshes. Checks are kept by item, not by row, so filtering leaves them
 * in place. Box changes are reported to the listener rather than applied here.
 */
package com.belrazo.binder.fileselect;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders and files of one folder of a binder, narrowed by a filter text (a name containing
 * it), with a check box on each file when selectable (one at a time when single-select).
 */
class SelectFilesAdapter extends RecyclerView.Adapter<SelectFilesAdapter.ItemHolder> implements Filterable {
    private final SelectFilesItemListener listener;
    private final RequestBuilder<Drawable> thumbnailRequest;
    private final List<FileItem> all = new ArrayList<>();
    private final List<FileItem> shown = new ArrayList<>();
    /**
     * Survives refresh and filtering, so an item hidden by the filter stays checked; emptied by
     * clear and clearSelection.
     */
    private final List<FileItem> checked = new ArrayList<>();
    private String filterText;
    private boolean selectable;
    private boolean singleSelect;
    private boolean uploadingSelect;

    SelectFilesAdapter(SelectFilesItemListener listener, RequestBuilder<Drawable> thumbnailRequest) {
        this.listener = listener;
        this.thumbnailRequest = thumbnailRequest;
    }

    void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /** Whether files still uploading may be picked too. */
    void setUploadingSelect(boolean uploadingSelect) {
        this.uploadingSelect = uploadingSelect;
    }

    void clear() {
        all.clear();
        checked.clear();
    }

    void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    void addFolder(Folder folder) {
        all.add(FileItem.of(folder));
    }

    void addFile(File2 file) {
        all.add(FileItem.of(file));
    }

    /** Shows the items added since clear, narrowed by the filter text. */
    void refresh() {
        // Matching is a case-insensitive substring test: the filter "rep" keeps "Q3 Report.pdf". A
        // null or empty filter keeps every item, and an item with no name is dropped by any other
        // filter.
        shown.clear();
        for (FileItem item : all) {
            String name = item.isFolder() ? ((Folder) item.getEntity()).getName() : ((File2) item.getEntity()).getName();
            if (filterText == null || filterText.isEmpty()
                    || (name != null && name.toLowerCase().contains(filterText.toLowerCase()))) {
                shown.add(item);
            }
        }
        notifyDataSetChanged();
    }

    FileItem getItem(int position) {
        // Positions outside the shown rows give null, so a stale or -1 position checks nothing.
        return position >= 0 && position < shown.size() ? shown.get(position) : null;
    }

    void clearSelection() {
        checked.clear();
        notifyDataSetChanged();
    }

    List<FileItem> getSelectedItems() {
        // A copy, so callers cannot change the selection through it.
        return new ArrayList<>(checked);
    }

    /** Checks or unchecks a row; answers the items checked now. */
    List<FileItem> setItemChecked(int position, boolean isChecked) {
        FileItem item = getItem(position);
        if (item != null) {
            if (isChecked) {
                // In single-select, clearing first leaves at most one checked item; checking an
                // item twice adds it once.
                if (singleSelect) checked.clear();
                if (!checked.contains(item)) checked.add(item);
            } else {
                checked.remove(item);
            }
        }
        return getSelectedItems();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // No work happens in the background step; publishResults, which Filter runs on the
                // main thread, sets the text and refreshes there.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filterText = constraint == null ? null : constraint.toString();
                refresh();
            }
        };
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the entity's id, so two entities whose ids hash alike share an id.
        return shown.get(position).getEntity().getId().hashCode();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_file, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final FileItem item = shown.get(position);
        boolean folder = item.isFolder();
        holder.name.setText(folder ? ((Folder) item.getEntity()).getName() : ((File2) item.getEntity()).getName());
        // Removing the old listener first keeps setChecked on a recycled holder from reporting a
        // change for this row.
        holder.check.setOnCheckedChangeListener(null);
        // Only files show a box, and uploading files only when uploadingSelect is set; the
        // short-circuit means the File2 cast is reached only for files.
        holder.check.setVisibility(selectable && !folder && (uploadingSelect || !((File2) item.getEntity()).isUploading()) ? View.VISIBLE : View.GONE);
        holder.check.setChecked(checked.contains(item));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The position is read when the event fires, since rows may have moved since
                // binding.
                int at = holder.getAdapterPosition();
                listener.onItemSelectionChanged(holder.itemView, at, getItemId(at), isChecked);
                // The checked list is not changed here; in single-select every row is rebound, so
                // each box is set again from that list.
                if (singleSelect) notifyDataSetChanged();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int at = holder.getAdapterPosition();
                listener.onItemClick(v, at, getItemId(at));
            }
        });
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        ItemHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_select_file_name);
            check = (CheckBox) view.findViewById(R.id.cb_select_file);
        }
    }
}

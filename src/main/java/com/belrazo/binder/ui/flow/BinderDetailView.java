package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The details row at the top of a flow detail screen: it keeps the object shown (mData) and
 * whether the user may edit it (mEditable), and hands clicks on its children to the screen.
 */
public abstract class BinderDetailView<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    /** The screen that hosts the row hears the clicks that the row does not handle itself. */
    public interface OnItemActionListener {
        void onItemChildClick(View view, int id);
    }

    protected final Context mContext;
    protected final OnItemActionListener mListener;
    protected T mData;
    protected boolean mEditable;

    public BinderDetailView(Context context, View itemView, OnItemActionListener listener) {
        super(itemView);
        mContext = context;
        mListener = listener;
    }

    public void setData(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    /** Draws mData; row is the adapter position of the row. */
    public void bindData(int row) {
    }

    public void onChildClick(View itemView, int id) {
        if (mListener != null) {
            mListener.onItemChildClick(itemView, id);
        }
    }

    @Override
    public void onClick(View view) {
        onChildClick(view, view.getId());
    }
}

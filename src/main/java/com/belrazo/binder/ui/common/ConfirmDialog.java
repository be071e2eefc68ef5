package com.belrazo.binder.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

/**
 * A confirmation dialog with a title, a message (or a view of the caller's) and up to two
 * buttons, whose taps go to the listener that the builder was given.
 */
public class ConfirmDialog extends DialogFragment {

    /** Hears the dialog's buttons. */
    public interface OnButtonClickListener {
        void onClickPositive(ConfirmDialog dialog);

        void onClickNegative(ConfirmDialog dialog);
    }

    /** Gives the dialog a view of its own in place of the message. */
    public interface ViewProvider {
        android.view.View getView(ConfirmDialog dialog);
    }

    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private int positiveColor;
    private OnButtonClickListener positiveListener;
    private OnButtonClickListener negativeListener;
    private ViewProvider viewProvider;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
        if (viewProvider != null) builder.setView(viewProvider.getView(this));
        if (positiveText != null) builder.setPositiveButton(positiveText, (d, w) -> {
            if (positiveListener != null) positiveListener.onClickPositive(this);
        });
        if (negativeText != null) builder.setNegativeButton(negativeText, (d, w) -> {
            if (negativeListener != null) negativeListener.onClickNegative(this);
        });
        AlertDialog dialog = builder.create();
        if (positiveColor != 0) dialog.setOnShowListener(d -> {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null) button.setTextColor(positiveColor);
        });
        return dialog;
    }

    /** Builds a ConfirmDialog; texts may be given as strings or resource ids. */
    public static class ConfirmDialogBuilder {
        private final Context context;
        private final ConfirmDialog dialog = new ConfirmDialog();

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        private CharSequence text(int resId) {
            return resId == 0 ? null : context.getString(resId);
        }

        public ConfirmDialogBuilder setTitle(CharSequence title) {
            dialog.title = title;
            return this;
        }

        public ConfirmDialogBuilder setTitle(int title) {
            return setTitle(text(title));
        }

        public ConfirmDialogBuilder setMessage(CharSequence message) {
            dialog.message = message;
            return this;
        }

        public ConfirmDialogBuilder setMessage(int message) {
            return setMessage(text(message));
        }

        public ConfirmDialogBuilder setPositiveButton(CharSequence text, OnButtonClickListener listener) {
            dialog.positiveText = text;
            dialog.positiveListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setPositiveButton(int text, OnButtonClickListener listener) {
            return setPositiveButton(text(text), listener);
        }

        /** A positive button in the given colour (0 keeps the theme's). */
        public ConfirmDialogBuilder setPositiveButton(int text, OnButtonClickListener listener, int color) {
            dialog.positiveColor = color;
            return setPositiveButton(text, listener);
        }

        public ConfirmDialogBuilder setColoredPositiveButton(int text, OnButtonClickListener listener, int color) {
            return setPositiveButton(text, listener, color);
        }

        public ConfirmDialogBuilder setNegativeButton(CharSequence text, OnButtonClickListener listener) {
            dialog.negativeText = text;
            dialog.negativeListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setNegativeButton(int text, OnButtonClickListener listener) {
            return setNegativeButton(text(text), listener);
        }

        public ConfirmDialogBuilder setViewProvider(ViewProvider provider) {
            dialog.viewProvider = provider;
            return this;
        }

        /** Data the caller reads back from the dialog's arguments when a button is tapped. */
        public ConfirmDialogBuilder setArguments(Bundle args) {
            dialog.setArguments(args);
            return this;
        }

        public ConfirmDialog create() {
            return dialog;
        }

        public ConfirmDialog build() {
            return dialog;
        }
    }

    /** Lets the positive button be tapped (once a choice in the dialog's own view is made) or not. */
    public void setConfirmed(boolean confirmed) {
        if (getDialog() instanceof AlertDialog) {
            Button button = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null) button.setEnabled(confirmed);
        }
    }
}

/*
 * Shows the signed-in user's name and QR code image in a fragment that also serves as the view of
 * a presenter it creates itself. The name is read from the presenter while the view is inflated.
 * The fragment then attaches itself, so the presenter can push the bitmap or an error back through
 * the view methods. The presenter is cleaned up when the view is destroyed.
 */
package com.belrazo.mepsdk.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;

/**
 * My QR Code (from the profile): the signed-in user's name and QR code, which others scan to
 * reach the user's card.
 */
public class UserQrFragment extends Fragment implements UserQrView {
    /**
     * Created with the fragment, so one presenter instance serves every view that this fragment
     * inflates.
     */
    private final UserQrContract presenter = new UserQrPresenter();
    private ImageView qrView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_user_qr, container, false);
        ((Toolbar) view.findViewById(R.id.user_qr_toolbar)).setNavigationOnClickListener(v -> getActivity().onBackPressed());
        ((TextView) view.findViewById(R.id.user_qr_name)).setText(presenter.getUserName());
        // Must be assigned before attach below, because displayQrCode writes to this field and the
        // presenter may call it as soon as it is attached.
        qrView = view.findViewById(R.id.user_qr_image);
        presenter.attach(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The presenter is cleaned up before the fragment's own view teardown runs.
        presenter.cleanup();
        super.onDestroyView();
    }

    @Override
    public void displayQrCode(Bitmap qrCode) {
        qrView.setImageBitmap(qrCode);
    }

    @Override
    public void showInstallError() {
        // An install failure reuses the load-failure dialog, so the user sees the same message for
        // both.
        showLoadError();
    }

    @Override
    public void showLoadError() {
        MXAlertDialog.show(getContext(), getString(R.string.Something_went_wrong), getString(R.string.Unable_to_show_your_QR_code), R.string.OK, null);
    }
}

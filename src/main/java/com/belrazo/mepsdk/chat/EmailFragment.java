package com.belrazo.mepsdk.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

/**
 * The addresses that an e-mail invite goes to (the "email" argument), over the chat settings.
 */
public class EmailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_email_invite, container, false);
        ((TextView) view.findViewById(R.id.email_invite_addresses)).setText(getArguments() == null ? "" : getArguments().getString("email"));
        return view;
    }
}

/*
 * Reads the two typed numbers when the share button is tapped. Only if both parse, it returns them
 * to the host activity as its OK result and closes it.
 */
package com.belrazo.binder.core.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.mepsdk.R;

/**
 * Picks a location to share (action 110 of the binder screen): the latitude and longitude typed
 * in go back as the result ("latitude", "longitude").
 */
public class LocationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_location, container, false);
        view.findViewById(R.id.btn_share_location).setOnClickListener(v -> {
            Activity activity = getActivity();
            // A tap after the fragment is detached does nothing.
            if (activity == null) return;
            try {
                // Both fields are parsed before any result is set. If either is empty or not a
                // number, the error shows on the latitude field, nothing is returned and the
                // screen stays open.
                Intent data = new Intent()
                        .putExtra("latitude", Double.parseDouble(((EditText) view.findViewById(R.id.location_latitude)).getText().toString()))
                        .putExtra("longitude", Double.parseDouble(((EditText) view.findViewById(R.id.location_longitude)).getText().toString()));
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } catch (NumberFormatException e) {
                ((EditText) view.findViewById(R.id.location_latitude)).setError(getString(R.string.Invalid_location));
            }
        });
        return view;
    }
}

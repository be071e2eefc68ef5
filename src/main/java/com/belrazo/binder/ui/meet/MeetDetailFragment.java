/*
 * Shows the current meeting's host, ID, password and link, all read from the LiveMeetManager
 * singleton, and shares an invitation when the share icon is tapped. A tap asks LiveMeetManager
 * for the meeting's telephone dial-in list, and an empty list or an error falls back to its stored
 * phone numbers. sendInvitation then picks the first local dial-in, chooses a message template by
 * whether a dial-in was found and a password is needed, and passes the text to ShareUtil. The
 * meeting field is set in onViewCreated; if it is null there, the host activity is finished.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.common.util.ShareUtil;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.DialIn;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.common.feature.FeatureFlags;
import com.belrazo.isdk.util.TextUtils2;
import com.belrazo.mepsdk.R;

import java.util.List;

public class MeetDetailFragment extends BaseFragment2 implements View.OnClickListener {

    public static final String TAG = MeetDetailFragment.class.getSimpleName();

    private TextView hostView;
    private TextView idView;
    private TextView passwordView;
    private TextView linkView;
    private LinearLayout passwordLayout;
    private ConstraintLayout linkLayout;
    private ImageView shareImage;
    private Toolbar toolBar;
    private BinderInfo meeting;

    /**
     * Builds one of four messages. With a local dial-in and a password, all five values go into
     * the longest template. With a password but no local dial-in, only the password and link are
     * used. With a local dial-in and no password, the template takes the link, ID, dial-in and
     * local dial-in URL. With neither, the message is the bare meeting link.
     */
    private void sendInvitation(List<DialIn> dataList) {
        String message = LiveMeetManager.getInstance().getMeetUrl();
        // first local dial-in number, if any
        DialIn dial = null;
        if (dataList != null) {
            // Order matters: for a list [non-local X, local A, local B], A is picked.
            for (DialIn data : dataList) {
                if (data.isLocal()) {
                    dial = data;
                    break;
                }
            }
        }
        // A password counts only when meeting is set, its meeting flag is on and the password is
        // non-empty. The detail screen shows the password whenever it is non-empty, so the two can
        // differ.
        final boolean requirePass = (meeting != null && meeting.isMeetingEnabled() && !TextUtils2.isEmpty(meeting.getMeetPassword()));

        if ((dial != null) && requirePass) {
            message = String.format(getString(R.string.I_would_like_to_share_a_meeting_link_with_you_Meeting_link_x_Meeting_Password_Meeting_ID_x_Meeting_dial_in_x_Local_dial_in_numbers_x),
                    LiveMeetManager.getInstance().getMeetUrl(),
                    meeting.getMeetPassword(),
                    LiveMeetManager.getInstance().getMeetId(),
                    dial.getCountry() + " " + dial.getNumber(),
                    AppContext.getServerConfig().getLocalDialInUrl());
        } else if ((dial == null) && requirePass) {
            message = String.format(getString(R.string.I_would_like_to_share_a_meeting_link_with_you),
                    meeting.getMeetPassword(),
                    LiveMeetManager.getInstance().getMeetUrl());
        } else if (dial != null) {
            message = String.format(getString(R.string.I_would_like_to_share_a_meeting_link_with_you_Meeting_link_x_Meeting_ID_x_Meeting_dial_in_x_Local_dial_in_numbers),
                    LiveMeetManager.getInstance().getMeetUrl(),
                    LiveMeetManager.getInstance().getMeetId(),
                    dial.getCountry() + " " + dial.getNumber(),
                    AppContext.getServerConfig().getLocalDialInUrl());
        }
        // Skips sharing when the message is null or empty, as in the bare-link case when
        // getMeetUrl gives nothing.
        if (!TextUtils.isEmpty(message)) {
            ShareUtil.share(message);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the share icon is given this listener, so any click here starts the invitation
        // flow. The result arrives later through the callback.
        LiveMeetManager.getInstance().getTelConf(LiveMeetManager.getInstance().getMeetId(), new Callback<List<DialIn>>() {

            @Override
            public void onCompleted(List<DialIn> dataList) {
                // A null or empty server list falls back to the stored phone numbers;
                // sendInvitation also accepts those as null.
                if (dataList != null && dataList.size() > 0) {
                    sendInvitation(dataList);
                } else {
                    List<DialIn> pageList = LiveMeetManager.getInstance().getPhoneNumbers();
                    sendInvitation(pageList);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The error is not shown. The invitation is still sent using the stored numbers.
                List<DialIn> pageList = LiveMeetManager.getInstance().getPhoneNumbers();
                sendInvitation(pageList);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the inflated root in the inherited mRootView before returning it. attachToRoot is
        // false because the fragment manager adds the view itself.
        return mRootView = inflater.inflate(R.layout.fragment_meet_simple_detail, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes the whole host activity rather than only this fragment, and the event still
            // goes on to super.
            getHostActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolBar = (Toolbar) view.findViewById(R.id.tool_bar);
        AppCompatActivity activity = (AppCompatActivity) getHostActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolBar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
                // Options-menu callbacks, and with them the close-button handling, are enabled
                // only when an action bar exists.
                setHasOptionsMenu(true);

                // update toolbar's title
                String title = LiveMeetManager.getInstance().getSessionKey();
                actionBar.setTitle(title);
            }
        }

        hostView = (TextView) view.findViewById(R.id.tv_host);
        idView = (TextView) view.findViewById(R.id.tv_id);
        passwordView = (TextView) view.findViewById(R.id.tv_password);
        linkLayout = (ConstraintLayout) view.findViewById(R.id.link_layout);
        // The link row is hidden when the meet feature flag is off, but its text is still set
        // below.
        linkLayout.setVisibility(FeatureFlags.isMeetEnabled() ? View.VISIBLE : View.GONE);
        linkView = (TextView) view.findViewById(R.id.tv_link);
        passwordLayout = (LinearLayout) view.findViewById(R.id.password_layout);
        shareImage = (ImageView) view.findViewById(R.id.iv_meet_share);

        shareImage.setOnClickListener(this);

        // The ID is filled in before the meeting check, so it is set even when the activity is
        // about to finish.
        idView.setText(PermissionUtil.formatMeetId(LiveMeetManager.getInstance().getMeetId()));
        meeting = LiveMeetManager.getInstance().getBinder();
        if (meeting == null) {
            // Returning here leaves host, password and link unset and meeting null, so a share tap
            // in this state sends no password.
            getHostActivity().finish();
            return;
        }

        hostView.setText(DisplayNames.getDisplayName(meeting.getHost()));
        if (TextUtils2.isEmpty(meeting.getMeetPassword())) {
            passwordLayout.setVisibility(View.GONE);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            passwordView.setText(meeting.getMeetPassword());
        }
        linkView.setText(LiveMeetManager.getInstance().getMeetUrl());
    }
}

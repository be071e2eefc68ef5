package com.belrazo.mepwl.meet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewManager;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepwl.R;

/**
 * Opens the meet of a meeting link (https://<portal>/meet?action=join&sessioncode=<meet id>):
 * looks up the link's portal and the meet, then hands the meet to MeetingLinkUtils (launch or
 * pre-join), or tells that it can't be found or joined. A link detected on the clipboard is
 * confirmed first.
 */
public class HandleJoinMeetActivity extends AppCompatActivity implements HandleJoinMeetView {
    private static final String EXTRA_DETECTED = "show_meeting_link_detected_dialog";
    private static final String EXTRA_DETAILS = "show_meeting_details";

    private final HandleJoinMeetPresenter presenter = new HandleJoinMeetPresenterImpl();
    private Uri uri;

    public static void start(Context context, Uri uri) {
        start(context, uri, false, true);
    }

    /** A meeting link detected when the app came to the foreground: asks before joining. */
    public static void startWithUri(Context context, Uri uri) {
        start(context, uri, true, true);
    }

    public static void start(Context context, Uri uri, boolean showDetectedDialog, boolean showDetails) {
        Intent intent = new Intent(context, HandleJoinMeetActivity.class).setData(uri)
                .putExtra(EXTRA_DETECTED, showDetectedDialog).putExtra(EXTRA_DETAILS, showDetails);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = getIntent().getData();
        presenter.setup(uri.getHost());
        presenter.attachView(this);
        if (getIntent().getBooleanExtra(EXTRA_DETECTED, false)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Meeting_Link_Detected)
                    .setMessage(uri.toString())
                    .setPositiveButton(R.string.Join, (dialog, which) -> presenter.fetchGroupObject(uri.getHost()))
                    .setNegativeButton(R.string.Cancel, (dialog, which) -> finish())
                    .setCancelable(false)
                    .show();
        } else {
            presenter.fetchGroupObject(uri.getHost());
        }
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onOrgLoaded(OrgEntity org) {
        presenter.loadByMeetId(uri.getQueryParameter("sessioncode"), org.isPrivateMeetingEnabled());
    }

    /**
     * The link of the meet one is in brings it back. During another meet the user is asked first,
     * as a meet push's Accept does; this screen holds the prompt and closes with the answer.
     */
    @Override
    public void onMeetLoaded(UserBinder meet, boolean isMember) {
        if (meet != null && LiveMeetManager.isCurrentMeet(meet.getMeetSessionKey())) {
            MeetFloatViewManager.getInstance().switchToFullScreen();
            finish();
            return;
        }
        MepClientHelper.checkSwitchConditions(this, null, new MepClientHelper.SwitchAccountListener() {
            @Override
            public void onAccountSelected(AccountEntity a) {
                MeetingLinkUtils.handleMeetingBinder(HandleJoinMeetActivity.this, uri.getHost(), uri, meet);
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    @Override
    public void showMeetNotFound() {
        MeetingLinkUtils.showMeetingNotFound(this).setOnDismissListener(dialog -> finish()); // the link's screen closes with it
    }

    @Override
    public void showUnableToJoin() {
        MeetingLinkUtils.showUnableToJoin(this).setOnDismissListener(dialog -> finish()); // the link's screen closes with it
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(this);
    }

    @Override
    public void hideProgress() {
        ProgressHelper.hide();
    }
}

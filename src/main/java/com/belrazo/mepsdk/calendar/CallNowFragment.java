/*
 * Screen that collects a meeting name and a set of invitees, then starts either a one-to-one audio
 * call or a group meet through CallNowPresenter. onCreate reads the arguments, builds the default
 * name and creates and initializes the presenter. onViewCreated binds the views and attaches
 * itself as the presenter's view, and the presenter immediately pushes the initial invitees back
 * through showContacts. The Start menu item and the right text button both check the participant
 * limit and any running meet before startMeet passes the name, the options and ContactSelector's
 * selection to the presenter. Contacts picked in InviteActivity come back through
 * onActivityResult, and the presenter calls back here for progress, the follow-up screen and
 * closing.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ParticipantLimits;
import com.belrazo.binder.ui.util.PrefsUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.sdk.common.impl.UserImpl;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class CallNowFragment extends BaseFragment2 implements ContactPickerView, ContactSelector.OnContactActionListener, View.OnClickListener {
    public static String className = CallNowFragment.class.getName();
    protected LinearLayout membersLayout;
    private EditText meetNumberEdit;
    /**
     * Built in onCreate from the user's first name, or the full name when the first name is empty,
     * through the _Meet string. It is the initial text of the name field and the fallback in
     * startMeet.
     */
    private String defaultMeetName;
    private TextView meetAlertView;
    private Toolbar toolbar;
    private BrandingSwitch allVideoSwitch;
    /**
     * Created in onCreate, before any view exists, and bound to membersLayout in onViewCreated.
     * Its selected contacts drive every participant-limit check and are what startMeet passes to
     * the presenter.
     */
    private ContactSelector membersAdapter;

    private TextView callTopicView;
    /**
     * Read from the "is_show_call_topic" argument, default false. When true, onViewCreated hides
     * the topic view, the name field and the member layout, and the selector gets no container.
     */
    private boolean showCallTopic;
    /**
     * Unwrapped from the "invitees" argument and handed to presenter.initialize; it stays null
     * when that key is absent.
     */
    List<EntityVO> invitees = null;

    private CallNowPresenter presenter;

    private MenuItem startMenuItem;

    /**
     * get the UserBinder info instance.
     *
     * @return null when the arguments has not userBinder info.
     */
    private UserBinder getUserBinder() {
        // Each call unwraps the parcel again, so the "UserBinderVO" key must hold a
        // Parcels-wrapped UserBinderVO.
        if (getArguments() != null && getArguments().containsKey("UserBinderVO")) {
            UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            return userBinderVO.toUserBinder();
        }
        return null;
    }

    private void setupToolbar() {
        // The host must be an AppCompatActivity for the casts below; without a host the toolbar is
        // left as it is.
        if (getHostActivity() != null) {
            ((AppCompatActivity) getHostActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getHostActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.chat_action_close);
            // LightingColorFilter computes each channel as source times multiply plus add. A BLACK
            // multiply zeroes the icon's own color, so every pixel takes the toolbar icon color
            // while its alpha is kept.
            toolbar.getNavigationIcon().setColorFilter(new LightingColorFilter(Color.BLACK, AppContext.getColor(R.color.mx_toolbar_icon_color)));
        }
    }

    private void startMeet() {
        String meetName = meetNumberEdit.getText().toString();
        // When the typed name is empty, the default name built in onCreate is used
        // instead.
        if (org.apache.commons.lang3.StringUtils.isEmpty(meetName)) {
            meetName = defaultMeetName;
        }
        // The keyboard is hidden before the presenter shows progress or opens another screen.
        FragmentLauncher.hideKeyboard(getHostActivity());
        // Both are created in onCreate, so this mainly guards against a call after the fragment is
        // torn down.
        if (presenter != null && membersAdapter != null) {
            CallConfig.CallOptions options = new CallConfig.CallOptions();
            options.callNow = true;
            // All-video is only on when it is allowed for the account. Otherwise it is false whatever the
            // switch shows.
            options.allVideoOn = isAllVideoAllowed() ? allVideoSwitch.isChecked() : false;
            // voipEnabled is what sendInvite later uses as the meet's video flag.
            options.voipEnabled = BelrazoCore.getInstance().getAccountSettings().isVoipEnabled();
            // The presenter may replace options.userBinder, depending on whether the selection
            // includes binder members.
            options.userBinder = getUserBinder();
            presenter.startCall(meetName, getUserBinder(), options, membersAdapter.getSelectedContacts());
        }
    }

    /**
     * show unable dialog
     *
     * @param isJoining = true when want to join a meet
     *                  = false if want to create a meet
     */
    private void showUnableDialog(boolean isJoining) {
        // It is called only from startMeetOrWarn and always with false, so Msg_Unable_Start_Meet
        // is the message shown.
        MXAlertDialog.show(
                AppContext.getCurrentActivity(),
                AppContext.getString(isJoining ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet),
                null);
    }

    /**
     * return the video on function is allowed
     */
    private boolean isAllVideoAllowed() {
        // Requires both the account's all-video setting and a session that is not a free account.
        // The same result decides whether the switch is shown and whether its value is used.
        return BelrazoCore.getInstance().getAccountSettings().isAllVideoEnabled() && !SessionManager.getInstance().getSettings().isFreeAccount();
    }

    private void startMeetOrWarn() {
        // A second meet is refused while LiveMeetManager reports one in progress.
        if (LiveMeetManager.isMeetInProgress()) {
            showUnableDialog(false);
        } else {
            startMeet();
        }
    }

    private void updateParticipantLimit() {
        // A limit of zero or less is treated as no limit and keeps the alert hidden.
        long limit = ParticipantLimits.getMaxParticipantLimit();
        int participants = ParticipantLimits.getParticipantCount(membersAdapter.getSelectedContacts());

        // The count excludes the current user, hence limit - 1. With a limit of 10, 9 selected
        // keeps the alert hidden, while 10 selected shows "(11/10)".
        if (limit > 0 && participants > limit - 1) {
            meetAlertView.setText(String.format("%s (%d/%d)", getString(R.string.This_meeting_exceeds_maximum_number_of_participants), participants + 1, limit));
            meetAlertView.setVisibility(View.VISIBLE);
        } else {
            meetAlertView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAddClick(View v) {
        // The picker is preselected with both the selector's contacts and the presenter's extra
        // contacts, which are external binder members kept aside in initialize.
        List<ContactInfo> contacts = new ArrayList<>();
        contacts.addAll(membersAdapter.getSelectedContacts());
        contacts.addAll(presenter.getSelectedContacts());

        Intent intent = InviteActivity.buildIntent(
                getHostActivity(),
                contacts,
                true,
                presenter.isVideoSupported(),
                23,
                ParticipantLimits.getParticipantCount(membersAdapter.getSelectedContacts()));

        // Request code 100 is the only one onActivityResult handles itself.
        startActivityForResult(intent, 100);
    }

    @Override
    public void clearSelection() {
        // InviteSendListener calls this once a group meet has started. It applies the same gated
        // all-video value to the live meet and then opens the meet activity.
        LiveMeetManager.getInstance().updateMediaState(true, isAllVideoAllowed() ? allVideoSwitch.isChecked() : false);
        ContainerIds.startMeetActivity(AppContext.getCurrentActivity(), null);
    }

    @Override
    public void addContacts(List<ContactInfo> contacts) {
        // The presenter calls this after its presence query. The contacts are already in the
        // selector, so a non-empty list only triggers a refresh.
        if (contacts != null && contacts.size() > 0 && membersAdapter != null) {
            membersAdapter.refresh();
        }
    }

    @Override
    public void showUser(Assignee assignee) {
        Bundle bundle = new Bundle();
        // Called after an audio call starts; the peer is passed to the call activity as a UserImpl
        // under "call_peer_user".
        bundle.putParcelable("call_peer_user", new UserImpl(assignee));
        ContainerIds.startCallActivity(getContext(), null, bundle);
    }

    @Override
    public void showConnectingProgress() {
        ProgressHelper.show(getHostActivity(), AppContext.getString(R.string.Connecting));
    }

    @Override
    public void showStartingProgress() {
        ProgressHelper.show(getHostActivity(), AppContext.getString(R.string.Starting));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code other than 100 goes to the base class.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<ContactInfo> contacts = data.getParcelableArrayListExtra("contacts");
                    if (contacts != null) {
                        // Returned contacts are merged into the selector first, and then the whole
                        // selection is sent for a presence query.
                        membersAdapter.addContacts(contacts);
                        presenter.updateContacts(membersAdapter.getSelectedContacts());
                    }
                    // The alert is refreshed on any RESULT_OK, even when no contact list came
                    // back.
                    updateParticipantLimit();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // This button follows the same path as the Start menu item in onOptionsItemSelected.
        if (R.id.btn_right_text == id) {
            if (ParticipantLimits.isLimitExceeded(false, ParticipantLimits.getParticipantCount(membersAdapter.getSelectedContacts()))) {
                long limit = ParticipantLimits.getMaxParticipantLimit();
                // One is added for the current user, so 12 selected with a limit of 10 reads
                // "(13/10)" in the dialog.
                long participants = ParticipantLimits.getParticipantCount(membersAdapter.getSelectedContacts()) + 1;
                MXAlertDialog.show(
                        AppContext.getCurrentActivity(),
                        AppContext.getString(R.string.Unable_to_start),
                        String.format("%s (%d/%d)", AppContext.getString(R.string.Already_invited_maximum_number_of_people_for_a_meeting), participants, limit),
                        R.string.Dismiss,
                        null);
            } else {
                startMeetOrWarn();
            }
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    @Override
    public void onClose() {
        // The presenter also calls this after a call or meet starts, so it always finishes the
        // whole host activity.
        FragmentLauncher.hideKeyboard(getHostActivity());
        getHostActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is needed for onCreateOptionsMenu to run and add the Start item.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            showCallTopic = getArguments().getBoolean("is_show_call_topic", false);
            if (getArguments().containsKey("invitees")) {
                invitees = Parcels.unwrap(getArguments().getParcelable("invitees"));
            }
        }
        // The selector exists before the view is created, so presenter callbacks after attachView
        // can fill it.
        membersAdapter = new ContactSelector(getHostActivity(), 0, false, this);
        membersAdapter.setLongClickEnabled(false);

        String firstName = SessionManager.getInstance().getSettings().getFirstName();
        String meetName = TextUtils.isEmpty(firstName) ? SessionManager.getInstance().getSettings().getName() : firstName;
        defaultMeetName = AppContext.getString(R.string._Meet, meetName);

        presenter = new CallNowPresenterImpl();
        // The presenter must be initialized before onViewCreated attaches it, because attachView
        // immediately shows the invitee contacts built here.
        presenter.initialize(invitees);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_call_now, menu);

        startMenuItem = menu.findItem(R.id.menu_start);
        if (startMenuItem != null) {
            SpannableString spannableString = new SpannableString(AppContext.getString(R.string.Start));
            // The span covers the whole title, so the Start label is drawn in the branding theme
            // color.
            spannableString.setSpan(new ForegroundColorSpan(AppSettings.getInstance().getThemeColor()), 0, spannableString.length(), 0);
            startMenuItem.setTitle(spannableString);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is the field that BaseFragment2 holds for the inflated layout.
        mRootView = inflater.inflate(R.layout.mep_fragment_call_now, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // cleanup releases the presenter's interactors, which also stops MeetUpdater from
            // editing a topic afterwards.
            presenter.cleanup();
        }

        ProgressHelper.release(getHostActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // After detach, presenter callbacks that arrive late find a null view and skip the UI.
            presenter.detachView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_start) {
            // Same limit check and dialog as the right text button in onClick.
            if (ParticipantLimits.isLimitExceeded(false, ParticipantLimits.getParticipantCount(membersAdapter.getSelectedContacts()))) {
                long limit = ParticipantLimits.getMaxParticipantLimit();
                long participants = ParticipantLimits.getParticipantCount(membersAdapter.getSelectedContacts()) + 1;
                MXAlertDialog.show(
                        AppContext.getCurrentActivity(),
                        AppContext.getString(R.string.Unable_to_start),
                        String.format("%s (%d/%d)", AppContext.getString(R.string.Already_invited_maximum_number_of_people_for_a_meeting), participants, limit),
                        R.string.Dismiss,
                        null);
            } else {
                startMeetOrWarn();
            }
        } else if (id == android.R.id.home) {
            getHostActivity().finish();
        }
        // The base result is returned even after the item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The soft keyboard is requested for the name field on every resume.
        FragmentLauncher.showSoftKeyboard(getHostActivity(), meetNumberEdit);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        // The toolbar must be found before setupToolbar uses it.
        setupToolbar();

        meetAlertView = (TextView) view.findViewById(R.id.tv_meet_alert);

        callTopicView = (TextView) view.findViewById(R.id.tv_call_topic);
        callTopicView.setVisibility(showCallTopic ? View.GONE : View.VISIBLE);

        meetNumberEdit = (EditText)view.findViewById(R.id.et_meet_number);
        meetNumberEdit.setVisibility(showCallTopic ? View.GONE : View.VISIBLE);
        // The field starts filled with the default name, so startMeet only falls back to it when
        // the user clears the field.
        meetNumberEdit.setText(defaultMeetName);

        membersLayout = (LinearLayout)view.findViewById(R.id.layout_members);
        membersLayout.setVisibility(showCallTopic ? View.GONE : View.VISIBLE);
        if (!showCallTopic)
            membersAdapter.setContainer(membersLayout);

        allVideoSwitch = (BrandingSwitch) view.findViewById(R.id.all_video_switch);
        allVideoSwitch.setVisibility(isAllVideoAllowed() ? View.VISIBLE : View.GONE);
        allVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch value is stored under the current user's id, so each account keeps
                // its own choice.
                PrefsUtils.put(getContext(), SessionManager.getInstance().getCurrentUser().getUserId(), isChecked);
            }
        });
        // The listener is set first, so restoring the saved value, default FALSE, also writes it
        // back under the same key.
        allVideoSwitch.setChecked((Boolean) PrefsUtils.get(getContext(), SessionManager.getInstance().getCurrentUser().getUserId(), Boolean.FALSE));

        View videoOnLayout = view.findViewById(R.id.video_on_layout);
        // This layout is hidden together with the switch whenever all-video is not allowed.
        videoOnLayout.setVisibility(isAllVideoAllowed() ? View.VISIBLE : View.GONE);

        if (presenter != null) {
            // Attaching last means showContacts, which attachView calls at once, runs with every
            // view already bound.
            presenter.attachView(this);
        }
    }

    @Override
    public void showContacts(List<ContactInfo> infoList) {
        // After the selector is replaced, the presenter starts a presence query for the new
        // selection and the limit alert is recomputed.
        membersAdapter.setContacts(infoList, true);
        presenter.updateContacts(membersAdapter.getSelectedContacts());
        updateParticipantLimit();
    }

    @Override
    public void onContactRemoved(ContactInfo contactInfo) {
        // Only the alert is refreshed; the presenter is not told about the removal.
        updateParticipantLimit();
    }
}

/*
 * Shows the signed-in user's own profile with contact rows, presence and out-of-office status, and
 * a default notification level picker. Views are bound in onViewCreated, and only then is the
 * presenter attached, so it can push data through showProfile and showPresenceStatus; onResume
 * also redraws the profile from the session's current user. The from_outside argument hides the
 * settings group and the edit button. Row taps open other screens directly, edit and back are
 * passed to a MyInternalProfileListener set by the host activity, and radio changes go to
 * SessionManager after a network check.
 */
package com.belrazo.mepsdk.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.ActivityNavigator;
import com.belrazo.binder.ui.util.ContactNameUtil;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.profile.presence.EditPresenceActivity;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.mepsdk.util.ExternalUtil;
import com.belrazo.mepsdk.widget.CoverViewUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXPresenceTextView;
import com.belrazo.mepsdk.widget.MXProfileItemView2;
import com.belrazo.util.Log;

/**
 * Implements ProfileView so the presenter can render into it; every view field stays null until
 * onViewCreated runs, so no rendering call may arrive before then.
 */
public class MyInternalProfileFragment extends BaseFragment2 implements ProfileView {
    private MXCoverView avatarView;
    private TextView nameView, titleView, companyView;
    private View availabilityGroup, contactGroup, otherGroup;
    private View presenceStatusGroup, oooGroup;
    private MXPresenceTextView presenceStatusView;
    private TextView oooStatusView;
    private MXProfileItemView2 emailItem, phoneItem, userIdItem;
    private View changePasswordView, editWelcomeMsgView, sendEmailUpdatesView;
    private FloatingActionButton editFab;
    private RadioButton allRadio, mentionsRadio, nothingRadio;
    private RadioGroup notificationRadios;

    /**
     * Created with the fragment; initialize in onCreate, attachView at the end of onViewCreated,
     * detachView in onDestroyView and cleanup in onDestroy bracket its use.
     */
    private final ProfilePresenter presenter = new ProfilePresenterImpl();

    /**
     * Set by the host and may be null, in which case an edit tap does nothing and the back arrow
     * is consumed without action.
     */
    private MyInternalProfileListener listener;

    /**
     * Reads the flag written by newInstance; a missing arguments bundle and a missing key both
     * count as false.
     */
    private boolean isFromOutside() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("from_outside", false);
    }

    /**
     * Passes 0 as the second argument, while the out-of-office row below passes 1 to the same
     * screen.
     */
    private void openPresenceStatus(View v) {
        EditPresenceActivity.start(getActivity(), 0);
    }

    private void openOooStatus(View v) {
        EditPresenceActivity.start(getActivity(), 1);
    }

    private void openChangePassword(View v) {
        Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
        startActivity(intent);
    }

    private void openWelcomeMessage(View v) {
        ActivityNavigator.launchFragment(getActivity(), EditInvitationMessageFragment.class, null);
    }

    private void openMyQr(View v) {
        ActivityNavigator.launchFragment(getActivity(), UserQrFragment.class, null);
    }

    private void openEmailUpdates(View v) {
        ActivityNavigator.launchFragment(getActivity(), EmailUpdatesFragment.class, null);
    }

    private void onEditClicked(View v) {
        if (listener != null) {
            listener.onEditClicked();
        }
    }

    /**
     * The key is written only when true, which isFromOutside reads the same as an absent key; an
     * empty bundle is still set, so arguments are never null for instances made here.
     */
    public static MyInternalProfileFragment newInstance(boolean fromOutside) {
        MyInternalProfileFragment myInternalProfileFragment = new MyInternalProfileFragment();
        Bundle args = new Bundle();
        if (fromOutside) {
            args.putBoolean("from_outside", true);
        }
        myInternalProfileFragment.setArguments(args);
        return myInternalProfileFragment;
    }

    /**
     * Each optional row gets its value and is set to GONE when that value is empty, so a null or
     * blank title, company, email, phone or id collapses its row.
     */
    @Override
    public void showProfile(Member user) {
        CoverViewUtil.setMemberCover(avatarView, user, false);
        nameView.setText(DisplayNames.getName(user));
        String title = user.getTitle();
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        String company = user.getCompany();
        companyView.setText(company);
        companyView.setVisibility(TextUtils.isEmpty(company) ? View.GONE : View.VISIBLE);

        String email = ExternalUtil.getEmail(user);
        emailItem.setTitle(email);
        emailItem.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        // The emptiness test runs on the formatted number, so whatever formatPhoneNumber returns
        // decides whether the row shows.
        String phone = ContactNameUtil.formatPhoneNumber(ExternalUtil.getPhoneNumber(user));
        phoneItem.setTitle(phone);
        phoneItem.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        String userId = user.getUniqueId();
        userIdItem.setTitle(userId);
        userIdItem.setVisibility(TextUtils.isEmpty(userId) ? View.GONE : View.VISIBLE);
        // The contact card disappears only when all three values are empty; one non-empty value,
        // such as just a user id, keeps it visible.
        contactGroup.setVisibility((TextUtils.isEmpty(email) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(userId))
                ? View.GONE : View.VISIBLE);

        // Change password is offered only to users that ExternalUtil does not mark as external.
        boolean internal = !ExternalUtil.isExternal(user);
        changePasswordView.setVisibility(internal ? View.VISIBLE : View.GONE);
        OrgEntity orgEntity = BelrazoCore.getInstance().getOrgManager().getOrg();
        boolean canSetWelcomeMessages = orgEntity.canSetWelcomeMessages();
        editWelcomeMsgView.setVisibility(canSetWelcomeMessages ? View.VISIBLE : View.GONE);
        // Email updates need both an email on the profile and the org permission; an org that
        // allows them still hides the row for a user with no email.
        boolean canSendMailNotifications = !TextUtils.isEmpty(email) && orgEntity.canSendEmailNotifications();
        sendEmailUpdatesView.setVisibility(canSendMailNotifications ? View.VISIBLE : View.GONE);

        // The whole settings group goes when opened from outside, or when none of its three
        // optional rows would show, for example an external user in an org that allows neither
        // welcome messages nor email notifications.
        boolean hidden = isFromOutside() ||
                (!internal && !canSetWelcomeMessages && !canSendMailNotifications);
        otherGroup.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setListener(MyInternalProfileListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the status line and the out-of-office line, then reveals the availability group,
     * which keeps its layout visibility until the first presence data arrives.
     */
    @Override
    public void showPresenceStatus(PresenceInteractor.PresenceData data, Member me) {
        String statusText = null;
        if (data.useCustomMessage) {
            // if has custom status, show it
            statusText = data.customMessage;
        }
        // 300: invisible
        if (data.status == 300 && TextUtils.isEmpty(data.customMessage)) {
            // This replaces any custom text, but only when the custom message is empty; with
            // status 300, a non-empty message and useCustomMessage off, statusText stays null.
            statusText = AppContext.getResString(R.string.Presence_Invisible);
        }
        // A null text is passed when there is no custom message and the status is not 300; what is
        // shown then is left to setPresence.
        presenceStatusView.setPresence(data.status, statusText);

        if (data.isOutOfOffice()) {
            // out of office
            if (data.outOfOfficeEndTime > 0) {
                // An end time above zero is shown as an until-date; zero or below shows the plain
                // on text with no end.
                oooStatusView.setText(getString(R.string.On_Until_Date, DateUtil.formatDate(data.outOfOfficeEndTime)));
            } else {
                oooStatusView.setText(R.string.mep_On);
            }
        } else {
            // in the office
            long start = me.getOutOfOfficeStartTime();
            // A start at or after the current time shows as a scheduled start date; a past or zero
            // start falls through to the off text.
            if (start >= System.currentTimeMillis()) {
                oooStatusView.setText(getString(R.string.Starts_Date, DateUtil.formatDate(start)));
            } else {
                oooStatusView.setText(R.string.mep_Off);
            }
        }
        availabilityGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized before any view exists; the presenter is attached only once onViewCreated
        // has bound the fields.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_my_internal_profile_detail, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cleanup pairs with initialize in onCreate and runs after the view was already detached
        // in onDestroyView.
        presenter.cleanup();
    }

    /** Back from the profile editor, the profile shows as it is now. */
    @Override
    public void onResume() {
        super.onResume();
        // Runs after onViewCreated, so the fields are bound; a null current user leaves the last
        // drawn profile in place.
        Member me = SessionManager.getInstance().getCurrentUser();
        if (me != null) showProfile(me);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops presenter calls from reaching fields that still point into the
        // destroyed view hierarchy.
        presenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id only arrives when the up arrow was enabled below, which is also where the
        // options menu was switched on.
        if (item.getItemId() == android.R.id.home) {
            if (listener != null) {
                listener.onBackClicked();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.int_profile_toolbar);
        // With no host activity, or no action bar after setSupportActionBar, the toolbar gets no
        // up arrow and the options menu stays off.
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                setHasOptionsMenu(true);
            }
        }

        avatarView = view.findViewById(R.id.int_profile_avatar);
        nameView = view.findViewById(R.id.int_profile_name);
        titleView = view.findViewById(R.id.int_profile_title);
        companyView = view.findViewById(R.id.int_profile_company);

        availabilityGroup = view.findViewById(R.id.int_profile_availability_group);
        contactGroup = view.findViewById(R.id.int_profile_contact_group);
        otherGroup = view.findViewById(R.id.int_profile_other_group);

        presenceStatusGroup = view.findViewById(R.id.int_profile_presence_status_group);
        oooGroup = view.findViewById(R.id.int_profile_presence_ooo_group);
        presenceStatusView = view.findViewById(R.id.int_profile_presence_status);
        oooStatusView = view.findViewById(R.id.int_profile_presence_ooo_status);

        emailItem = view.findViewById(R.id.int_profile_email_group);
        phoneItem = view.findViewById(R.id.int_profile_phone_group);
        userIdItem = view.findViewById(R.id.int_profile_user_id_group);
        // Lets a long user id wrap over as many lines as it needs instead of being cut.
        userIdItem.setTitleMaxLines(Integer.MAX_VALUE);

        changePasswordView = view.findViewById(R.id.int_profile_change_password);
        editWelcomeMsgView = view.findViewById(R.id.int_profile_edit_welcome_msg);
        sendEmailUpdatesView = view.findViewById(R.id.int_profile_send_email_updates);

        editFab = view.findViewById(R.id.int_profile_edit);

        presenceStatusGroup.setOnClickListener(this::openPresenceStatus);
        oooGroup.setOnClickListener(this::openOooStatus);
        changePasswordView.setOnClickListener(this::openChangePassword);
        editWelcomeMsgView.setOnClickListener(this::openWelcomeMessage);
        sendEmailUpdatesView.setOnClickListener(this::openEmailUpdates);
        view.findViewById(R.id.int_profile_my_qr).setOnClickListener(this::openMyQr);

        // 20 dp is converted to pixels for the current screen density before it is used as
        // padding.
        int padding = FragmentLauncher.dp2px(getContext(), 20.0f);
        editFab.setPadding(padding, padding, padding, padding);
        editFab.setOnClickListener(this::onEditClicked);

        // Applied here as well as in showProfile so the group and button are hidden before any
        // profile is drawn.
        if (isFromOutside()) {
            otherGroup.setVisibility(View.GONE);
            editFab.hide();
        }

        // Shared by all three levels; outcomes are only logged, and the radio selection is left as
        // it is on error.
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d("MyInternalProfileDetailFragment", "updateDefaultNotificationSettings: completed");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("MyInternalProfileDetailFragment", "updateDefaultNotificationSettings: errorCode={}, message={}", errorCode, errorMsg);
            }
        };

        allRadio = view.findViewById(R.id.radio_all);
        mentionsRadio = view.findViewById(R.id.radio_mentions);
        nothingRadio = view.findViewById(R.id.radio_nothing);
        notificationRadios = view.findViewById(R.id.int_profile_notification_radios);
        // Maps stored levels 0, 10 and 20 to the all, mentions and nothing radios; any other value
        // leaves no radio checked.
        int level = SessionManager.getInstance().getDefaultNotificationLevel();
        if (level == 0) {
            notificationRadios.check(R.id.radio_all);
        } else if (level == 10) {
            notificationRadios.check(R.id.radio_mentions);
        } else if (level == 20) {
            notificationRadios.check(R.id.radio_nothing);
        }
        // The mentions label grows to include assigned to-dos when the presenter reports them; the
        // stored level is 10 either way.
        if (presenter.hasAssignedToDoMentions()) {
            mentionsRadio.setText(R.string.Mentions_Assigned_ToDos);
        } else {
            mentionsRadio.setText(R.string.Mentions);
        }

        // Registered only after the initial check above, so restoring the saved level does not
        // call updateDefaultNotificationSettings.
        notificationRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // Re-runs the whole handler, network check included, with the same group and id.
            private void retryCheck(final RadioGroup group, final int checkedId) {
                onCheckedChanged(group, checkedId);
            }

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When checkNetwork returns false nothing is sent now; the lambda handed to it
                // calls retryCheck for the same selection.
                if (!UiUtils.checkNetwork(getContext(), () -> retryCheck(group, checkedId))) {
                    return;
                }

                if (checkedId == R.id.radio_all) {
                    SessionManager.getInstance().updateDefaultNotificationSettings(0, callback);
                } else if (checkedId == R.id.radio_mentions) {
                    SessionManager.getInstance().updateDefaultNotificationSettings(10, callback);
                } else if (checkedId == R.id.radio_nothing) {
                    SessionManager.getInstance().updateDefaultNotificationSettings(20, callback);
                }
            }
        });

        // Attached last, once every field and listener is set, so any call into showProfile or
        // showPresenceStatus finds bound views.
        presenter.attachView(this);
    }

    /**
     * Implemented by the host activity to handle the back arrow and the edit button.
     */
    public interface MyInternalProfileListener {
        void onBackClicked();

        void onEditClicked();
    }
}

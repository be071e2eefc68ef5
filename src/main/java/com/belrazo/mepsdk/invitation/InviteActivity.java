/*
 * A screen that hosts an AddMemberFragment for choosing contacts and routes the chosen list
 * according to an invite type read from the launching intent. Callers build the intent through the
 * createIntent and buildIntent chain, which sorts preselected contacts into four typed lists and
 * adds flags, the type and a meet member count as extras. onCreate forwards all extras to the
 * fragment as its arguments. When the fragment reports a selection, the type decides whether the
 * contacts go back as an activity result, go out as an EventBus event, or go nowhere, and whether
 * the screen closes.
 */
package com.belrazo.mepsdk.invitation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.InviteUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.AddMemberFragment;
import com.belrazo.mepsdk.chat.ContactSelector;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class InviteActivity extends BaseActivity implements View.OnClickListener, InviteView, ContactSelector.ContactSelectionListener {

    private InvitePresenter presenter;
    /**
     * The same object as contactsFragment, seen through its ContactSelector interface so the
     * selection listener can be registered.
     */
    private ContactSelector chatController;
    private AddMemberFragment contactsFragment = null;

    /**
     * Each overload fills in defaults and passes them on: no contacts, email invite and private
     * meeting off, type 0 and member count 0.
     */
    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }

    public static Intent createIntent(Context context, List<ContactInfo> contactInfoList) {
        return createIntent(context, contactInfoList, false, false);
    }

    public static Intent createIntent(Context context, List<ContactInfo> contactInfoList, boolean enableEmailInvite,
                                      boolean enablePrivateMeeting) {
        return buildIntent(context, contactInfoList, enableEmailInvite, enablePrivateMeeting, 0, 0);
    }

    public static Intent buildIntent(Context context, List<ContactInfo> contactInfoList, boolean enableEmailInvite,
                                     boolean enablePrivateMeeting, int inviteType, int meetMemberCount) {
        Intent intent = new Intent(context, InviteActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Bundle extras = new Bundle();
        // The four list extras are written only for a non-empty list; otherwise none of those keys
        // exist. Entries whose object is none of the four checked types are skipped.
        if (contactInfoList != null && !contactInfoList.isEmpty()) {
            List<EntityVO> members = new ArrayList<EntityVO>();
            List<GoogleContact> emails = new ArrayList<GoogleContact>();
            List<LocalContact> phoneNums = new ArrayList<LocalContact>();
            List<UserTeamVO> contactTeams = new ArrayList<UserTeamVO>();
            for (ContactInfo info : contactInfoList) {
                if (info.getObject() instanceof Assignee) {
                    Assignee assignee = (Assignee) info.getObject();
                    // Assignees are not passed whole: only the id and object id are copied into a
                    // UserObjectVO.
                    EntityVO entityVO = new UserObjectVO();
                    entityVO.setItemId(assignee.getId());
                    entityVO.setObjectId(assignee.getObjectId());
                    members.add(entityVO);
                } else if (info.getObject() instanceof GoogleContact) {
                    emails.add((GoogleContact) info.getObject());
                } else if (info.getObject() instanceof LocalContact) {
                    phoneNums.add((LocalContact) info.getObject());
                } else if (info.getObject() instanceof Contact) {
                    UserTeamVO teamVO = new UserTeamVO();
                    teamVO.copyFrom((Contact) info.getObject());
                    contactTeams.add(teamVO);
                }
            }
            // Parceler wraps each list so it can travel as a Parcelable inside the bundle.
            extras.putParcelable("extra_invited_members", Parcels.wrap(members));
            extras.putParcelable("extra_invited_emails", Parcels.wrap(emails));
            extras.putParcelable("extra_invited_phone_nums", Parcels.wrap(phoneNums));
            extras.putParcelable("extra_invited_teams", Parcels.wrap(contactTeams));
        }
        extras.putBoolean("invite_support_email", enableEmailInvite);
        extras.putBoolean("invite_enable_private_meeting", enablePrivateMeeting);
        intent.putExtras(extras);
        // The type and member count are set outside the bundle but land in the same extras. That
        // is why getInviteType reads them through getExtras and onCreate forwards them to the
        // fragment.
        intent.putExtra("invite_type", inviteType);
        intent.putExtra("invite_meet_member_count", meetMemberCount);

        return intent;
    }

    /**
     * Posts the contacts on the default EventBus with code 137; postInviteEvent does the same with
     * code 207. Which subscribers act on the event depends on that code.
     */
    private void sendInviteEvent(List<ContactInfo> contacts) {
        // post the selected contacts
        SubscribeEvent ev = new SubscribeEvent(contacts , 137);
        EventBus.getDefault().post(ev);
    }

    private void postInviteEvent(List<ContactInfo> contacts) {
        // post the selected contacts
        SubscribeEvent ev = new SubscribeEvent(contacts , 207);
        EventBus.getDefault().post(ev);
    }

    /**
     * Returns 0 both when the intent has no extras and when the key is absent, and 0 takes the
     * plain-result path in onContactsSelected.
     */
    private int getInviteType() {
        if (getIntent().getExtras() == null)
            return 0;
        return getIntent().getExtras().getInt("invite_type", 0);
    }

    /**
     * The count passed in by the caller, default 0, which is added to the selection's member count
     * for the limit check.
     */
    private int getMeetMemberCount() {
        if (getIntent().getExtras() == null)
            return 0;
        return getIntent().getExtras().getInt("invite_meet_member_count", 0);
    }

    /**
     * Types 5, 7, 22 and 23 add getMeetMemberCount to InviteUtil.countMembers(contacts) and check
     * the total with exceedsMemberLimit; for example, a count of 3 plus 2 selected checks 5. Type
     * 5 then posts event 137, while types 7, 22 and 23 return the list as RESULT_OK. Type 21 posts
     * event 207 with no limit check. Any other type closes without passing the contacts on.
     */
    public void handleInviteType(int type, List<ContactInfo> contacts) {
        switch (type) {
            case 5:
                if (InviteUtil.exceedsMemberLimit(true, getMeetMemberCount() + InviteUtil.countMembers(contacts))) {
                    // member limit exceeded, keep this screen open
                } else {
                    sendInviteEvent(contacts);
                    finish();

                }
                break;
            case 7:
            case 22:
            case 23:
                if(InviteUtil.exceedsMemberLimit(true, getMeetMemberCount() + InviteUtil.countMembers(contacts))) {
                    // member limit exceeded, keep this screen open
                } else {
                    Intent returnIntent = new Intent();
                    // The cast requires the fragment to deliver an ArrayList; any other List
                    // implementation would throw ClassCastException here.
                    returnIntent.putParcelableArrayListExtra("contacts", (ArrayList<ContactInfo>) contacts);
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
                break;
            case 21:
                postInviteEvent(contacts);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onContactsSelected(List<ContactInfo> contacts, List<Object> list) {

        // Type 0, the default, returns the selection as RESULT_OK under the key contacts, with no
        // member-limit check; every other type goes to handleInviteType.
        if(getInviteType() == 0) {
            Intent returnIntent = new Intent();
            returnIntent.putParcelableArrayListExtra("contacts", (ArrayList<ContactInfo>) contacts);
            setResult(RESULT_OK,returnIntent);
            finish();
        } else {
            handleInviteType(getInviteType(), contacts);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_invite);

        Intent intent = getIntent();
        FragmentManager fragmentManager = getSupportFragmentManager();
        int containerId = R.id.contact_container;
        // After a configuration change the fragment manager restores the fragment. So it is looked
        // up in the container first and only created and added when absent; otherwise a second
        // copy would be stacked in the container.
        contactsFragment = (AddMemberFragment) FragmentUtil.findFragment(fragmentManager, containerId);
        if (contactsFragment == null) {
            contactsFragment = new AddMemberFragment();
            Bundle args = new Bundle();
            if (intent != null && intent.getExtras() != null) {
                // All launch extras, including the invite type and member count, become the
                // fragment's arguments.
                args.putAll(intent.getExtras());
            }
            FragmentUtil.addFragment(getSupportFragmentManager(), contactsFragment, args,
                    contactsFragment.TAG, containerId);
        }
        chatController = contactsFragment;
        // The listener is set on every onCreate, whether the fragment is new or restored, so the
        // current activity instance receives the selection.
        chatController.setSelectionListener(this);

        presenter = new InvitePresenterImpl();
        presenter.start(null);
        presenter.attachView(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

/*
 * Binds one meet, held as a UserBinder, to a detail card and forwards the user's taps to a
 * MeetFlowListener. bindData calls bindMeet, which fills in the sections in a fixed order: the
 * title, the created-date badge, the agenda, the times and recurrence, the join link, the
 * password, the action buttons, the reminder and the invitation status. The action buttons carry
 * integer tags set by updateButtons, and onClick reads those tags to choose a callback.
 * updateButtons also reads the canRestart flag set by setRestart and the editable flag from
 * setEditable, so either change takes effect only on the next bind or refresh. The recordings, the
 * participant avatars and the creator line are not set from bindMeet; they change only when
 * setRecords, setParticipants, addMember or setCreatorName is called.
 */
package com.belrazo.mepsdk.flow.meet;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.card.MaterialCardView;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.common.settings.AppSettings;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.FieldEntity;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.app.AppData;
import com.belrazo.binder.ui.flow.BinderDetailView;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.SignerAvatarUtils;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.util.TimeFormatter;
import com.belrazo.util.Log;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.List;

public class MeetDetailViewHolder extends BinderDetailView<UserBinder> implements View.OnClickListener {
    /**
     * Callbacks that this holder fires for user actions. Every call site checks that the listener
     * is non-null first, so a holder built with a null listener still draws but ignores taps.
     */
    public static interface MeetFlowListener {
        public void onJoin();
        public void onAccept();
        public void onDecline();
        public void onEdit();
        public void onDelete();
        public void onStartMeet(boolean startNew);
        public void onParticipantsClick();
        public void onRecordPlay(View view, FieldEntity entity);
        public void onRecordMore(View view, String attachmentId);
        public void onRemindMe();
        public void onShareLink(View view);
    }

    private static final String TAG = MeetDetailViewHolder.class.getSimpleName();

    // Tags stored on the action buttons to identify the pending action
    private static final int BUTTON_TAG_START = 1;
    /**
     * action2Button carries START, JOIN, ACCEPT or START_AGAIN, and action1Button carries EDIT or
     * DECLINE. onClick reads these values back from the view tag to choose the MeetFlowListener
     * callback.
     */
    private static final int BUTTON_TAG_JOIN = 2;
    private static final int BUTTON_TAG_ACCEPT = 3;
    private static final int BUTTON_TAG_DECLINE = 4;
    private static final int BUTTON_TAG_EDIT = 5;
    /**
     * Set only on the Restart branch of updateButtons, and it leads to onStartMeet(true) instead
     * of onStartMeet(false).
     */
    private static final int BUTTON_TAG_START_AGAIN = 6;

    private TextView meetTitle;
    private TextView actorName;
    private RelativeLayout agendaInfoLayout;
    private ExpandableTextView meetDescription;
    private TextView meetDate;
    private TextView meetTime;

    private View repeatLayout;
    private TextView meetRepeatText;

    private TextView urlLinkText;
    private ImageView shareLinkButton;
    private View urlLinkLayout;

    private final RelativeLayout recordLayout;
    private final LinearLayout recordsContainer;

    private View passwordLayout;
    private TextView passwordText;

    private TextView invitationText;

    private Button action1Button;
    private Button action2Button;
    private Button deleteButton;

    private LinearLayout attachmentContainer;

    private View participantsItemBg;
    private RelativeLayout participantsLayout;
    private TextView infoText;

    private RelativeLayout flowAvatarLayout;
    private TextView avatarCountText;
    /**
     * Despite the name, this is the side length of each avatar in dp, which addAvatar multiplies
     * by the screen density. The limit on how many avatars are shown is the 3 in
     * showParticipantAvatars.
     */
    public final int MAX_AVATARS = 25;
    /**
     * Number of avatars added since the last reset. addAvatar uses it both as the insertion index
     * and as the multiplier for the left offset, so it must be zeroed whenever flowAvatarLayout is
     * cleared.
     */
    private int avatarCount;

    /**
     * Written only by setRestart and read only by updateButtons.
     */
    private boolean canRestart;
    private View remindLayout;

    private final MeetFlowListener actionListener;
    private TextView remindText;
    private TextView monthText;
    private TextView dateText;
    private ConstraintLayout dateLayout;
    private View remindArrow;

    /**
     * Looks up every view once and wires this holder as the click listener for the invitation
     * text, both action buttons, delete and the reminder row. The share-link listener is attached
     * later, in setMeetLink.
     */
    public MeetDetailViewHolder(Context context, @NonNull View itemView, BinderDetailView.OnItemActionListener mListener, MeetFlowListener actionListener) {
        super(context, itemView, mListener);

        avatarCount = 0;
        canRestart = false;

        meetTitle = (TextView) itemView.findViewById(R.id.tv_meet_title);
        actorName = (TextView) itemView.findViewById(R.id.tv_actor_name);
        agendaInfoLayout = (RelativeLayout) itemView.findViewById(R.id.layout_agenda_info);
        meetDescription = (ExpandableTextView) itemView.findViewById(R.id.tv_meet_des);
        agendaInfoLayout.setLongClickable(false);
        meetDate = (TextView) itemView.findViewById(R.id.tv_meet_date);
        meetTime = (TextView) itemView.findViewById(R.id.tv_meet_time);

        repeatLayout = itemView.findViewById(R.id.layout_repeat);
        meetRepeatText = (TextView) itemView.findViewById(R.id.tv_meet_repeat);

        urlLinkText = (TextView) itemView.findViewById(R.id.tv_url_link);
        shareLinkButton = (ImageView) itemView.findViewById(R.id.iv_share_link);
        urlLinkLayout = itemView.findViewById(R.id.layout_url_link);

        recordLayout = (RelativeLayout) itemView.findViewById(R.id.layout_record);
        recordsContainer = (LinearLayout) itemView.findViewById(R.id.ll_records);

        passwordLayout = itemView.findViewById(R.id.layout_meet_password);
        passwordText = (TextView) itemView.findViewById(R.id.meet_password_text);

        invitationText = (TextView) itemView.findViewById(R.id.tv_invitation);
        invitationText.setOnClickListener(this);

        action1Button = (Button) itemView.findViewById(R.id.btn_action_1);
        action1Button.setOnClickListener(this);
        action2Button = (Button) itemView.findViewById(R.id.btn_action_2);
        action2Button.setOnClickListener(this);
        deleteButton = (Button) itemView.findViewById(R.id.btn_delete_meet);
        deleteButton.setOnClickListener(this);

        attachmentContainer = (LinearLayout) itemView.findViewById(R.id.layout_attachment_container);

        participantsItemBg = itemView.findViewById(R.id.view_participants_item_bg);
        participantsLayout = (RelativeLayout) itemView.findViewById(R.id.layout_item_flow_participants);
        infoText = (TextView) itemView.findViewById(R.id.tv_info);
        flowAvatarLayout = (RelativeLayout) itemView.findViewById(R.id.layout_flow_avatar);
        avatarCountText = (TextView) itemView.findViewById(R.id.tv_flow_avatar_count);

        this.actionListener = actionListener;
        monthText = (TextView) itemView.findViewById(R.id.tv_month);
        dateText = (TextView) itemView.findViewById(R.id.tv_date);
        dateLayout = itemView.findViewById(R.id.layout_date);
        remindText = (TextView) itemView.findViewById(R.id.tv_meet_remind);

        remindLayout = itemView.findViewById(R.id.layout_remind_me);
        remindLayout.setOnClickListener(this);
        remindArrow = itemView.findViewById(R.id.iv_remind_arrow);
    }

    /**
     * Right-aligns each avatar and pushes it left by 0.71 of one avatar width per avatar already
     * placed, so neighbours overlap. For example, at density 2 the size is 50 px, and the right
     * margins come out as 0, 35 and 71 (100 * 0.71). Because the index equals the current child
     * count after a reset, each avatar is appended and drawn above the previous one.
     */
    private void addAvatar(View view) {
        float d = flowAvatarLayout.getContext().getResources().getDisplayMetrics().density;
        int size = (int) (MAX_AVATARS * d);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        double margin = (avatarCount * MAX_AVATARS * d);

        lp.rightMargin = (int) (margin * 0.71);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(lp);
        flowAvatarLayout.addView(view, avatarCount++);
    }

    /**
     * Wraps an avatar in a card with a 4 dp corner radius and a 6 px white stroke. Team and
     * group-team actors get the fixed team drawable; any other actor gets its avatar URL plus its
     * initials. isBot is never changed, so showPresence always receives false.
     */
    private View createAvatarCard(Actor actor) {
        MXAvatarImageView avatar = new MXAvatarImageView(mContext);

        String id = null;
        boolean isBot = false;
        if (actor != null) {
            id = SignerAvatarUtils.getAvatarUrl(actor);
        }
        avatar.setBorderWidth(2);
        if (actor.isTeam() || actor.isGroupTeam()) {
            avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else {
            avatar.setAvatar(id, actor.getInitials());
        }
        avatar.showPresence(isBot);

        MaterialCardView mcv = new MaterialCardView(mContext);
        mcv.setRadius(FragmentLauncher.dp2px(mContext, 4));
        mcv.setStrokeColor(Color.WHITE);
        mcv.setStrokeWidth(6);
        // View.setElevation exists only from API 21, so older devices keep the card's default
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mcv.setElevation(0f);
        }
        mcv.addView(avatar);
        return mcv;
    }

    /**
     * A null or empty list returns without touching the views, so avatars from an earlier call
     * stay on screen. Otherwise the posted runnable rebuilds the participant count text and up to
     * three avatars.
     */
    private void showParticipantAvatars(final List<Actor> participants) {
        if (participants != null && !participants.isEmpty()) {
            // Populate the avatars on the next UI pass
            flowAvatarLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (infoText != null) {
                        int cnt = participants.size();
                        infoText.setText(AppContext.getPluralString(R.plurals.meet_participants, cnt, cnt));
                    }
                    // Clearing both the counter and the children makes a repeat call replace the
                    // avatars rather than stack more, and it restarts the margins from zero.
                    avatarCount = 0;
                    flowAvatarLayout.removeAllViews();
                    List<Actor> staffs = participants;
                    if (staffs != null) {
                        int size = staffs.size();
                        // More than three participants shows the overflow count. For example, 5
                        // participants draws 3 avatars and passes 2 to plus_x; 3 or fewer clears
                        // the overflow text.
                        if (size > 3) {
                            avatarCountText.setText(AppContext.getFormattedString(R.string.plus_x, size - 3));
                            size = 3;
                        } else {
                            avatarCountText.setText("");
                        }
                        if (!participants.isEmpty()) {
                            for (int i = 0; i < size; i++) {
                                if (i >= participants.size()) {
                                    break;
                                }
                                addAvatar(createAvatarCard(participants.get(i)));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills the calendar badge from the created time. %td gives the two-digit day of the month,
     * such as "05", and %tb gives the abbreviated month name in the default locale. The badge
     * background is then tinted with the app's accent colour filter.
     */
    private void setCreatedTime(UserBinder binder) {
        Log.i(TAG, "setCreatedTime");

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(PermissionUtil.getCreatedTime(binder));
        dateText.setText(String.format("%td", c));
        monthText.setText(String.format("%tb", c));
        dateLayout.getBackground().setColorFilter(AppSettings.getInstance().getAccentColorFilter());
    }

    /**
     * A null or empty agenda clears the text and hides the whole agenda block. Both updates depend
     * only on meetDescription being present.
     */
    private void setMeetAgenda(UserBinder binder) {
        Log.i(TAG, "setMeetAgenda");

        String agenda = binder.getAgenda();
        if (meetDescription != null) {
            meetDescription.setText(TextUtils.isEmpty(agenda) ? "" : agenda);
            agendaInfoLayout.setVisibility(TextUtils.isEmpty(agenda) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the link row according to the org's meet-link setting, or always when there is no
     * OrgManager. isHost is true only when a live meet is in progress and its session key matches
     * this binder's. In that case the live meet URL, URL-decoded, is shown and stored as the share
     * button's tag; otherwise the binder's own URL is shown and the tag is empty.
     */
    private void setMeetLink(UserBinder binder) {
        Log.i(TAG, "setMeetLink");

        BelrazoCore.OrgManager liveMeet = BelrazoCore.getInstance().getOrgManager();
        if(liveMeet != null){
            urlLinkLayout.setVisibility(liveMeet.getOrg().isMeetLinkEnabled()?View.VISIBLE:View.GONE);
        }else{
            urlLinkLayout.setVisibility(View.VISIBLE);
        }

        UserBinder userBinder = LiveMeetManager.isMeetInProgress() ? LiveMeetManager.getInstance().getMeetBinder() : null;
        boolean isHost = false;
        if (userBinder != null) {
            isHost = StringUtils.isEqual(userBinder.getMeetSessionKey(), binder.getMeetSessionKey());
        }

        if (urlLinkText != null) {
            if (isHost) {
                // Any decoding failure is caught and printed, so the text view keeps whatever it
                // showed before.
                try {
                    urlLinkText.setText(URLDecoder.decode(LiveMeetManager.getInstance().getMeetUrl(), "UTf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                urlLinkText.setText(binder.getMeetUrl());
            }
        }
        if (shareLinkButton != null) {
            if (isHost) {
                // onShareLink receives this button, so the tag is how the listener can read the
                // URL; it is empty whenever this is not the in-progress meet.
                shareLinkButton.setTag(LiveMeetManager.getInstance().getMeetUrl());
            } else {
                shareLinkButton.setTag("");
            }
            // The listener is attached again on every bind; this is the only place the share
            // button is wired.
            shareLinkButton.setOnClickListener(this);
        }
    }

    private void setMeetName(UserBinder binder) {
        Log.i(TAG, "setMeetName");
        if (meetTitle != null) {
            meetTitle.setText(binder.getName());
        }
    }

    /**
     * The text is updated only for a non-empty password, and the row is shown only when the binder
     * is password protected and the password is non-empty. Any older text therefore stays hidden
     * whenever there is no current password.
     */
    private void setMeetPassword(UserBinder binder) {
        String password = binder.getPassword();
        if (passwordText != null && !TextUtils.isEmpty(password)) {
            passwordText.setText(AppContext.getFormattedString(R.string.Meeting_Password_x, password));
        }
        if (passwordLayout != null) {
            passwordLayout.setVisibility(binder.isPasswordProtected() && !TextUtils.isEmpty(password) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the start date, then a "start - end" time range built from the same time-format flags
     * for both ends. Recurrence comes from parsing the binder's rrule through the AppData
     * provider. When AppData or the parsed RepeatEntity is null, the repeat row keeps whatever
     * visibility it had before.
     */
    private void setMeetTimes(UserBinder binder) {
        Log.i(TAG, "setMeetTimes");

        long start = PermissionUtil.getStartTime(binder);
        long end = PermissionUtil.getEndTime(binder);
        if (meetDate != null) {
            meetDate.setText(DateUtil.formatDate(start));
        }
        if (meetTime != null) {
            String startAt = DateUtils.formatDateTime(mContext, start, DateUtils.FORMAT_SHOW_TIME | UiUtils.getDateFlags(mContext));
            String endAt = DateUtils.formatDateTime(mContext, end, DateUtils.FORMAT_SHOW_TIME | UiUtils.getDateFlags(mContext));
            meetTime.setText(AppContext.getFormattedString(R.string.x_dash_x, startAt, endAt));
        }

        AppData appData = AppContext.getInstance().getAppData();
        if (appData != null) {
            RepeatEntity repeat = appData.getProvider().getRepeatEntity(binder.getRrule());
            if (repeat != null) {
                if (meetRepeatText != null) {
                    // A frequency type of 0 hides the repeat row. Any other value shows the repeat
                    // description plus an end line.
                    if (repeat.getFreqType() != 0) {
                        String endText;
                        String repeatText = PermissionUtil.getRepeatText(repeat);
                        // End type 4 shows the Never string; any other end type formats the end
                        // date with abbreviated month and year.
                        if (repeat.getEndType() != 4) {
                            endText = DateUtils.formatDateTime(mContext, repeat.getEndDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
                        } else {
                            endText = mContext.getString(R.string.Never);
                        }
                        // The end description goes on a second line under the repeat description.
                        repeatText += " \n" + mContext.getString(R.string.Flow_Msg_End_Repeat, endText);
                        meetRepeatText.setText(repeatText);
                        repeatLayout.setVisibility(View.VISIBLE);
                    } else {
                        repeatLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Opens a modal drop-down anchored to the invitation text, offering the two adapter items.
     * Their ids 10 and 20 map to onAccept and onDecline, and any click also dismisses the popup.
     * While shown, a modal ListPopupWindow receives all touch and key input.
     */
    private void showInvitationMenu(View anchor) {
        final ListPopupWindow popup = new ListPopupWindow(mContext);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id == 10) {
                    if (actionListener != null) {
                        actionListener.onAccept();
                    }
                } else if (id == 20) {
                    if (actionListener != null) {
                        actionListener.onDecline();
                    }
                }
                popup.dismiss();
            }
        });
        popup.setAnchorView(anchor);
        InvitationOptionAdapter adapter = new InvitationOptionAdapter(mContext);
        popup.setAdapter(adapter);

        // ListPopupWindow does not size itself to its rows, so the width is taken from the widest
        // measured option. The offsets then place the popup 8 dp right of and 8 dp above the
        // anchor.
        popup.setContentWidth(adapter.measureMaxWidth());
        popup.setHorizontalOffset(FragmentLauncher.dp2px(mContext, 8));
        popup.setVerticalOffset(FragmentLauncher.dp2px(mContext, -8));
        popup.setModal(true);
        popup.show();
    }

    /**
     * Holds the two option ids as Integer items. getItemId returns the item itself, which is why
     * the click listener's id arrives as 10 or 20.
     */
    private class InvitationOptionAdapter extends ArrayAdapter<Integer> {

        InvitationOptionAdapter(@NonNull Context context) {
            super(context, R.layout.menu_item_editable_by, android.R.id.text1, new Integer[]{
                    10,
                    20
                    });

        }

        // Width of the widest item, used to size the popup
        int measureMaxWidth() {
            // A throwaway parent used only so that getView can inflate rows with parent-aware
            // parameters; it is never attached to the window.
            ViewGroup parent = new FrameLayout(getContext());
            View v = null;
            int mLastItemViewType = 0;
            int mMaxWidth = 0;

            // UNSPECIFIED in both directions lets each row report its natural size instead of a
            // constrained one.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            for (int i = 0; i < getCount(); i++) {
                // The measured row view is recycled as convertView only while the view type stays
                // the same. ArrayAdapter reports a single type, so one view is reused for both
                // options.
                final int positionType = super.getItemViewType(i);
                if (positionType != mLastItemViewType) {
                    mLastItemViewType = positionType;
                    v = null;
                }
                v = getView(i, v, parent);
                v.measure(widthMeasureSpec, heightMeasureSpec);
                final int itemWidth = v.getMeasuredWidth();

                if (itemWidth > mMaxWidth) {
                    mMaxWidth = itemWidth;
                }
            }
            return mMaxWidth;
        }

        @Override
        public long getItemId(int position) {
            // The Integer item is unboxed and widened, so the ids are 10 and 20.
            return getItem(position);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The layout's own text is replaced by the string resource for the option, and the
            // icon1 view acts as the check mark.
            long id = getItemId(position);

            View v = super.getView(position, convertView, parent);
            TextView tv = v.findViewById(android.R.id.text1);
            ImageView iv = v.findViewById(android.R.id.icon1);

            // The check icon marks whichever option matches the current RSVP status (20 accepted,
            // 30 declined, as MeetInteractor sends them). Neither shows for any other status.
            if (id == 10) {
                tv.setText(R.string.Accept_Invitation);
                if (mData.getRsvpStatus() == 20) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
            } else if (id == 20) {
                tv.setText(R.string.Decline_Invitation);
                if (mData.getRsvpStatus() == 30) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
            return v;
        }
    }

    /**
     * A null binder leaves every view as it was. updateReminder must run before
     * updateInvitationStatus, because it re-enables the reminder row and updateInvitationStatus
     * may then disable it for a declined invitation; reversed, a declined meet would keep an
     * enabled row.
     */
    void bindMeet(UserBinder binder) {
        if (binder == null) {
            return;
        }

        setMeetName(binder);
        setCreatedTime(binder);
        setMeetAgenda(binder);
        setMeetTimes(binder);
        setMeetLink(binder);
        setMeetPassword(binder);
        updateButtons(binder);
        updateReminder(binder);
        updateInvitationStatus(binder);
    }

    private void refreshButtons() {
        updateButtons(mData);
    }

    /**
     * updateButtons reads mEditable, so the buttons are recomputed whenever editability changes.
     */
    @Override
    public void setEditable(boolean b) {
        super.setEditable(b);

        refreshButtons();
    }

    /**
     * Picks action2 by priority: Restart, then Join or Rejoin, then Start, then Accept, which also
     * turns action1 into Decline. When Decline is not shown, action1 becomes Edit if allowed.
     * Otherwise a host with an action2 shown gets action1 disabled but keeps its previous
     * visibility, text and tag, and anyone else has it hidden. When not editable, all three
     * buttons are hidden.
     */
    public void updateButtons(final UserBinder binder) {
        if (action1Button == null || action2Button == null || deleteButton == null) {
            return;
        }
        if (binder == null) {
            return;
        }

        // Both buttons are re-enabled first because the host branch below disables action1, and
        // the same views are rebound for later meets.
        action1Button.setEnabled(true);
        action2Button.setEnabled(true);
        boolean visible = true;

        List<Actor> participants = binder.getBinderInfo().getAllMembers();
        boolean isParticipant = false;
        if (participants != null && !participants.isEmpty()) {
            for (Actor participant : participants) {
                if (participant.isMyself()) {
                    isParticipant = true;
                    break;
                }
            }
        }
        if (mEditable) {
            // Restart needs setRestart(true) and a scheduled end still ahead of the device clock.
            // For example, with an end at 10:00, a check at 9:30 shows Restart, while one at 10:05
            // falls through to the Join/Start/Accept chain.
            if (canRestart && mData.getScheduledEndTime() > System.currentTimeMillis()) {
                action2Button.setVisibility(View.VISIBLE);
                action2Button.setText(R.string.Restart);
                action2Button.setTag(BUTTON_TAG_START_AGAIN);
                action1Button.setVisibility(View.GONE);
            } else {
                boolean declineShown = false;
                boolean actionPerformed = false;
                if (PermissionUtil.canJoin(binder, false, true)) {
                    action2Button.setVisibility(View.VISIBLE);
                    action2Button.setText(R.string.Join);
                    action2Button.setTag(BUTTON_TAG_JOIN);

                    // Only the label changes for the meet that is already live here; the tag stays
                    // JOIN, so onClick still calls onJoin.
                    if (LiveMeetManager.isCurrentMeet(binder.getMeetSessionKey())) {
                        action2Button.setText(R.string.Rejoin);
                    } else {
                        action2Button.setText(R.string.Join);
                    }

                    actionPerformed = true;
                } else if (PermissionUtil.canStart(binder)) {
                    action2Button.setVisibility(View.VISIBLE);
                    action2Button.setText(R.string.Start);
                    action2Button.setTag(BUTTON_TAG_START);

                    actionPerformed = true;
                } else if (PermissionUtil.canAccept(binder)) {
                    action2Button.setVisibility(View.VISIBLE);
                    action2Button.setText(R.string.Accept);
                    action2Button.setTag(BUTTON_TAG_ACCEPT);

                    action1Button.setVisibility(View.VISIBLE);
                    action1Button.setText(R.string.Decline);
                    action1Button.setTag(BUTTON_TAG_DECLINE);

                    declineShown = true;
                    actionPerformed = true;
                } else {
                    action2Button.setVisibility(View.GONE);
                }

                if (!declineShown) {
                    if (PermissionUtil.canEdit(binder)) {
                        action1Button.setVisibility(View.VISIBLE);
                        action1Button.setText(R.string.Edit);
                        action1Button.setTag(BUTTON_TAG_EDIT);
                        visible = false;
                    } else if (binder.isHost() && actionPerformed) {
                        action1Button.setEnabled(false);
                    } else {
                        action1Button.setVisibility(View.GONE);
                    }
                }
            }

            // Delete also needs PermissionUtil.canDelete, and it is hidden whenever the Edit
            // button was shown, since that branch sets visible to false.
            deleteButton.setVisibility((visible && PermissionUtil.canDelete(mData)) ? View.VISIBLE : View.GONE);
        } else {
            action1Button.setVisibility(View.GONE);
            action2Button.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the flag; the buttons reflect it after the next bindMeet or setEditable call.
     */
    public void setRestart(boolean b) {
        canRestart = b;
    }

    /**
     * A null creator clears the line. Otherwise the creator's display name is placed into the
     * by_whom string.
     */
    public void setCreatorName(Actor creator) {
        Log.i(TAG, "setCreatorName");
        if (creator == null) {
            if (actorName != null) {
                actorName.setText("");
            }
            return;
        }
        if (actorName != null) {
            String name = DisplayNames.getDisplayName(creator);
            actorName.setText(AppContext.getFormattedString(R.string.by_whom, name));
        }
    }

    /**
     * Shows the invitation label only to a logged-in member who is not the host, for a meet that
     * has not ended. Membership is decided by matching the current user's id against the members
     * of the bound mData. Accepted and declined each show their own label, a declined invitation
     * also disables the reminder row, and any other status hides the label.
     */
    public void updateInvitationStatus(UserBinder binder) {
        boolean isMeetParticipant = false;
        if (SdkSession.isLoggedIn() && mData != null) {
            List<Actor> participants = ((UserBinder)mData).getBinderInfo().getMembers();
            for (Actor p : participants) {
                if (p.getUserId().equals(SessionManager.getInstance().getCurrentUser().getUserId())) {
                    isMeetParticipant = true;
                    break;
                }
            }
        }
        if (PermissionUtil.isEnded(binder) || binder.isHost() || !isMeetParticipant) {
            if (invitationText != null) {
                invitationText.setVisibility(View.GONE);
            }
            return;
        }

        int status = binder.getEffectiveRsvpStatus(true);
        // Status 0 with no invitation flags is shown as accepted, the same as status 20.
        if (status == 20 || (status == 0 && binder.getInvitationFlags() == 0)) {
            if (invitationText != null) {
                invitationText.setText(R.string.Invitation_Accepted);
                invitationText.setVisibility(View.VISIBLE);
            }
        } else if (status == 30) {
            if (invitationText != null ) {
                invitationText.setText(R.string.Invitation_Declined);
                invitationText.setVisibility(View.VISIBLE);
            }
            if (remindLayout != null) {
                remindLayout.setEnabled(false);
            }
        } else {
            if (invitationText != null) {
                invitationText.setVisibility(View.GONE);
            }
        }
   }

    /**
     * Rebuilds the recordings section in one of three ways. A non-empty list gets one row per
     * file. An empty list with empty set, when recording is not disabled, gets a single
     * placeholder row without play or more buttons. In every other case the section is hidden but
     * its old rows are not removed.
     */
    public void setRecords(@NonNull List<FieldEntity> files, boolean empty) {
        if (recordLayout == null || mData == null) return;

        if (!files.isEmpty()) {
            recordsContainer.removeAllViews();
            recordLayout.setVisibility(View.VISIBLE);

            for (FieldEntity record : files) {
                // Inflating with a null root means the item layout's own root layout_* attributes
                // are not applied; the container supplies default parameters in addView.
                View item = LayoutInflater.from(mContext).inflate(R.layout.layout_meet_record_item, null);
                TextView tvInfo = item.findViewById(R.id.tv_record_info);
                ImageView ivPlay = item.findViewById(R.id.iv_play);
                ivPlay.getBackground().setColorFilter(AppSettings.getInstance().getAccentColorFilter());
                ImageView ivMore = item.findViewById(R.id.iv_record_more);
                OrgEntity org = BelrazoCore.getInstance().getOrgManager() != null ? BelrazoCore.getInstance().getOrgManager().getOrg() : null;
                // The more button appears only when an OrgManager exists and its org allows
                // sharing meet recordings.
                ivMore.setVisibility(org != null && org.isMeetRecordingSharingEnabled() ? View.VISIBLE : View.GONE);
                tvInfo.setText(record.getName());
                tvInfo.setTextColor(AppSettings.getInstance().getAccentColor());
                // The record rides on the play view's tag, and the listener reads it back from the
                // clicked view. The more listener instead captures the loop variable, which is
                // effectively final in an enhanced for.
                ivPlay.setTag(record);
                ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onRecordPlay(v, (FieldEntity) v.getTag());
                        }
                    }
                });

                ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onRecordMore(v, record.getId());
                        }

                        // After the callback, the item view's long click is also fired, so any
                        // long-click handling on the row runs as well.
                        itemView.performLongClick();
                    }
                });

                // View.setForceDarkAllowed exists from API 29; disabling it in dark mode keeps the
                // system's force-dark pass from recolouring the accent-coloured name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (UiUtils.isDarkMode(AppContext.getAppContext())) {
                        tvInfo.setForceDarkAllowed(false);
                    }
                }

                recordsContainer.addView(item);
            }
        } else if (empty && !PermissionUtil.isRecordingDisabled(mData)) {
            recordsContainer.removeAllViews();
            View item = LayoutInflater.from(mContext).inflate(R.layout.layout_meet_record_item, null);
            ImageView ivPlay = item.findViewById(R.id.iv_play);
            ImageView ivMore = item.findViewById(R.id.iv_record_more);
            ivPlay.setVisibility(View.GONE);
            ivMore.setVisibility(View.GONE);
            recordsContainer.addView(item);

            recordLayout.setVisibility(View.VISIBLE);
        } else {
            recordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the base binding for the row first, then refreshes every meet section from mData.
     */
    @Override
    public void bindData(int row) {
        super.bindData(row);
        bindMeet(mData);
    }

    /**
     * Child clicks need no handling here; this holder's own views route through onClick.
     */
    @Override
    public void onChildClick(View itemView, int id) {
    }

    /**
     * Anonymous users never see the reminder row. For others, the row is re-enabled and shown only
     * while the meet has neither ended nor is in progress. The label still updates even when the
     * row is hidden. An interval of -1 or a declined RSVP (30) reads "No reminder", 0 means at the
     * start time, and any other value is formatted as a duration before the start.
     */
    public void updateReminder(UserBinder binder) {
        if (SessionManager.getInstance().getCurrentUser().isAnonymous()) {
            if (remindLayout != null) {
                remindLayout.setVisibility(View.GONE);
            }
            return;
        } else {
            if (remindLayout != null) {
                remindLayout.setEnabled(true);
                remindLayout.setVisibility((PermissionUtil.isEnded(binder) || PermissionUtil.isInProgress(binder)) ? View.GONE : View.VISIBLE);
            }
        }

        if (remindText == null) {
            return;
        }

        long minBefore = binder.getReminderInterval();
        if (minBefore == -1 || binder.getRsvpStatus() == 30) {
            remindText.setText(mContext.getResources().getString(R.string.No_reminder));
        } else if (minBefore == 0) {
            remindText.setText(mContext.getResources().getString(R.string.Remind_me_at_start_time));
        } else {
            String time = TimeFormatter.formatDuration(mContext.getResources(), minBefore);
            remindText.setText(mContext.getResources().getString(R.string.Remind_me_x_before, time));
        }
    }

    /**
     * A null or empty list changes nothing. Otherwise the participants row is made clickable,
     * calling onParticipantsClick, and the avatars are redrawn.
     */
    protected void setParticipants(List<Actor> participantList) {
        if (participantList != null && !participantList.isEmpty()) {

            if (participantsLayout != null) {
                participantsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onParticipantsClick();
                        }
                    }
                });
            }

            showParticipantAvatars(participantList);
        }
    }

    /**
     * Routes clicks by view id. The two action buttons then branch on the tag stored by
     * updateButtons, and a tag with no matching case does nothing. Ids not handled here are passed
     * to the base class.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_action_2) {
            int tag = (Integer) view.getTag();
            if (tag == MeetDetailViewHolder.BUTTON_TAG_JOIN) {
                if (actionListener != null) {
                    actionListener.onJoin();
                }
            } else if (tag == MeetDetailViewHolder.BUTTON_TAG_START) {
                if (actionListener != null) {
                    actionListener.onStartMeet(false);
                }
            } else if (tag == MeetDetailViewHolder.BUTTON_TAG_ACCEPT) {
                if (actionListener != null) {
                    actionListener.onAccept();
                }
            } else if (tag == MeetDetailViewHolder.BUTTON_TAG_START_AGAIN) {
                if (actionListener != null) {
                    actionListener.onStartMeet(true);
                }
            }
        } else if (id == R.id.btn_action_1) {
            int tag = (Integer) view.getTag();
            if (tag == MeetDetailViewHolder.BUTTON_TAG_EDIT) {
                if (actionListener != null) {
                    actionListener.onEdit();
                }
            } else if (tag ==  MeetDetailViewHolder.BUTTON_TAG_DECLINE) {
                if (actionListener != null) {
                    actionListener.onDecline();
                }
            }
        } else if (id == R.id.btn_delete_meet) {
            if (actionListener != null) {
                actionListener.onDelete();
            }

        } else if (id == R.id.iv_share_link) {
            if (actionListener != null) {
                actionListener.onShareLink(view);
            }
        } else if (id == R.id.layout_remind_me) {
            if (actionListener != null) {
                actionListener.onRemindMe();
            }
        } else if (id == R.id.tv_invitation) {
            showInvitationMenu(view);
        } else {
            super.onClick(view);
        }
    }

    /** Shows one more participant, such as one just added to the meet, among the avatars. */
    public void addMember(Actor actor) {
        // The members are copied into a new list, so adding the actor does not change the binder's
        // own list. contains relies on Actor equality, so an actor already listed is not added
        // twice, and setParticipants redraws the count and avatars from the merged list.
        if (!(mData instanceof UserBinder)) {
            return;
        }
        List<Actor> participants = new java.util.ArrayList<>(((UserBinder) mData).getBinderInfo().getAllMembers());
        if (!participants.contains(actor)) {
            participants.add(actor);
        }
        setParticipants(participants);
    }
}

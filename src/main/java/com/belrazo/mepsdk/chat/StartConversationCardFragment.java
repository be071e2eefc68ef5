/*
 * A card that shows a user who was added to the current org's team, with a button to start a
 * conversation with them. The UserRelation is read from the "UserRelationVO" argument in onCreate
 * and handed to a newly created presenter. The fields are filled and the presenter is attached in
 * onViewCreated. The presenter calls back either onBinderReady, which broadcasts an
 * OpenBinderEvent on EventBus for another component to open the chat, or showError.
 */
package com.belrazo.mepsdk.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.common.event.OpenBinderEvent;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.UserRelationVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.CoverViewUtil;
import com.belrazo.mepsdk.widget.MXCoverView;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class StartConversationCardFragment extends BaseMvpFragment<StartConversationCardPresenter>
        implements StartConversationCardView, View.OnClickListener {
    private MXCoverView avatarView;
    private TextView nameView;
    private TextView contentView;
    private TextView titleView;
    private StartConversationCardPresenter presenter;
    private UserRelation userRelation;

    @Override
    public void onBinderReady(UserBinder binder) {
        // The fragment does not open the conversation itself. It posts the binder for whichever
        // EventBus subscriber handles OpenBinderEvent.
        EventBus.getDefault().post(new OpenBinderEvent(binder));
    }

    @Override
    public void showError() {
        // The OK button only dismisses the dialog. The user retries by pressing the start button
        // again.
        MXAlertDialog.showAlertDialog(getHostActivity(),
                getString(R.string.Something_went_wrong),
                getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue),
                R.string.OK,
                new MXAlertDialog.Listener() {
                    @Override
                    public void onPositiveClick() {
                    }

                });
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_start_conversation) {
            if(presenter != null) {
                // This passes the fragment's own relation. It may be null if the argument was
                // missing.
                presenter.startConversation(userRelation);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be non-null here. Without the "UserRelationVO" key the relation stays
        // null, and the presenter is still initialised.
        if(getArguments().containsKey("UserRelationVO")) {
            UserRelationVO param = Parcels.unwrap(getArguments().getParcelable("UserRelationVO"));
            userRelation = param.toUserRelation();
        }
        // The presenter is created before the view exists. It is attached only at the end of
        // onViewCreated, so callbacks that arrive earlier find no view and are dropped.
        presenter = new StartConversationCardPresenter();
        presenter.init(userRelation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_start_conversation_card, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (MXCoverView)view.findViewById(R.id.profile_detail_avatar);
        nameView = (TextView) view.findViewById(R.id.profile_detail_name);
        titleView = (TextView)view.findViewById(R.id.profile_detail_title);
        contentView = (TextView)view.findViewById(R.id.profile_detail_content);
        view.findViewById(R.id.btn_start_conversation).setOnClickListener(this);
        CoverViewUtil.setMemberCover(avatarView, userRelation, false);
        String name = DisplayNames.getName(userRelation);
        nameView.setText(name);
        String currentName = BelrazoCore.getInstance().getOrgManager().getCurrentOrg().getName();
        // The message combines the contact's display name with the current org's name.
        contentView.setText(getString(R.string.x_has_been_added_to_your_team_at_y, name, currentName));
        String jobTitle = userRelation != null ? userRelation.getTitle() : null;
        titleView.setText(jobTitle);
        // The title row is hidden when the relation has no job title or there is no relation, so
        // no empty line is left on the card.
        if(!TextUtils.isEmpty(jobTitle)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        presenter.attachView(this);
    }
}

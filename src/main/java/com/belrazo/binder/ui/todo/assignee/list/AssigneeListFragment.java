package com.belrazo.binder.ui.todo.assignee.list;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.TeamAssignee;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.todo.EditTodoControlsFragment;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

public class AssigneeListFragment extends BaseAssigneeListFragment {
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position 0 is the "No one" header, for which the adapter returns null; instanceof is
        // false for null, so that row reaches the last branch.
        Assignee assignee = (Assignee) l.getAdapter().getItem(position);
        if (assignee instanceof Actor) {
            int completableType = this.completableType;
            if (this.todo2 != null) {
                completableType = this.todo2.getCompletableType();
            }

            // only internal users can be selected if the choose only internal field is selected.
            if (completableType == 10 && assignee.isExternalUser()) {
                if (todo2 == null) {
                    showInternalOnlyDialog();
                } else if (SessionManager.getInstance().getCurrentUser().isInternalUser()) {
                    showEditControlsDialog();
                } else if (SessionManager.getInstance().getCurrentUser().isExternalUser()) {
                    showLockedFieldDialog();
                }
                return;
            }
            // Viewers and disabled members are listed, but tapping them does nothing and the
            // screen stays open.
            if (!isViewerMember((Actor) assignee) && !isDisabledMember((Actor) assignee)) {
                Intent data = new Intent();
                BinderMemberVO actor = new BinderMemberVO();
                actor.copyFrom((Actor) assignee);
                // The caller reads the pick from the "vo" extra: a BinderMemberVO here, a
                // TeamMemberVO for team members, or no data for "No one".
                data.putExtra("vo", Parcels.wrap(actor));
                FragmentLauncher.finishWithResult(getHostActivity(), Activity.RESULT_OK, data);
            }
        } else if (assignee instanceof TeamAssignee) {
            Intent data = new Intent();
            TeamMemberVO teamMember = new TeamMemberVO();
            teamMember.copyFrom((TeamAssignee) assignee);
            data.putExtra("vo", Parcels.wrap(teamMember));
            FragmentLauncher.finishWithResult(getHostActivity(), Activity.RESULT_OK, data);
        } else if (assignee == null) {
            // select none
            FragmentLauncher.finishWithResult(getHostActivity(), Activity.RESULT_OK, null);
        }
    }

    /**
     * Notice with a single Dismiss button and no follow-up action.
     */
    private void showInternalOnlyDialog() {
        AlertDialogBuilder alb = new AlertDialogBuilder(getContext());
        alb.setTitle(R.string.Unable_to_assign).setMessage(R.string.This_todo_can_only_be_completed_by_internal_users).setPositiveButton(R.string.Dismiss, null);
        alb.show();
    }

    private void showEditControlsDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(R.string.Unable_to_assign)
                .setMessage(R.string.This_todo_can_only_be_completed_by_internal_users)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Editing_Controls, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle arg = new Bundle();
                        BinderTodoVO se = new BinderTodoVO();
                        se.copyFrom(todo2);
                        arg.putParcelable("BinderTodoVO", Parcels.wrap(se));
                        // Request code 1 is the only code that onActivityResult reacts to.
                        FragmentLauncher.launchForResult(getHostActivity(), AssigneeListFragment.this, 1, ContainerIds.getActivityClass(8), EditTodoControlsFragment.class.getName(), arg);

                    }
                });
        builder.show();
    }

    private void showLockedFieldDialog() {
        AlertDialogBuilder alb = new AlertDialogBuilder(getContext());
        alb.setTitle(R.string.Unable_to_assign).setMessage(R.string.This_field_was_locked_by_internal_users_so_that_only_they_can_be_assignees).setPositiveButton(R.string.Dismiss, null);
        alb.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the editing controls shows the saved notice; the assignee
        // list itself stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // The snackbar anchors to the activity's content root; if it is absent, no notice is
            // shown.
            View view = getHostActivity().findViewById(android.R.id.content);
            if (view == null) {
                return;
            }

            SnackbarUtil.show(view, R.string.Saved_successfully, -1);
        }
    }

    @Override
    public void onClick(View v) {
        // The right text button is the Close set in the base class's action bar configuration.
        if (v.getId() == R.id.btn_right_text) {
            FragmentLauncher.finishWithResult(getHostActivity(), Activity.RESULT_CANCELED, null);
        }
    }
}

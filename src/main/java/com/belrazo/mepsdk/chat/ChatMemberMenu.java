/*
 * Adds 'Make Owner' (item id 1) and 'Remove' (item id 2) to a member's popup menu, or adds
 * nothing. Each item is gated by several things: the binder's kind and whether the current user
 * owns it, the actor's state and role, the session user's admin rights and managed teams, and
 * feature and org settings.
 */
package com.belrazo.mepsdk.chat;

import android.support.v7.widget.PopupMenu;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;

/**
 * Menu helper for member actions in chat conversations.
 */
final class ChatMemberMenu {

    /**
     * Populate menu items based on permissions and binder state.
     */
    static void populateMemberMenu(PopupMenu menu,
                                   Actor actor,
                                   UserBinder binder,
                                   BinderInfo binderInfo,
                                   boolean allowRemoval,
                                   boolean readOnlyMode) {
        if (PermissionUtil.isRestricted(binderInfo) || readOnlyMode || binder.isInactive() || binder.isConversation()
                || actor.isDeleted()) {
            return;
        }
        // Owners and the current user get no actions, unless the entry is a team
        if ((actor.isOwner() || actor.isMyself()) && !actor.isTeam()) {
            return;
        }

        // Only the binder owner can promote. The target must be an active, internal, non-team
        // member, the binder must not be a relation, isAcd, isSr or subscription binder, and the
        // feature must be enabled.
        boolean canMakeOwner = !binder.isRelation()
                && !binder.isAcd()
                && !binder.isSr()
                && !binder.isSubscription()
                && binder.isOwner()
                && actor.isInternal()
                && !actor.isDeactivated()
                && FeatureConfig.isMakeOwnerEnabled()
                && !actor.isTeam();
        if (canMakeOwner) {
            menu.getMenu().add(0, 1, 0, R.string.Make_Owner);
        }

        boolean isOrgAdmin = SessionManager.getInstance().getCurrentUser().isOrgAdmin();
        boolean showRemove = isOrgAdmin || binder.isOwner() || allowRemoval;
        // The org switch overrides every grant above: with member removal off, no Remove item
        // appears, even for org admins.
        if (!BelrazoCore.getInstance().getOrgConfig().isMemberRemovalEnabled()) {
            showRemove = false;
        }
        // In a team-protected binder, a team the current user manages cannot be removed from here.
        if (binderInfo.getBinderObject().isTeamProtected() && actor.isTeam()) {
            if (SessionManager.getInstance().getCurrentUser().getManagedTeamIds().contains(actor.getTeamId())) {
                showRemove = false;
            }
        }
        if (showRemove) {
            if (binder.isInbox()) {
                if (!actor.isAgent() && !actor.isPending()) {
                    menu.getMenu().add(0, 2, 0, R.string.Remove);
                }
            } else if (binder.isRelation()) {
                if (binder.isOwner()) {
                    Assignee assignee = BelrazoCore.getInstance().getRelationManager().getAssignee(binder);
                    if (assignee == null || !actor.getUserId().equals(assignee.getUserId())) {
                        menu.getMenu().add(0, 2, 0, R.string.Remove);
                    }
                }
            } else {
                menu.getMenu().add(0, 2, 0, R.string.Remove);
            }
        }
    }
}

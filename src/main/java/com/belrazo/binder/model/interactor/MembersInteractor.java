package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The members of the signed-in user's binders.
 */
public interface MembersInteractor {

    /** Told of the binders whose members changed: some changed, were added or were removed. */
    interface MembersListener {
        void onBinderMembersChanged(List<UserBinder> binders);

        void onBinderMembersAdded(List<UserBinder> binders);

        void onBinderMembersRemoved(List<UserBinder> binders);
    }
}

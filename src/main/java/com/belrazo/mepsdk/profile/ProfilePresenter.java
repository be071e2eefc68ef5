/*
 * Presenter for the profile view, also telling whether assigned to-do mentions apply.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.common.base.Presenter;

public interface ProfilePresenter extends Presenter<ProfileView, Void> {

    boolean hasAssignedToDoMentions();

}

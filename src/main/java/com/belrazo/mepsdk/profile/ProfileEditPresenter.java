/*
 * Presenter for an ActionView and an Assignee that also takes edited first and last names.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.Assignee;

public interface ProfileEditPresenter extends Presenter<ActionView, Assignee> {

    void showEditedValues(String firstName, String lastName);
}

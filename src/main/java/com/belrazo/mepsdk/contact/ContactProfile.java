/*
 * Contact-package presenter that inherits all of the user profile presenter's behaviour unchanged.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.mepsdk.profile.UserProfileContract;

public class ContactProfile extends UserProfileContract.UserProfilePresenter {
}

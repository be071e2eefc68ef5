/*
 * Declares the view callback that receives the stored invitation message text.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.common.base.BaseView;

interface InvitationMessageView extends BaseView {
    void showMessage(String message);
}

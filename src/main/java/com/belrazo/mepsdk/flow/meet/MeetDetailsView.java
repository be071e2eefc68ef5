package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.DialIn;
import com.belrazo.binder.model.entity.FieldEntity;
import com.belrazo.binder.ui.flow.FlowView;

import java.util.List;

/**
 * The meet details screen as its presenter drives it.
 */
public interface MeetDetailsView extends FlowView {

    void addMember(Actor actor);

    void setMembers(List<Actor> members);

    void setRecordings(List<FieldEntity> recordings, boolean showRecordMoreBtn);

    /** The meet changed (an answer, a reminder): its header is drawn again. */
    void refreshFirstItem();

    void setRestartRequired(boolean isRestartRequired);

    void onForwardFailed(int errorCode, String message);

    void showCopying();

    void onCopySuccess();

    void showDeletedToast();

    /** The meet's link is ready: the invite text is built with the org's dial-in numbers. */
    void shareMeetInvite(List<DialIn> dialInList);

    void onPublicLinkNotReady();

    void onShowError(String message);
}

/*
 * Defines the user profile screen's view callbacks, a sort order for binders and the presenter
 * behind the screen. bindUser must run first: it builds the interactors, starts the relation
 * loader, resolves the related binder and registers session listeners. attachView then shows the
 * current user's settings, and loadBinders fetches the profile user's binders, sorts them with
 * PARTICIPANT_ORDER and hands them to the view. The meet, call and invitation actions read the
 * relation state that refreshUserRelation resolves. detachView drops the view, and cleanup
 * releases the listeners and interactors that bindUser set up.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.BinderInteractor2;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MembersInteractor;
import com.belrazo.binder.model.interactor.ParticipantInteractor;
import com.belrazo.binder.model.interactor.ParticipantInteractorImpl;
import com.belrazo.binder.model.interactor.RelationInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.impl.CallSessionRegistry;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.core.CoreSession;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.RelationManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.domain.CreatePrivateChatInteractor;
import com.belrazo.mepsdk.impl.MEPClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public interface UserProfileContract {

    interface UserProfileView extends BaseView {

        void showMembers(List<UserBinder> member);

        void showUser(Assignee member);

        void onMeetStarting();

        void onMeetStarted(Assignee user);

        void onMeetStateChanged();

        void showMeetError();

        void onRelationDeleted2();
    }

    /**
     * Sorts binders into three groups: conversations and relations with social type 0 first, then
     * relations with any other social type, then everything else; within a group the newest last
     * feed comes first. Example: a conversation l against a social relation r falls through to the
     * fourth branch and returns -1, so the conversation sorts ahead.
     */
    Comparator<UserBinder> PARTICIPANT_ORDER = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder l, UserBinder r) {
            if (l.isRelation() && l.getSocialType() != 0
                    && r.isRelation() && r.getSocialType() != 0) {
                // Both sides are relations with a nonzero social type, so the latest feed comes
                // first. Example: l at 100 and r at 250 return 1, which puts r before l.
                return Long.compare(r.getLastFeedTimestamp(), l.getLastFeedTimestamp());
            } else if (l.isConversation() && ((r.isRelation() && r.getSocialType() == 0)
                    || r.isConversation())) {
                // A conversation against a conversation or a type-0 relation is in the same group,
                // so the newest comes first.
                return Long.compare(r.getLastFeedTimestamp(), l.getLastFeedTimestamp());
            } else if (l.isRelation() && l.getSocialType() == 0
                    && ((r.isRelation() && r.getSocialType() == 0)
                    || r.isConversation())) {
                // A type-0 relation against the same first group also sorts newest first.
                return Long.compare(r.getLastFeedTimestamp(), l.getLastFeedTimestamp());
            } else if ((l.isConversation())
                    || (l.isRelation() && l.getSocialType() == 0)) {
                // l is in the first group and r is not, so l comes first.
                return -1;
            } else if (l.isConversation() || l.isRelation() || r.isConversation() || r.isRelation()) {
                // l is not in the first group here, so an r from the first group always goes ahead
                // of it.
                if (r.isConversation() || (r.isRelation() && r.getSocialType() == 0)) {
                    return 1;
                }
                // Here l can only be a social relation, and r is then neither kind, so l comes
                // first.
                if (l.isConversation() || l.isRelation()) {
                    return -1;
                }
                // l is neither kind and r is a social relation, so r goes first.
                return 1;
            } else {
                // Neither side is a conversation or a relation, so the newest feed comes first.
                return Long.compare(r.getLastFeedTimestamp(), l.getLastFeedTimestamp());
            }
        }
    };

    /**
     * Holds the profile's state between bindUser and cleanup, and is passed to the relation loader
     * as its members listener.
     */
    abstract class UserProfilePresenter implements Presenter<UserProfileView, Assignee>,
            MembersInteractor.MembersListener {

        private Assignee user;
        private ParticipantInteractor participantInteractor;
        private BinderInteractor2 interactor;
        private UserProfileView view;
        private Member myProfile;
        private ProfileChangeListener listener;
        private RelationInteractor loader;
        /**
         * Set by refreshUserRelation and read by shouldShowMeetNow, startMeet and sendInvitation.
         */
        private UserRelation userRelation;
        private UserBinder relatedBinder;
        private RelationManager sessionManager;

        /**
         * Any core session change is reported to the view as a meet state change.
         */
        private class ProfileChangeListener implements CoreSession.SessionListener {
            @Override
            public void onSessionChanged() {
                if (view != null) {
                    view.onMeetStateChanged();
                }
            }
        }

        /**
         * Picks the related binder from who is internal. Example: an internal current user viewing
         * an external profile takes the first branch, looks up the relation by user id and, if one
         * exists, takes its binder and listens for its deletion. Two internal users use the direct
         * binder, and two external users change nothing.
         */
        private void refreshUserRelation() {
            Member member = interactor.getSettings();
            boolean isUserInternal = member.isInternal();
            boolean isObjectInternal = user.isInternal();

            if (isUserInternal != isObjectInternal) {
                userRelation = sessionManager.getRelation(user.getUserId());
                if (userRelation != null) {
                    relatedBinder = sessionManager.getRelatedBinder(userRelation);
                    sessionManager.addRelationListener(userRelation, relationListener);
                }
            } else if (isUserInternal) {
                relatedBinder = BelrazoCore.getInstance().getBoardManager().getDirectBinder(user.getUserId());
            }
        }

        private final RelationManager.RelationListener relationListener =
                new RelationManager.RelationListener() {
                    @Override
                    public void onRelationAdded(UserRelation relation) {
                    }

                    // Tells the view the relation is gone; this listener is registered in
                    // refreshUserRelation.
                    @Override
                    public void onRelationDeleted(UserRelation userRelation) {
                        Log.i("UserProfile", "onRelationDeleted(), userRelation: {}",
                                userRelation == null ? "" : userRelation.toString());
                        if (view != null) {
                            view.onRelationDeleted2();
                        }
                    }
                };

        /**
         * Registered only when the profile is the current user's own; page added, member added and
         * binder deleted all re-show the current user's settings.
         */
        private final BinderInteractor2.BinderCallback binderListener = new BinderInteractor2.BinderCallback() {

            @Override
            public void onPageAdded() {
                if (view != null) {
                    view.showUser(myProfile);
                }
            }

            @Override
            public void onMemberAdded() {
                if (view != null) {
                    view.showUser(myProfile);
                }
            }

            @Override
            public void onMemberRemoved() {
            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderDeleted() {
                if (view != null) {
                    view.showUser(myProfile);
                }
            }

            @Override
            public void onBinderLoaded() {
            }

            @Override
            public void onBinderChanged(BinderInfo binderInfo) {
            }

            @Override
            public void onPageRemoved() {
            }

            @Override
            public void onBinderClosed() {
            }
        };

        /**
         * Reloads once when the profile user is a member of any added binder; the return stops the
         * scan at the first match.
         */
        private void refreshIfInBinder(List<UserBinder> binders) {
            for (UserBinder binder : binders) {
                for (Actor actor : binder.getMembers()) {
                    if (actor.getUserId().equals(user.getUserId())) {
                        loadBinders();
                        return;
                    }
                }
            }
        }

        @Override
        public void onBinderMembersChanged(List<UserBinder> binderList) {
        }

        @Override
        public void onBinderMembersAdded(List<UserBinder> binderList) {
            if (!user.isMyself()) {
                refreshIfInBinder(binderList);
            }
        }

        @Override
        public void onBinderMembersRemoved(List<UserBinder> binderList) {
            // Removals reload whenever the profile is not the current user's own, without the
            // membership check that additions use.
            if (!user.isMyself()) {
                loadBinders();
            }
        }

        /**
         * Must run before attachView and loadBinders, which read what is set here. The binder
         * callback is added only for one's own profile, matching its removal in detachView and
         * cleanup.
         */
        public void bindUser(Assignee user) {
            this.user = user;
            participantInteractor = new ParticipantInteractorImpl();
            participantInteractor.init(SdkFactory.getClient(), this.user);
            interactor = SessionManager.getBinderInteractor();
            sessionManager = BelrazoCore.getInstance().getRelationManager();
            loader = new RelationInteractor();
            loader.setListener(this);
            loader.load(true, null);

            if (user.isMyself()) {
                interactor.addCallback(binderListener);
            }
            refreshUserRelation();

            myProfile = interactor.getSettings();
            listener = new ProfileChangeListener();
            BelrazoCore.getInstance().getCoreSession().addListener(listener);
        }

        /**
         * Hands the call action to the host app. A chat list listener is used when it is set and
         * the user is known, otherwise a user listener; returns false when neither is used.
         */
        public boolean onCallButtonClicked() {
            MEPClient.ChatListListener mepClientListener =
                    ((MEPClientDelegate) SdkSession.getClient()).getChatListListener();
            if (mepClientListener != null && user != null) {
                Log.i("UserProfile", "Click call button: notify callback");
                mepClientListener.onAction(null, new UserImpl(user));
                return true;
            } else{
                MEPClient.UserListener userListener =
                        ((MEPClientDelegate) SdkSession.getClient()).getUserListener();
                if (userListener != null) {
                    Log.i("UserProfile", "notifyCallButtonClicked: didTapMeetNow");
                    userListener.onAction(null, new UserImpl(user));
                    return true;
                }
            }
            return false;
        }

        /**
         * Meet needs both the current user and the profile user to be internal, and meet enabled
         * for the session.
         */
        private boolean canStartMeet() {
            Member userObj = SessionManager.getBinderInteractor().getSettings();
            return (userObj.isInternal() && user.isInternal())
                    && BelrazoCore.getInstance().getCoreSession().isMeetEnabled();
        }

        /**
         * An existing related binder shows Meet Now regardless of the session flag or
         * deactivation.
         */
        public boolean shouldShowMeetNow() {
            if (relatedBinder != null) {
                return true;
            }
            return BelrazoCore.getInstance().getCoreSession().isMeetEnabled()
                    && !user.isDeactivated();
        }

        public boolean canStartCall() {
            return BelrazoCore.getInstance().getCoreSession().isCallEnabled()
                    && !user.isDeactivated();
        }

        /**
         * Drops the view; the binder callback is removed here as well as in cleanup.
         */
        @Override
        public void detachView() {
            if (user.isMyself()) {
                interactor.removeCallback(binderListener);
            }
            view = null;
        }

        @Override
        public void cleanup() {
            if (participantInteractor != null) {
                participantInteractor.cleanup();
                participantInteractor = null;
            }

            if (user.isMyself()) {
                interactor.removeCallback(binderListener);
            }

            if (userRelation != null) {
                sessionManager.removeRelationListener(userRelation, relationListener);
            }

            if (loader != null) {
                loader.cleanup();
                loader = null;
            }

            BelrazoCore.getInstance().getCoreSession().removeListener(listener);
        }

        public void attachView(UserProfileView view) {
            this.view = view;
            this.view.showUser(myProfile);
        }

        /**
         * Throws before bindUser or after cleanup, when the participant interactor is null. On
         * success the list is sorted in place with PARTICIPANT_ORDER; on error the view gets null
         * instead of a list.
         */
        public void loadBinders() {
            if (participantInteractor == null) {
                throw new IllegalStateException("mInteractor must not be null");
            }

            participantInteractor.loadUserBinders(new Callback<List<UserBinder>>() {
                @Override
                public void onCompleted(List<UserBinder> binderList) {
                    Log.i("UserProfile", "onCompleted()");

                    Collections.sort(binderList, PARTICIPANT_ORDER);
                    if (view != null) {
                        view.showMembers(binderList);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w("UserProfile", "onError(), errorCode={}, message={}", errorCode, errorMsg);
                    if (view != null) {
                        view.showMembers(null);
                    }
                }
            });
        }

        public void startMeet() {
            if (user == null) {
                Log.w("UserProfile", "startMeet: mUserObject is null!");
                return;
            }
            if (view != null) {
                view.onMeetStarting();
            }
            // Resolves the relation again right before the call, so relatedBinder reflects the
            // current state.
            refreshUserRelation();

            CoreSession session = BelrazoCore.getInstance().getCoreSession();
            CallConfig.CallOptions params = new CallConfig.CallOptions();
            params.sessionKey = session.getSessionKey();
            params.userBinder = relatedBinder;
            // The call allows meet only when canStartMeet holds; relatedBinder may be null here.
            params.meetEnabled = canStartMeet();

            LiveMeetManager.getInstance().startAudioCall(null, new UserImpl(user), params,
                    new ApiCallback<CallSession>() {
                        @Override
                        public void onCompleted(CallSession session) {
                            // The new call session is registered as active before the view is told
                            // the meet started.
                            CallSessionRegistry.getInstance().setActiveSession(session);

                            if (view != null) {
                                view.onMeetStarted(user);
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            if (view != null) {
                                view.showMeetError();
                                view.hideProgress();
                            }
                        }
                    });
        }

        public void sendInvitation() {
            if (view != null) {
                view.showProgress();
            }
            CreatePrivateChatInteractor task = new CreatePrivateChatInteractor(new ApiCallback<String>() {
                @Override
                public void onCompleted(String chatId) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    SdkSession.openChat(chatId, 0, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });

            // Invites through the relation's user id when a relation was found, otherwise through
            // the profile user's id; a created chat is opened by its id.
            if (userRelation != null) {
                task.execute(userRelation.getUserId());
            } else {
                task.execute(user.getUserId());
            }
        }
    }
}

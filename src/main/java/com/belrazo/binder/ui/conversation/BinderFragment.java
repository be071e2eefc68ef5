package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.core.container.ContainerDelegate;
import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.core.integration.IntegrationController;
import com.belrazo.binder.core.integration.IntegrationFragment;
import com.belrazo.binder.core.link.LinkFragment;
import com.belrazo.binder.core.link.LinkHelper;
import com.belrazo.binder.core.location.LocationFragment;
import com.belrazo.binder.core.media.MediaResult;
import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.components.binders.select.SelectBinderFragment;
import com.belrazo.binder.hooks.Hooks;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppActions;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.app.AppPlugin;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.flow.detail.FlowFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.NotificationCenter;
import com.belrazo.binder.ui.scan.DocScanActivity;
import com.belrazo.binder.ui.todo.TodoFragment;
import com.belrazo.binder.ui.todo.add.AddTodoFragment;
import com.belrazo.binder.ui.todo.assignee.TodoDetailFragment;
import com.belrazo.binder.ui.todo.board.TodoListFragment;
import com.belrazo.binder.ui.util.ActivityResultHandler;
import com.belrazo.binder.ui.util.CameraCapture;
import com.belrazo.binder.ui.util.FilePicker;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GeoUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.MeetJoinHelper;
import com.belrazo.binder.ui.util.PickResultUtil;
import com.belrazo.binder.ui.util.TimeFormatUtil;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.VCardUtil;
import com.belrazo.binder.framework.mvp.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipLauncher;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;
import com.belrazo.util.ThreadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import icepick.Icepick;
import icepick.State;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

/**
 * Displays binder fragment
 */
public class BinderFragment extends BaseMvpFragment<BinderPresenter> implements BinderView,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, ActivityResultHandler.Listener,
        IntegrationController.Listener, BaseActivity.ActionListener,
        BinderFragmentListener, TodoController.TodoDetailActionListener {

    private static final String TAG = "BinderFragment";
    /**
     * Argument key read by getTargetView for the first tab on a fresh start when ARG_JUMP_TO_TAB
     * is absent; if it is missing too, the value is 0, the chat tab.
     */
    private static final String EXTRA_TARGET_VIEW = "@BELRAZO_BINDER_TARGET_VIEW@";

    /**
     * Key in toolbar extras and arguments naming where an action came from; the code compares it
     * with "CHAT" and "FILES", and FILES makes uploads, notes and whiteboards go to the
     * BinderFolderVO folder from the arguments.
     */
    private static final String REQUEST_FROM = "REQUEST_FROM";

    /**
     * Sent through LocalBroadcastManager by notifyBinderUpdated, so only receivers registered in
     * this app process get it; the intent carries no extras.
     */
    private static final String ACTION_BINDER_UPDATED = "com.belrazo.action.ACTION_BINDER_UPDATED";

    // tag of the dialog asking to jump to the target binder
    private static final String JUMP_TO_TARGET_BINDER = "jump_to_target_binder";

    // broadcast when the requested entity is not found in the binder
    private static final String ACTION_FEED_NOT_FOUND = "action_feed_not_found";

    /**
     * Optional argument giving the first tab on a fresh start; it wins over EXTRA_TARGET_VIEW and
     * is ignored when saved state exists.
     */
    private static final String ARG_JUMP_TO_TAB = "arg_jump_to_tab";

    private RadioGroup tabGroup;
    private RadioButton chatTabButton;
    private RadioButton filesTabButton;
    private RadioButton todoTabButton;

    /**
     * Created lazily by createTabFragment, or re-found by tag in onCreate after recreation; each
     * stays null until its tab has been shown once.
     */
    private ChatFragment chatFragment;
    private TodoFragment todoFragment;
    private FilesFragment filesFragment;
    private View contentView;

    /**
     * Set in onActivityCreated and possibly left null. With no config the tab bar stays visible
     * and adding files is allowed unless the binder itself disables it.
     */
    private ChatConfig chatConfig;
    private ChatControllerImpl chatController;

    /**
     * Read from the arguments in onCreate. Replaced in switchToNewBinder whenever a BinderEvent
     * arrives.
     */
    protected UserBinder binder;

    /**
     * Folder for page-based whiteboards made by whiteboardReceiver; set by the FILES whiteboard
     * action and by CREATE_WHITEBOARD events, null until then.
     */
    private Folder selectedFolder;

    private boolean todoEnabled;

    @State
    int mSelectedTab;

    private int tabIndex = 0;

    private MXAlertDialog.Callback alertDialogListener = null;

    /**
     * Saved and restored alongside mSelectedTab by the Icepick helper; the same direct-access rule
     * applies.
     */
    @State
    String mCurrentFragmentTag;

    /**
     * Child currently shown in the content container; switchTab hides it before showing the next
     * tab. onCreate recovers it from the container after recreation.
     */
    private Fragment currentFragment;

    private BinderTodo pendingTodo = null;

    /**
     * Starts true and is only ever assigned from getBoolean, so it is never null when unboxed in
     * onBinderLoaded.
     */
    private Boolean openTodoDetail = true;

    /**
     * Ids parked while binderReady is false; onReady replays each one. pendingFeedId is also
     * consumed when the chat tab is first built, and notifyFeedNotFound fills it with a sequence
     * number.
     */
    private String pendingFeedId = null;

    private String pendingFileId = null;

    /**
     * Each scrollTo call before readiness overwrites the previous id, so only the latest request
     * of each kind survives.
     */
    private String pendingTodoId = null;

    private String pendingSignatureId = null;
    /**
     * Set only by onReady and never reset here; before that, the scrollTo methods only record
     * their id.
     */
    private boolean binderReady = false;
    /**
     * Set by onBinderUpToDate; notifyFeedNotFound uses it to choose between showing the warning
     * now and retrying later.
     */
    private boolean binderUpToDate = false;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) { // retry until the todo list fragment is available
                if (todoFragment != null && null != todoFragment.getListFragment()) {
                    todoFragment.getListFragment().setTodoEditListener(BinderFragment.this);
                } else {
                    messageHandler.sendEmptyMessageDelayed(0, 500);
                }
            }
        }
    };

  /**
   * Delay-only task: doInBackground does nothing, so its effect comes from the 20-second delay set
   * in notifyFeedNotFound, after which onSuccess retries the pending feed. onStop cancels it, and
   * so does onBinderUpToDate when the warning flag is set.
   */
  private final ThreadHelper.Task<Object> scrollToFeedTask = new ThreadHelper.Task<Object>() {
    @Override
    public void onFail(Throwable error) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSuccess(Object result) {
      if (pendingFeedId != null) {
        scrollToFeed(pendingFeedId);
      }
    }

    @Override
    public Object doInBackground() throws Throwable {
      return null;
    }
  };

    /**
     * Registered in onCreate and unregistered in onDestroy through LocalBroadcastManager. For the
     * whiteboard action it unwraps the "pager" extra and asks the presenter for a screen-sized
     * whiteboard in selectedFolder, titled with the localized word, an underscore and a formatted
     * timestamp.
     */
    private BroadcastReceiver whiteboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belrazo.temp.whiteboard".equals(intent.getAction())) {
                BinderPageVO page = (BinderPageVO) Parcels.unwrap(intent.getParcelableExtra("pager"));
                if (page != null) {
                    String pageTitle = AppContext.getResString(R.string.Whiteboard) + "_" +
                            TimeFormatUtil.formatTimestamp(getActivityOrNull());

                    int[] whiteboardSize = UiUtils.getScreenSize(getActivityOrNull()
                            .getApplication());
                    presenter.createWhiteboardFromPage(selectedFolder, whiteboardSize[0],
                            whiteboardSize[1], pageTitle, page.toBinderPage());
                }
            }
        }
    };

    /**
     * Does nothing when detached. Once permission is granted it starts DocScanActivity for result
     * 2012, which onActivityResult turns into a confirmed upload.
     */
    private void scanDoc() {
        Log.d(TAG, "scanDoc()");
        Context context = this.getActivityOrNull();
        if (context == null) {
            return;
        }

        mPermissionHelper.requestPermission(context, 20290,
                new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        Intent intent = new Intent(context, DocScanActivity.class);
                        startActivityForResult(intent, 2012);
                    }
                });
    }

    /**
     * Dismiss-only dialog; notifyFeedNotFound shows it when a feed is still missing after the
     * binder is up to date.
     */
    private void showBinderNotFound(Context context) {
        new AlertDialogBuilder(context)
                .setTitle(AppContext.getResString(R.string.No_longer_exists))
                .setMessage(AppContext.getResString(R.string.This_content_may_have_been_deleted_or_otherwise_removed))
                .setNegativeButton(R.string.Dismiss, null)
                .show();
    }

    /**
     * After permission is granted, a running live meet only shows the concurrent-audio alert and
     * stops. Otherwise binder clip opens with the folder from the arguments, but only when a front
     * camera id other than -1 exists; without one it just logs.
     */
    private void clipBinder() {
        Context context = this.getActivityOrNull();
        if (context == null) {
            return;
        }
        mPermissionHelper.requestPermission(context, 20140,
                new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {

                    if(LiveMeetManager.isMeetInProgress()) {
                        MXAlertDialog.showAlert(AppContext.getApplication(),
                            AppContext.getResString(R.string.Concurrent_Audio_Device),
                            null);
                        return ;
                    }
                    Log.d(TAG, "all permission already granted, prepare binder clip...");
                    int frontCameraId = MXCamerasUtil.getFrontCameraId();
                    if (frontCameraId == -1) {
                        Log.i(TAG, "no camera can do binder clip...");
                    } else {
                        ContainerIds.openBinderClip(context, binder,
                            getBinderFolder());
                    }
                    }
        });
    }

  /**
   * The old presenter is detached and cleaned up before the new one is built, so it no longer
   * reports to this view. The new binder is written back into the arguments so that
   * getUserBinderVO, shareToBinder and openBinderInfo see it, and it is marked current app-wide
   * and for notifications. Unlike onCreate, this does not call PresenterHelper.activate; the next
   * onResume does.
   */
  private void switchToNewBinder(UserBinder newBinder) {
    Log.d("BinderFragment", "switchToNewBinder()");

    if (this.presenter != null) {
      ((BinderPresenter) this.presenter).detachView();
      this.presenter.cleanup();
      this.presenter = null;
    }

    this.binder = newBinder;
    if (getArguments() != null) {
      getArguments()
          .putParcelable("UserBinderVO", Parcels.wrap(UserBinderVO.fromUserBinder(newBinder)));
    }
    AppContext.getInstance().setCurrentBinder(binder);
    NotificationCenter.getInstance().setActiveBinderId(this.binder.getBinderId());
    this.presenter = new BinderPresenterImpl();
    ((BinderPresenter) this.presenter).setBinder(this.binder);
    ((BinderPresenter) this.presenter).attachView(this);
  }

    /**
     * Example: the first switch from chat to files hides ChatFragment, finds no "FilesFragment"
     * tag, then creates and adds a FilesFragment. Switching back finds ChatFragment by tag and
     * shows it instead of adding a second copy.
     */
    private void switchTab(int tabIndex) {
        if (tabIndex == -1)
            return;

        // mSelectedTab is set before the transaction, so handleBackPressed and the saved state see
        // the new tab at once.
        FragmentLauncher.hideSoftKeyboard(getActivityOrNull());
        mSelectedTab = tabIndex;
        Log.i(TAG, "Switch to tab: {}", tabIndex);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        String tabTag = getTabFragmentTag(tabIndex);

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        Fragment fragment = fm.findFragmentByTag(tabTag);
        if (fragment == null || !fragment.isAdded()) {
            fragment = createTabFragment(tabIndex);
            // The tag is the class's simple name, the same key getTabFragmentTag returns, so the
            // next switch to this tab finds and reuses this instance.
            transaction.add(R.id.content_container, fragment, fragment.getClass().getSimpleName());
        } else {
            if (fragment.isAdded()) {
                transaction.show(fragment);
                propagateVisibility(true); // a tab shown again reads what changed while it was hidden
            }
        }

        currentFragment = fragment;
        // commit() is applied later on the main thread, so the hide and show take effect after
        // this method returns.
        transaction.commit();
    }

    /**
     * Marks capturing before launching the camera, and handleTakenPhoto clears the flag. The
     * result goes to the parent fragment when this one is nested.
     */
    private void takePhoto() {
        Log.d(TAG, "takePhoto()");
        FragmentActivity context = this.getActivityOrNull();
        if (context == null) {
            return;
        }

        mPermissionHelper.requestPermission(context, 20170,
                new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        UiUtils.setCapturing(true, BinderFragment.this.getActivityOrNull());
                        CameraCapture.takePhoto(BinderFragment.this.getTabHostFragment(), 3);
                    }
                });
    }

    /**
     * Same flow as takePhoto, but for video; handleTakenVideo clears the capturing flag.
     */
    private void takeVideo() {
        Log.d(TAG, "takeVideo()");
        FragmentActivity context = this.getActivityOrNull();
        if (context == null) {
            return;
        }

        mPermissionHelper.requestPermission(context, 20171,
                new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        UiUtils.setCapturing(true, BinderFragment.this.getActivityOrNull());
                        Fragment requestFragment = BinderFragment.this.getTabHostFragment();
                        CameraCapture.takeVideo(requestFragment, 6);
                    }
                });
    }

    private void updateTabVisibility() {
        todoTabButton.setVisibility(todoEnabled ? View.VISIBLE:View.GONE);
        filesTabButton.setVisibility(isAddFileEnabled() ? View.VISIBLE:View.GONE);
    }

    /**
     * Appends one button per extra ChatTab, titled from its resource id or the "Other" string when
     * that id is 0. Every child, built-in or extra, then gets equal weight so all buttons share
     * the row evenly. Each new button's plain tag is 0 and its tag_key_1 holds the ChatTab.
     */
    private void addExtraTabs() {
        if (chatController != null) {
            if (chatController.getExtraTabs() != null && !chatController.getExtraTabs().isEmpty()) {
                List<ChatController.ChatTab> extraTabs =  chatController.getExtraTabs();
                for (ChatController.ChatTab chatTab : extraTabs) {
                    int titleResId = R.string.Other;
                    if (chatTab.getTitleResId() != 0) {
                        titleResId = chatTab.getTitleResId();
                    }
                    RadioButton tabButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.layout_binder_tabbutton, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    params.gravity = Gravity.CENTER;
                    tabButton.setText(titleResId);
                    tabButton.setLayoutParams(params);
                    // onCheckedChanged adds this 0 to the button's position to get the tab index,
                    // so an extra button at child 3 selects tab 3.
                    tabButton.setTag(0);
                    tabButton.setTag(R.id.tag_key_1, chatTab);
                    if (tabGroup != null) {
                        tabGroup.addView(tabButton);
                    }
                }
                if (!extraTabs.isEmpty()) {
                    for (int i = 0; i < tabGroup.getChildCount(); i++) {
                        View child = tabGroup.getChildAt(i);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.weight = 1;
                        params.gravity = Gravity.CENTER;
                        child.setLayoutParams(params);
                    }
                    tabGroup.invalidate();
                }
            }
        }
    }

    /**
     * Camera, picker and location results go to the parent fragment when this one is nested, and
     * otherwise to this fragment.
     */
    private Fragment getTabHostFragment() {
        Fragment parent = super.getParentFragment();
        return (parent == null) ? this : parent;
    }

    /**
     * Returns 0 when the arguments are missing or lack the key.
     */
    private int getTargetView() {
        return (super.getArguments() == null) ? 0
                : super.getArguments().getInt(BinderFragment.EXTRA_TARGET_VIEW, 0);
    }

    /**
     * Reuses the cached child for each built-in tab, handing it this fragment's own arguments
     * bundle. For an extra tab it returns the fragment held by that button's ChatTab, or null if
     * the button has none.
     */
    private Fragment createTabFragment(int tabIndex) {
        Fragment fragment = null;

        switch (tabIndex) {
            case 1:
                if (filesFragment == null) {
                    filesFragment = FilesFragment.newInstance();
                    filesFragment.setArguments(super.getArguments());
                }
                filesFragment.setUserVisibleHint(true);
                fragment = filesFragment;
                break;
            case 2:
                if (todoFragment == null) {
                    todoFragment = new TodoFragment();
                    todoFragment.setArguments(super.getArguments());
                }
                if (todoFragment.getListFragment() == null) {
                    messageHandler.sendEmptyMessageDelayed(0, 500);
                } else {
                    todoFragment.getListFragment().setTodoEditListener(this);
                }
                todoFragment.setUserVisibleHint(true);
                fragment = todoFragment;
                break;
            case 0:
                if (chatFragment == null) {
                    chatFragment = new ChatFragment();
                    // This is the very bundle this fragment holds, so the BinderFeedVO put into it
                    // stays in this fragment's arguments too.
                    Bundle tmpArgs = super.getArguments();
                    // a non-numeric feed id is handed to the chat fragment to scroll to
                    if (pendingFeedId != null && !isNumeric(pendingFeedId)) {
                        EntityVO feedVO = new BinderFeedVO();
                        feedVO.setItemId(pendingFeedId);
                        feedVO.setObjectId(binder.getBinderId());

                        tmpArgs.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
                        // Cleared so that onReady does not scroll to it a second time. Example:
                        // "abc" is handed to the chat fragment here, while "12345" stays pending
                        // for openEntity.
                        pendingFeedId = null;
                    }

                    chatFragment.setArguments(tmpArgs);
                    Log.i(TAG, "First time to init chat fragment");
                }
                chatFragment.setUserVisibleHint(true);
                chatFragment.setChatEventListener(this);
                fragment = chatFragment;
                break;
            default:
                // Extra tabs are looked up by child index, the same index onCheckedChanged passes
                // to switchTab.
                RadioButton tabButton = (RadioButton) tabGroup.getChildAt(tabIndex);
                if (tabButton != null && tabButton.getTag(R.id.tag_key_1) != null && (tabButton.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab)) {
                    fragment = ((ChatController.ChatTab) tabButton.getTag(R.id.tag_key_1)).getFragment();
                }
                break;
        }

        return fragment;
    }

    /**
     * Uses the same index mapping as createTabFragment; for built-in tabs it returns the simple
     * class names that switchTab uses when adding.
     */
    private String getTabFragmentTag(int tabIndex) {
        String tabTag = null;
        switch (tabIndex) {
            case 1:
                tabTag = FilesFragment.class.getSimpleName();
                break;
            case 2:
                tabTag = TodoFragment.class.getSimpleName();
                break;
            case 0:
                tabTag = ChatFragment.class.getSimpleName();
                break;
            default:
                RadioButton tabButton = (RadioButton) tabGroup.getChildAt(tabIndex);
                if (tabButton != null && tabButton.getTag(R.id.tag_key_1) != null && (tabButton.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab)) {
                    tabTag = ((ChatController.ChatTab) tabButton.getTag(R.id.tag_key_1)).getFragment().getClass().getSimpleName();
                }
                break;
        }
        return tabTag;
    }

    /**
     * The arguments must be non-null. Returns the folder from the BinderFolderVO argument, or null
     * when that key is absent.
     */
    private Folder getBinderFolder() {
        return (super.getArguments().containsKey("BinderFolderVO")) ?
                ((BinderFolderVO) Parcels
                        .unwrap(super.getArguments().getParcelable("BinderFolderVO")))
                        .toBinderFolder() : null;
    }

    /**
     * Returns null without arguments or without the key, so the media handlers then target no
     * folder.
     */
    private String getRequestFrom() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("REQUEST_FROM");
    }

    /**
     * Only messages whose what is 1012 are handled. arg1 chooses the handler and obj is cast to
     * the type that handler takes: 4 picked video, 5 taken video, 1 or 6 taken photo, 2 list of
     * picked photos, 8 location. Any other arg1 is ignored.
     */
    private void handleMediaMessage(Message msg) {
        if (msg.what == 1012 && msg.getData() != null) {
            int actionId = msg.arg1;
            if (actionId == 4) {
                MediaResult.VideoItem pickedVideo = (MediaResult.VideoItem) msg.obj;
                handlePickedVideos(pickedVideo);
            } else if (actionId == 5) {
                MediaResult.VideoItem takenVideo = (MediaResult.VideoItem) msg.obj;
                handleTakenVideo(takenVideo);
            } else if (actionId == 1 || actionId == 6) {
                MediaResult.Item takenPhoto = (MediaResult.Item) msg.obj;
                handleTakenPhoto(takenPhoto);
            } else if (actionId == 2) {
                List<MediaResult.Item> pickedPhotos = (List<MediaResult.Item>) msg.obj;
                handlePickedPhotos(pickedPhotos);
            } else if (actionId == 8) {
                MediaResult.Item location = (MediaResult.Item) msg.obj;
                handleLocation(location);
            }
        }
    }

    /**
     * The binder's own disable flag wins. Otherwise the chat config decides, and with no config
     * adding files is allowed.
     */
    private boolean isAddFileEnabled() {
        if (binder != null && binder.isAddFileDisabled()) {
            return false;
        }
        return chatConfig == null ? true : chatConfig.isAddFileEnabled();
    }

    /**
     * Share to a binder
     */
    private void shareToBinder() {
        // Opens the binder picker with files listed and the current binder shown, passing the
        // binder and folder VOs straight from the arguments. Does nothing without a binder.
        if (binder == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("sourceBoardId", binder.getBinderId());
        data.putBoolean("show_files", true);
        data.putBoolean("show_create_binder", false);
        data.putBoolean("show_current_binder", true);
        data.putBoolean("show_binder_directly", true);
        data.putInt("action_id", 121);
        Parcelable binderVo = super.getArguments().getParcelable("UserBinderVO");
        data.putParcelable("UserBinderVO", binderVo);
        Parcelable folderVo = getArguments().getParcelable("BinderFolderVO");
        data.putParcelable("BinderFolderVO", folderVo);
        FragmentLauncher.launchWithTag(getActivityOrNull(), ContainerIds.getContainerId(8),
                SelectBinderFragment.class.getName(), data,
                "select_binder_fragment");
    }

    /**
     * Checking a button fires onCheckedChanged, which calls switchTab. An extra-tab index is
     * checked only if that child exists, so an out-of-range index leaves no tab switched.
     */
    private void restoreSelectedTab() {
        Log.i(TAG, "The initial selected tab is: {}", mSelectedTab);
        if (mSelectedTab == 1) {
            filesTabButton.setChecked(true);
        } else if (mSelectedTab == 0) {
            chatTabButton.setChecked(true);
        } else if (mSelectedTab == 2) {
            todoTabButton.setChecked(true);
        } else if (mSelectedTab >= 3 && tabGroup.getChildCount() > mSelectedTab) {
            ((RadioButton)tabGroup.getChildAt(mSelectedTab)).setChecked(true);
        }
    }

    /**
     * True only for one or more ASCII digits: "12" passes, while "", null, "-12" and "1.2" do not.
     */
    private boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.matches("[0-9]+");
    }

    /**
     * A null location is logged and dropped. The target folder is the argument folder only when
     * the request came from FILES; from CHAT or an unknown source it is null.
     */
    private void handleLocation(MediaResult.Item location) {
        Log.d(TAG, "onGeoLocation()");

        if (location == null) {
            Log.e(TAG, "Invalid parameters location=" + location);
            return;
        }

        String requestFrom = getRequestFrom();
        Folder targetFolder = null;
        if ("FILES".equals(requestFrom)) {
            targetFolder = getBinderFolder();
        }

        String locationTag = GeoUtil.getLocationTitle(location, getActivityOrNull());
        if (presenter != null)
            ((BinderPresenter) presenter).uploadLocation(location, targetFolder, locationTag);
    }

    /**
     * A null list is logged and dropped.
     */
    private void handlePickedPhotos(List<MediaResult.Item> pics) {
        Log.d(TAG, "onPickPhotos()");

        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }

        String requestFrom = getRequestFrom();
        Folder targetFolder = null;
        if ("FILES".equals(requestFrom)) {
            targetFolder = getBinderFolder();
        }

        // Exactly one photo goes through uploadPhoto; any other count, including zero, goes
        // through uploadPhotos.
        int count = pics.size();
        if (count == 1) {
            MediaResult.Item pic = pics.get(0);
            if (presenter != null)
                ((BinderPresenter) presenter).uploadPhoto(pic, targetFolder);
        } else {
            if (presenter != null)
                ((BinderPresenter) presenter).uploadPhotos(pics, targetFolder);
        }
    }

    private void handlePickedVideos(MediaResult.VideoItem video) {
        if (video == null)
            return;

        Log.d(TAG, "onPickVideos() - succeed");

        String requestFrom = getRequestFrom();
        Folder targetFolder = null;
        if ("FILES".equals(requestFrom)) {
            targetFolder = getBinderFolder();
        }
        if (presenter != null)
            ((BinderPresenter) presenter).uploadVideo(video, targetFolder);
    }


    /**
     * The capturing flag is cleared before the null check, so it is reset even when no photo came
     * back.
     */
    private void handleTakenPhoto(MediaResult.Item pic) {
        UiUtils.setCapturing(false, BinderFragment.this.getActivityOrNull());
        if (pic == null)
            return;

        Log.d(TAG, "onTakePhoto() succeed");
        String requestFrom = getRequestFrom();
        Folder targetFolder = null;
        if ("FILES".equals(requestFrom)) {
            targetFolder = getBinderFolder();
        }
        if (presenter != null)
            ((BinderPresenter) presenter).uploadPhoto(pic, targetFolder);
    }


    /**
     * As with photos, the capturing flag is reset before the null check.
     */
    private void handleTakenVideo(MediaResult.VideoItem video) {
        UiUtils.setCapturing(false, BinderFragment.this.getActivityOrNull());
        if (video == null)
            return;

        Log.d(TAG, "onTakeVideo() succeed");
        String requestFrom = getRequestFrom();
        Folder targetFolder = null;
        if ("FILES".equals(requestFrom)) {
            targetFolder = getBinderFolder();
        }
        if (presenter != null)
            ((BinderPresenter) presenter).uploadVideo(video, targetFolder);
    }

    /**
     * After permission is granted, opens LocationFragment for result 10; the result goes to the
     * tab host fragment.
     */
    private void openLocation() {
        Log.d(TAG, "openLocation()");
        final FragmentActivity context = this.getActivityOrNull();
        if (context == null) {
            return;
        }

        mPermissionHelper.requestPermission(
                context, 20180, new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        FragmentLauncher.launchForResult(getActivityOrNull(), getTabHostFragment(), 10,
                                ContainerIds.getContainerId(8), LocationFragment.class.getName(), null, null);
                    }
                });
    }

    /**
     * multiSelect comes from onToolbarAction and depends on the enable_app_in_container config.
     */
    private void pickPhotos(boolean multiSelect) {
        Log.d(TAG, "pickPhotos()");
        final FragmentActivity context = this.getActivityOrNull();
        if (context == null) {
            return;
        }

        mPermissionHelper.requestPermission(context, 20151,
                new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        MediaPicker.pickPhotos(getTabHostFragment(), 12, multiSelect);
                    }
                });
    }

    /**
     * Video picking is always single-select here.
     */
    private void pickVideos() {
        Log.d(TAG, "pickVideos()");
        final FragmentActivity context = this.getActivityOrNull();
        if (context == null) {
            return;
        }
        mPermissionHelper.requestPermission(context, 20152,
                new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        MediaPicker.pickVideos(getTabHostFragment(), 5, false);
                    }
                });

    }

    /**
     * Reuses one callback while an alert is up. Its onDismissed clears the field, so
     * dismissImportProgress can only target an alert that is still showing.
     */
    @Override
    public void showImportingProgress() {
        if (alertDialogListener == null) {
            alertDialogListener = new MXAlertDialog.Callback() {
                @Override
                public void onDismissed() {
                    alertDialogListener = null;
                }
            };
        }
        MXAlertDialog.showAlert(getActivityOrNull(),
                getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation)
                , alertDialogListener);
    }

    /**
     * The binder must be set, because its id becomes the object id of the signature to open.
     */
    @Override
    public void shareSignature(SignatureFile signature) {
        BinderInfo info = new BinderInfo();
        info.setObjectId(binder.getBinderId());
        ContainerIds.openSignature(getActivityOrNull(), info, signature, false);
    }

    /**
     * Before onReady the id is only stored. A numeric id is treated as a sequence for
     * openEntity("feed"); any other id posts a SubscribeEvent with code 128 for a Feed built from
     * that id and the binder id.
     */
    public void scrollToFeed(String feedId) {
        Log.d(TAG, "scrollToFeed(), feedId={}", feedId);
        if (!binderReady) {
            pendingFeedId = feedId;
            return;
        }
        pendingFeedId = null;
        if (isNumeric(feedId)) {
            openEntity("feed", Long.parseLong(feedId));
        } else {
            Feed feed = new Feed();
            feed.setId(feedId);
            feed.setObjectId(binder.getBinderId());

            SubscribeEvent subscribeEvent = new SubscribeEvent(feed, 128);
            EventBus.getDefault().post(subscribeEvent);
        }
    }

    @Override
    public void notifyBinderUpdated() {
        // notify caller of this binder was updated.
        Intent intent = new Intent(ACTION_BINDER_UPDATED);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

  @Override
  public void onInviteSendFailed(int errorCode, String message) {
    Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, message);
  }

    @Override
    public void updateTodoEnabled(boolean enable) {
        if (binder.isTodoDisabled()) {
            todoEnabled = false;
        } else {
            todoEnabled = enable && ConfigManager.getInstance().getBoolean(R.bool.enable_todo);
        }
        updateTabVisibility();
    }

  /**
   * Merges the action's extras into this fragment's arguments, then dispatches on actionId to the
   * matching helper. Ids not listed here go to the app plugin's container delegate, if there is
   * one.
   */
  @Override
  public void onToolbarAction(View.OnClickListener listener, int actionId, View view, Bundle args) {
        // Arguments are created when missing, so the putAll below and later argument reads have a
        // bundle to use.
        if (super.getArguments() == null) {
            super.setArguments(new Bundle());
        }

        // Any old folder is dropped first, so a folder from an earlier FILES action cannot carry
        // over into a CHAT action; getBinderFolder below then sees only the new extras.
        if (super.getArguments().containsKey("BinderFolderVO")) {
            super.getArguments().remove("BinderFolderVO");
        }

        super.getArguments().putAll(args);

        Folder binderFolder = getBinderFolder();
        if (120 == actionId) {
            shareToBinder();
        } else if (320 == actionId) {
            takePhoto();
        } else if (330 == actionId) {
            takeVideo();
        } else if (300 == actionId) {
            // Multi-select is on only when enable_app_in_container is false.
            boolean multipleChoice = !ConfigManager.getInstance().getBoolean(R.bool.enable_app_in_container);
            pickPhotos(multipleChoice);
        } else if (310 == actionId) {
            pickVideos();
        } else if (70 == actionId) {
            String requestFrom = args.getString(REQUEST_FROM);
            String pageTitle = AppContext.getResString(R.string.Whiteboard) + "_" +
                    TimeFormatUtil.formatTimestamp(getActivityOrNull());

            int[] whiteboardSize = UiUtils.getScreenSize(getActivityOrNull()
                    .getApplication());
            // A whiteboard is created only for CHAT (no folder) or FILES (the argument folder);
            // any other source creates nothing.
            if (presenter != null) {
                if ("CHAT".equals(requestFrom)) {
                    ((BinderPresenter) presenter).createWhiteboard(null, whiteboardSize[0], whiteboardSize[1], pageTitle);
                } else if ("FILES".equals(requestFrom)) {
                    // Remembered so that whiteboardReceiver later puts page-based whiteboards into
                    // the same folder.
                    selectedFolder = binderFolder;
                    ((BinderPresenter) presenter).createWhiteboard(binderFolder, whiteboardSize[0], whiteboardSize[1], pageTitle);
                }
            }
        } else if (60 == actionId) {
            String requestFrom = args.getString(REQUEST_FROM);
            if ("CHAT".equals(requestFrom)) {
                WEditorFragment.launch(getActivityOrNull(), getTabHostFragment(),
                        300, null, binder);
            } else if ("FILES".equals(requestFrom)) {
                WEditorFragment.launch(getActivityOrNull(), getTabHostFragment(),
                        300, binderFolder, binder);
            }
        } else if (130 == actionId) {
            LinkHelper.setSource(145);
            FragmentLauncher.launch(getActivityOrNull(),
                    ContainerIds.getContainerId(2), LinkFragment.class.getName(), null);
        } else if (40 == actionId) {
            openLocalStorage();
        } else if (80 == actionId) {
            String requestFrom = args.getString(REQUEST_FROM);
            if ("CHAT".equals(requestFrom)) {
                WebClipLauncher.open(binder, null);
            } else if ("FILES".equals(requestFrom)) {
                WebClipLauncher.open(binder, binderFolder);
            }
        } else if (500 == actionId) {
            // The presenter may handle scanning itself; when it returns false, the integration
            // fragment opens with the action extras.
            if (!presenter.handleScan(getActivityOrNull(), binderFolder)) {
                FragmentLauncher.launch(getActivityOrNull(),
                        ContainerIds.getContainerId(8),
                        IntegrationFragment.class.getName(), args);
            }
        } else if (110 == actionId) {
            // A registered location hook takes over when a binder is set; otherwise the built-in
            // location picker opens.
            if (Hooks.getLocationHook() != null && binder != null) {
                Hooks.getLocationHook().openLocation(binder.getBinderId(), null);
            } else {
                openLocation();
            }
        } else if (90 == actionId) {
            // A copy of the arguments is handed over, so AddTodoFragment does not share this
            // fragment's bundle.
            Bundle bundle = new Bundle();
            bundle.putAll(getArguments());

            FragmentLauncher.launchWithTag(getActivityOrNull(), MXStackActivity.class,
                    AddTodoFragment.class.getName(), bundle, AddTodoFragment.FRAGMENT_TAG);
        } else if (50 == actionId) {
            clipBinder();
        } else if (0 == actionId) {
            if (filesFragment != null) {
                filesFragment.showSortOptions();
            }
        } else if (100 == actionId) {
            openLocalContact();
        } else if (10 == actionId) {
            scanDoc();
        } else if (24 == actionId) {
            // Clears tag_key_2 on the view before forwarding the click to the listener that was
            // passed in.
            view.setTag(R.id.tag_key_2, null);
            if (listener != null) {
                listener.onClick(view);
            }
        } else {
            // Fallback for every other id: the delegate receives the downloads path, the request
            // source and flattened=false.
            AppPlugin appPlugin = AppContext.getInstance().getAppPlugin();
            if (appPlugin != null) {
                ContainerDelegate containerDelegate = appPlugin.getContainerDelegate();
                if (containerDelegate != null) {
                    Bundle appExtras = new Bundle();
                    appExtras.putString("downloads", AppContext.getInstance().getDownloadsPath());
                    String requestFrom = args.getString("REQUEST_FROM");
                    appExtras.putString("REQUEST_FROM", requestFrom);
                    appExtras.putBoolean("flattened", false);

                    // The folder is passed only when the request came from FILES.
                    if (!"CHAT".equals(requestFrom) && "FILES".equals(requestFrom)) {
                        appExtras.putParcelable("BinderFolderVO", getArguments()
                                .getParcelable("BinderFolderVO"));
                    }

                    containerDelegate.launch(getActivityOrNull(), actionId, appExtras);
                }
            }
        }
    }

    @Override
    public void openTodo(Entity todo) {
        openTodoEntity(todo, true);
    }

    @Override
    public void showTodoDetail(BinderTodo todo) {
        Bundle arg = new Bundle();
        arg.putString("todo_id", todo.getId());
        arg.putString("todo_object_id", todo.getObjectId());
        arg.putString("binder_id", todo.getParentBinderId());
        arg.putBoolean("openKeyboard", false);
        FragmentLauncher.launch(getActivityOrNull(),
                ContainerIds.getContainerId(8), TodoDetailFragment.class.getName(), arg);
    }

    @Override
    public void propagateVisibility(boolean visible) {
        if (filesFragment != null) {
            filesFragment.propagateVisibility(visible);
        }
        if (chatFragment != null) {
            chatFragment.propagateVisibility(visible);
        }
    }

    @Override
    public void showInviteSent() {
        FragmentLauncher.showToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    @Override
    public void onMediaMessage(Message msg) {
        handleMediaMessage(msg);
    }

    @Override
    public void openFlow(Binder2 flow) {
        openFlowDetail(flow);
    }

    /**
     * Checking the chat button runs onCheckedChanged, which switches to tab 0.
     */
    @Override
    public void checkChatTab() {
        tabGroup.check(R.id.btn_chat);
    }

  @Override
  public void onMessageReceived(String sectionId) {
  }

  /**
   * Posted as sticky, so a subscriber that registers later still gets the latest event;
   * scrollToFeed posts the same code without sticky.
   */
  @Override
  public void onEntityUpdated(Feed feed) {
    if (feed != null) {
      SubscribeEvent subscribeEvent = new SubscribeEvent(feed, 128);
      EventBus.getDefault().postSticky(subscribeEvent);
    }
  }

    /**
     * The dialog, tagged JUMP_TO_TARGET_BINDER, carries the target's UserBinderVO; onClickPositive
     * reads it back and broadcasts ACTION_OPEN_BINDER.
     */
    @Override
    public void openTargetBinderAfterCopied(UserBinder targetBinder) {
        if (targetBinder == null) {
            Log.e(TAG, "openTargetBinderAfterCopied(), target binder is null");
            return;
        }
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(getActivityOrNull());
        builder.setMessage(AppContext.getResString(R.string.do_you_want_to_jump_to_the_destination_binder));
        builder.setPositiveButton(R.string.Jump, this);
        builder.setNegativeButton(R.string.NO, this);
        Bundle data = new Bundle();
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(targetBinder);
        data.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        builder.setArguments(data);
        super.showDialog(builder.build(), JUMP_TO_TARGET_BINDER);
    }

    public boolean dismissTodoDetail() {
        Fragment flowFragment = FragmentUtil.findFragment(getChildFragmentManager(), "todo_detail_fragment_tag");
        if (flowFragment != null && !flowFragment.isHidden()) {
            FragmentUtil.hideFragment(getChildFragmentManager(), flowFragment, R.anim.push_bottom_out);
            return true;
        }
        return false;
    }

    @Override
    public void onTabsToggled(boolean enable) {
        if (!enable) {
            if (chatConfig != null) {
                chatConfig.isTabsEnabled();
            }
        }
    }

    @Override
    public void openTodoEntity(Entity entity, boolean switchTab) {
        if (chatController != null && chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(entity));
        } else
            showEntityDetail(entity, switchTab);
    }

    @Override
    public void showError(int errorCode, String message) {
        UiUtils.showError(getContext(), errorCode, message);
    }

    /**
     * Returns null without arguments. onCreate dereferences the result, so a UserBinderVO must be
     * present there.
     */
    public UserBinderVO getUserBinderVO() {
        if (getArguments() == null) {
            return null;
        }
        return (UserBinderVO) Parcels
                .unwrap(getArguments().getParcelable("UserBinderVO"));
    }

    @Override
    public void onTabSelected(int tabId) {

    }

    @Override
    public void openBinderInfo(String objectId) {
        Bundle args = new Bundle();
        args.putParcelable("chat", getArguments().getParcelable("UserBinderVO")); // the conversation, as its settings screen reads it
        ContainerIds.openBinderInfo(getContext(), args);
    }

    /**
     * A host-supplied delete listener takes over; otherwise the activity finishes, provided it is
     * alive and not already finishing.
     */
    @Override
    public void onChatDeleted() {
        if (chatController != null && chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        } else {
            if (UiUtils.isActivityAlive(getActivityOrNull()) && !getActivityOrNull().isFinishing()) {
                getActivityOrNull().finish();
            }
        }
    }

    /**
     * Only with show_no_feed_found_warning set: cancels the delayed retry and retries the pending
     * feed now. If the feed is still missing, notifyFeedNotFound then takes the dialog branch,
     * because binderUpToDate is already true.
     */
    @Override
    public void onBinderUpToDate() {
        binderUpToDate = true;
        Log.d(TAG, "onBinderUpToDate()");
        boolean showFeedNotFoundWarning = getArguments() != null  &&
                getArguments().getBoolean("show_no_feed_found_warning", false);
        if (showFeedNotFoundWarning) {
            ThreadHelper.cancel(scrollToFeedTask);
            if (pendingFeedId != null) {
                scrollToFeed(pendingFeedId);
            }
        }
    }

    @Override
    public void onNameChanged(String name) {
    }

    /**
     * Broadcasts ACTION_FEED_NOT_FOUND with the sequence on every call. With the warning flag set,
     * it shows the dialog if the binder is up to date. Otherwise, unless the task reports done, it
     * stores the sequence and schedules a retry 20 seconds later. Example: feedSn 42 before
     * up-to-date stores "42", which is later retried through openEntity("feed", 42).
     */
    @Override
    public void notifyFeedNotFound(long feedSn) {
        Intent intent = new Intent(ACTION_FEED_NOT_FOUND);
        intent.putExtra("entity_sequence", feedSn);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

        boolean showFeedNotFoundWarning = getArguments() != null  &&
                getArguments().getBoolean("show_no_feed_found_warning", false);
        Log.d(TAG, "notifyFeedNotFound(), showFeedNotFoundWarning={}, mBinderUpToDate={}, scrollToFeedTask is done={}",
                showFeedNotFoundWarning, binderUpToDate, scrollToFeedTask.isDone());
        if (showFeedNotFoundWarning) {
            if (binderUpToDate) {
                showBinderNotFound(getContext());
            } else if (!scrollToFeedTask.isDone()) {
                pendingFeedId = String.valueOf(feedSn);
                ThreadHelper.executeByCpuWithDelay(scrollToFeedTask, 20, TimeUnit.SECONDS);
            }
        }
    }

    @Override
    public boolean handleBackPressed() {
        boolean inputNotEmpty = false;
        if (mSelectedTab == 0) {
            inputNotEmpty = (chatFragment != null && chatFragment.isInputNotEmpty());
        } else if (mSelectedTab == 1) {
            inputNotEmpty = (filesFragment != null && filesFragment.onBackKey());
        }
        Fragment todoDetailFragment = FragmentUtil.findFragment(getChildFragmentManager(), "todo_detail_fragment_tag");
        if (todoDetailFragment != null && !todoDetailFragment.isHidden()) {
            FragmentUtil.hideFragment(getChildFragmentManager(), todoDetailFragment, R.anim.push_bottom_out);
            return true;
        }
        return inputNotEmpty;
    }

    @Override
    public void showConnecting() {
        ProgressHelper.show(getActivityOrNull(), AppContext.getResString(R.string.Connecting));
    }

    @Override
    public void shareFile(File2 file) {
        BinderInfo info = new BinderInfo();
        info.setObjectId(binder.getBinderId());
        ContainerIds.openFile(getActivityOrNull(), info, file);
    }

    @Override
    public void showStarting() {
        ProgressHelper.show(getActivityOrNull(), AppContext.getResString(R.string.Starting));
    }

    @Override
    public void dismissProgress() {
        ProgressHelper.hide();
    }

    @Override
    public void onEntitiesLoaded(ArrayList<EntityVO> entities) {
    }

    @Override
    public void onBinderInfoChanged(BinderInfo info) {
    }

    @Override
    public void onSyncCompleted() {
    }

    @Override
    public void openEntity(String type, long sequence) {
        if (sequence == -1) {
            sequence = getArguments().getLong("feed_sequence", -1);
            type = getArguments().getString("type", "");
        }

        if (sequence != -1 && !TextUtils.isEmpty(type)) {
            if (type.equals("flow"))
                presenter.locateEntity("flow", sequence);
            else if (type.equals("todo"))
                presenter.locateEntity("todo", sequence);
            else if (type.equals("feed"))
                presenter.locateEntity("feed", sequence);
            else if (type.equals("page"))
                presenter.locateEntity("page", sequence);
            else if (type.equals("file"))
                presenter.locateEntity("file", sequence);
            else if (type.equals("signature"))
                presenter.locateEntity("signature", sequence);
        }
    }

    /**
     * Opens without switching tabs; the result is always false because showEntityDetail returns
     * false in every case.
     */
    public boolean showTodoOrFlow(Entity entity) {
        return showEntityDetail(entity, false);
    }

    /**
     * Attaches the view to the presenter built in onCreate, after the controller, config and extra
     * tabs are in place.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The controller is looked up under this binder's id with the "ChatController" key; binder
        // must already be set by onCreate.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        // A config with tabs disabled hides the whole tab bar, though the tab fragments still
        // work.
        if (chatConfig != null && !chatConfig.isTabsEnabled()) {
            tabGroup.setVisibility(View.GONE);
        }

        updateTabVisibility();
        addExtraTabs();

        if (chatFragment != null) {
            chatFragment.setChatEventListener(this);
        }
        // Children re-found in onCreate after recreation are hooked up to this fragment again
        // here.
        if (todoFragment != null) {
            Fragment listFrg = todoFragment.getChildFragmentManager().findFragmentById(R.id.todo_list_container);
            if (listFrg instanceof TodoListFragment) {
                ((TodoListFragment) listFrg).setTodoEditListener(this);
            }
        }
        if (presenter != null)
            presenter.attachView(this);
    }

    /**
     * ActivityResultHandler sees every result, including cancelled ones; the switch below handles
     * only RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The folder passed here is read from the arguments at the moment the result arrives.
        ActivityResultHandler.handle(getActivityOrNull(), this, requestCode, resultCode,
                data, true, binder, getBinderFolder());

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // In each upload case, confirmUpload asks the user first, and getBinderFolder is read
        // again when they confirm, not when the result arrives.
        switch (requestCode) {
            // Code 2012 comes from scanDoc. The upload starts only after the user confirms.
            case 2012: {
                UiUtils.confirmUpload(this.getContext(), true, binder, getBinderFolder(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String fileName = null;
                                if (data != null) fileName = data.getStringExtra("file_name");
                                Log.d(TAG, "Doc Scan file created: " + fileName);
                                if (!TextUtils.isEmpty(fileName) && presenter != null) {
                                    File file = new File(fileName);
                                    ((BinderPresenter) presenter).uploadScannedFile(getBinderFolder(), file.getPath(), file.getName());
                                }
                            }
                        });
             }
                break;

            // Code 132 comes from openLocalStorage.
            case 132:
                // Picked file URIs are captured now, so the confirm callback uploads exactly this
                // list.
                final List fileUris = PickResultUtil.getPickedFiles(data);
                Log.d(TAG, "Pick files, {}", fileUris);
                UiUtils.confirmUpload(this.getContext(), true, binder, getBinderFolder(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((BinderPresenter) presenter).uploadFiles(fileUris, getBinderFolder());
                            }
                        });
                break;
            // Code 135 comes from openLocalContact. The contact is exported to a vCard file and
            // then uploaded.
            case 135:
                // The contact URI is kept until the user confirms; only then is it exported to a
                // vCard file and uploaded.
                final Uri contactData = data.getData();
                UiUtils.confirmUpload(this.getContext(), true, binder, getBinderFolder(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String fileName = VCardUtil.exportContact(getActivityOrNull(), contactData);
                                if (fileName != null) {
                                    File file = new File(fileName);
                                    if (presenter != null) {
                                        ((BinderPresenter) presenter).uploadContact(getBinderFolder(), fileName, file.getName());
                                    }
                                }
                            }
                        });
                break;

            // Meet result: a calendar-sourced UserBinderVO either joins a meet or starts one,
            // depending on join_meer_flag.
            case 133:
                Bundle args = data.getExtras();
                boolean isJoin = data.getBooleanExtra(
                        "join_meer_flag", false);
                if (presenter != null) {

                    UserBinderVO userBinderVO = (UserBinderVO) Parcels
                            .unwrap(args
                                    .getParcelable("arg_meet_from_calendar"));
                    if (userBinderVO != null) {
                        // A detected conflict returns from onActivityResult at once, so no meet is
                        // joined.
                        if (isJoin) {
                            if (MeetJoinHelper.checkConflict(userBinderVO.toUserBinder(), getActivityOrNull())) {
                                return;
                            }
                            presenter.joinMeet(userBinderVO.toUserBinder());
                        } else {
                            presenter.startMeet(userBinderVO.toUserBinder());
                        }
                    }
                }
                break;
            // Invitees returned from the invite screen are passed to the presenter.
            case 124:
                if(data != null) {
                    InviteesVO invite =      (InviteesVO) data.getParcelableExtra(InviteesVO.EXTRA_INVITEES);
                    if(presenter != null)
                        ((BinderPresenter)presenter).inviteMembers(invite);
                }
                break;
        }
    }

  /**
   * Built-in buttons map by id. For any other id, the loop finds the checked child and switches to
   * offset plus its tag. Since offset equals the child's position, an extra button with tag 0 at
   * child 4 gives tab 4, which matches the child-index lookup in createTabFragment.
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    if (checkedId == R.id.btn_chat) {
      switchTab(0);
    } else if (checkedId == R.id.btn_files) {
      switchTab(1);
    } else if (checkedId == R.id.btn_todo) {
      switchTab(2);
    } else {
      for (int i = 0, offset = 0, count = group.getChildCount(); i < count; ++i) {
        RadioButton radioButton = (RadioButton) group.getChildAt(i);
        if (radioButton.isChecked()) {
          switchTab(offset + (Integer) radioButton.getTag());
          break;
        }
        offset++;
      }
    }
  }

    @Override
    public void onFlagChanged(boolean isDone) {
    }

    /**
     * Once permission is granted, the system contact picker starts for result 135, and only if
     * some app can handle the intent; otherwise nothing happens.
     */
    protected void openLocalContact() {
        Log.d(TAG, "openLocalContact()");
        final FragmentActivity context = this.getActivityOrNull();
        if (context == null) {
            return;
        }

        mPermissionHelper.requestPermission(
                context, 20130, new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        Intent aIntent = new Intent(Intent.ACTION_PICK);
                        aIntent.setData(ContactsContract.Contacts.CONTENT_URI);
                        if (UiUtils.canHandleIntent(getActivityOrNull(), aIntent)) {
                            startActivityForResult(aIntent, 135);
                        }

                    }
                });

    }

    /**
     * Once permission is granted, a multi-select file picker opens for result 132, with the result
     * going to the tab host fragment.
     */
    protected void openLocalStorage() {
        Log.d(TAG, "openLocalStorage()");
        final FragmentActivity context = this.getActivityOrNull();
        if (context == null) {
            return;
        }
        mPermissionHelper.requestPermission(
                context, 20150, new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        FilePicker.pickFiles(getTabHostFragment(), 132, true);
                    }
                });

    }

  @Override
  public void onClick(View view) {}

    /**
     * A no-op when no importing alert is showing, because the callback field is null then.
     */
    @Override
    public void dismissImportProgress() {
      if (alertDialogListener != null) {
        MXAlertDialog.dismissAlert(alertDialogListener);
      }
    }

    /**
     * A null actor is logged and ignored; otherwise the peer is wrapped as a UserImpl for the
     * audio call screen.
     */
    @Override
    public void navigateToAudioCall(Actor actor) {
      if (actor == null) {
        Log.w(TAG, "navigateToAudioCall: no peer info!");
        return;
      }
      Bundle args = new Bundle();
      args.putParcelable("call_peer_user", new UserImpl(actor));

      ContainerIds.startAudioCall(getActivityOrNull(), null, args);
    }

    /**
     * Subclasses may override this. Returning true makes onCreateView inflate with the MXTheme
     * wrapper on every device, not just tablets.
     */
    protected boolean isThemeWrapperEnabled() {
        return true;
    }

    /**
     * The page is opened as a file of this binder; binder must be set.
     */
    @Override
    public void shareFileEntity(Page page) {
        BinderInfo info = new BinderInfo();
        info.setObjectId(binder.getBinderId());
        ContainerIds.openFile(getActivityOrNull(), info, page);
    }

    @Override
    public void onStateChanged(boolean isConnected) {
    }

    /**
     * Only the jump dialog is handled here; the binder to open comes from the dialog's own
     * arguments.
     */
    @Override
    public void onClickPositive(ConfirmDialog dialog) {
        super.onClickPositive(dialog);
        if (JUMP_TO_TARGET_BINDER.equals(dialog.getTag())) {
            Parcelable userBinderVO = dialog.getArguments().getParcelable("UserBinderVO");
            Intent intent = new Intent(AppActions.ACTION_OPEN_BINDER);
            intent.putExtra("UserBinderVO", userBinderVO);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Uses the same pendingFileId field as scrollToPage, so a later call to either replaces the
     * parked id. A numeric id locates a "file"; any other id opens the page directly.
     */
    public void scrollToFile(String pageId) {
        if (!binderReady) {
            pendingFileId = pageId;
            return;
        }
        pendingFileId = null;
        if (isNumeric(pageId)) {
            openEntity("file", Long.parseLong(pageId));
        } else {
            Page file = new Page();
            file.setId(pageId);
            file.setObjectId(binder.getBinderId());
            shareFileEntity(file);
        }
    }

    /**
     * Opens the flow without the flag that showEntityDetail passes as switchTab.
     */
    public void openFlowDetail(Binder2 flow) {
        Log.i(TAG, "openFlowDetail: flow={}", flow);
        ContainerIds.openFlowEntity(getContext(), flow, false);
    }

    /**
     * Finishes the host activity only while it is alive.
     */
    @Override
    public void closeBinder() {
        if (UiUtils.isActivityAlive(getActivityOrNull())) {
            getActivityOrNull().finish();
        }
    }

    /**
     * Same parking rule as scrollToFile, but a numeric id locates a "page".
     */
    public void scrollToPage(String pageId) {
        if (!binderReady) {
            pendingFileId = pageId;
            return;
        }
        pendingFileId = null;
        if (isNumeric(pageId)) {
            openEntity("page", Long.parseLong(pageId));
        } else {
            Page file = new Page();
            file.setId(pageId);
            file.setObjectId(binder.getBinderId());
            shareFileEntity(file);
        }
    }

    @Override
    public void onClose() {
        dismissTodoDetail();
    }

    @Override
    public void onTodoReceived(BinderTodo todo) {
        if (todo != null && binder != null && todo.getParentBinderId().equals(binder.getBinderId())) {
            showTodoOrFlow(todo);
        } else {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
        }
    }

    /**
     * A numeric id locates a "signature"; any other id opens the signature directly through
     * shareSignature.
     */
    public void scrollToSignature(String signatureId) {
        if (!binderReady) {
            pendingSignatureId = signatureId;
            return;
        }
        pendingSignatureId = null;
        if (isNumeric(signatureId)) {
            openEntity("signature", Long.parseLong(signatureId));
        } else {
            SignatureFile file = new SignatureFile();
            file.setId(signatureId);
            file.setObjectId(binder.getBinderId());
            shareSignature(file);
        }
    }

    public void scrollToTodo(String todoId) {
        if (!binderReady) {
            pendingTodoId = todoId;
            return;
        }
        pendingTodoId = null;
        if (isNumeric(todoId)) {
            openEntity("todo", Long.parseLong(todoId));
        } else {
            BinderTodo todo = new BinderTodo();
            todo.setId(todoId);
            todo.setObjectId(binder.getBinderId());
            openTodo(todo);
        }
    }

    /**
     * binderReady is set first, so each replayed scrollTo call acts instead of parking its id
     * again; each call also clears its own pending field.
     */
    @Override
    public void onReady() {
        binderReady = true;
        if (pendingFeedId != null) {
            scrollToFeed(pendingFeedId);
        }
        if (pendingFileId != null) {
            scrollToPage(pendingFileId);
        }
        if (pendingTodoId != null) {
            scrollToTodo(pendingTodoId);
        }
        if (pendingSignatureId != null) {
            scrollToSignature(pendingSignatureId);
        }
    }

    /**
     * Clears the app-wide current binder and cancels the delayed feed retry; onStart marks the
     * binder current again.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
        AppContext.getInstance().setCurrentBinder(null);
        ThreadHelper.cancel(scrollToFeedTask);
    }

  /**
   * Marks this binder current again for the app and for notifications after a stop.
   */
  @Override
  public void onStart() {
    super.onStart();
    Log.d(TAG, "onStart()");
    if (binder != null) {
      AppContext.getInstance().setCurrentBinder(binder);
      NotificationCenter.getInstance().setActiveBinderId(binder.getBinderId());
    }
  }

    /**
     * The arguments must hold a UserBinderVO, because the binder is dereferenced below without a
     * null check. Registers the whiteboard receiver and EventBus, both undone in onDestroy, and
     * builds the presenter; the view is attached later in onActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BinderFragment", "onCreate()");
        Bundle arguments = getArguments();
        binder = getUserBinderVO().toUserBinder();
        IntentFilter filter = new IntentFilter("com.belrazo.temp.whiteboard");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                whiteboardReceiver, filter);

        if (binder != null) {
            AppContext.getInstance().setCurrentBinder(binder);
        }

        FragmentManager fm = super.getChildFragmentManager();
        // After recreation the fragment manager has already restored the children, so they are
        // re-found by tag to avoid creating duplicates in createTabFragment.
        if (savedInstanceState != null) {
            Fragment ifragment = fm.findFragmentByTag(getTabFragmentTag(0));
            if (ifragment instanceof ChatFragment) {
                chatFragment = (ChatFragment) ifragment;
            }
            ifragment = fm.findFragmentByTag(getTabFragmentTag(2));
            if (ifragment instanceof TodoFragment) {
                todoFragment = (TodoFragment) ifragment;
            }
            ifragment = fm.findFragmentByTag(getTabFragmentTag(1));
            if (ifragment instanceof FilesFragment) {
                filesFragment = (FilesFragment) ifragment;
            }
        }
        currentFragment = fm.findFragmentById(R.id.content_container);

        // Runs after the children are re-found; on a fresh start it leaves the fields untouched.
        Icepick.restoreInstanceState(this, savedInstanceState);

        Log.i(TAG, "Open binder: {}", binder.getBinderId());

        presenter = new BinderPresenterImpl();
        ((BinderPresenter) presenter).setBinder(binder);

        // The first tab is chosen only on a fresh start; after recreation the restored
        // mSelectedTab is kept.
        if (savedInstanceState == null) {
            if (arguments.containsKey(ARG_JUMP_TO_TAB)) {
                mSelectedTab = arguments.getInt(ARG_JUMP_TO_TAB);
            } else {
                mSelectedTab = getTargetView();
            }
        }
        Log.i(TAG, "onCreate: mSelectedTab={}", mSelectedTab);
        if (arguments.containsKey("BinderTodoVO")) {
            BinderTodoVO flowTodoVO = (BinderTodoVO) Parcels
                    .unwrap(arguments.getParcelable("BinderTodoVO"));
            if (flowTodoVO != null) {
                pendingTodo = flowTodoVO.toBinderTodo();
            }
            openTodoDetail = arguments.getBoolean("arg_open_todo_detail", true);
        }
        // Clears this binder's notifications while it is open.
        NotificationHelper.clearNotificationByBinderId(binder.getBinderId());

        // Must pair with the unregister in onDestroy; processEvents receives BinderEvent from here
        // on.
        EventBus.getDefault().register(this);

        PresenterHelper.activate(presenter);
    }

    /**
     * With isThemeWrapperEnabled returning true, the wrapper branch is taken unless a subclass
     * overrides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (UiUtils.isTablet(getActivityOrNull()) || isThemeWrapperEnabled()) {
            Context contextThemeWrapper = new ContextThemeWrapper(getActivityOrNull(), R.style.MXTheme);
            inflater = inflater.cloneInContext(contextThemeWrapper);
            mRootView = inflater.inflate(R.layout.fragment_binder, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_binder, container, false);
        }
        return mRootView;
    }

    /**
     * Finds the tab views used by updateTabVisibility, restoreSelectedTab and addExtraTabs, which
     * is why those run only from later callbacks.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        chatTabButton = (RadioButton) view.findViewById(R.id.btn_chat);
        filesTabButton = (RadioButton) view.findViewById(R.id.btn_files);
        todoTabButton = (RadioButton) view.findViewById(R.id.btn_todo);

        tabGroup.setOnCheckedChangeListener(this);

        contentView = view.findViewById(R.id.content);
        // Reports the new top and the on-screen y of the content view to the layout hook, but only
        // when top changed and a hook is set.
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top != oldTop && Hooks.getLayoutHook() != null) {
                    int[] location = new int[2];
                    contentView.getLocationOnScreen(location);
                    Hooks.getLayoutHook().onLayoutChanged(top, location[1]);
                }
            }
        });
    }

    /**
     * Undoes the onCreate registrations and releases the progress helper for this activity.
     */
    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().setActiveBinderId(null);

        EventBus.getDefault().unregister(this);
        pendingTodo = null;
        messageHandler.removeCallbacksAndMessages(null);

        ProgressHelper.release(getActivityOrNull());

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(whiteboardReceiver);
        super.onDestroy();

    }

    @Override
    public void onResume() {
        // The presenter is activated on every resume, and also once in onCreate; the tabs then
        // hear that the screen is shown again.
        PresenterHelper.activate(presenter);
        super.onResume();
        propagateVisibility(true);
    }

    @Override
    public void onBinderLoaded() {
        restoreSelectedTab();
        if (pendingTodo != null && openTodoDetail) {
            showTodoOrFlow(pendingTodo);
        }
        if (binder != null) {
            AppContext.getInstance().setCurrentBinder(binder);
        }
    }

    /**
     * Writes mSelectedTab and mCurrentFragmentTag through the Icepick helper.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Posts SubscribeEvent 108 with arg_start_from_tag 2 for any entity, then opens FlowFragment
     * for a BinderTodo or the flow detail for a Binder2. Any other entity type gets only the
     * event.
     */
    public boolean showEntityDetail(Entity entity, boolean switchTab) {
        SubscribeEvent subscribeEvent = new SubscribeEvent(108);
        subscribeEvent.setEntity(entity);
        Bundle arguments = new Bundle();
        arguments.putInt("arg_start_from_tag", 2);
        subscribeEvent.setExtras(arguments);

        EventBus.getDefault().post(subscribeEvent);

        Bundle args = new Bundle();
        if (entity instanceof BinderTodo) {
            BinderTodoVO todoVO = new BinderTodoVO();
            todoVO.copyFrom((BinderTodo) entity);
            args.putParcelable("BinderTodoVO", Parcels.wrap(todoVO));
            args.putBoolean("extra_need_clear_focus_for_edittext", true);
            FragmentLauncher.launchWithTag(getActivityOrNull(),
                    ContainerIds.getContainerId(8),
                    FlowFragment.class.getName(), args, FlowFragment.FRAGMENT_TAG);

        } else if (entity instanceof Binder2) {
            BinderFlowVO flowVO = new BinderFlowVO();
            flowVO.copyFrom((Binder2) entity);
            args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
            ContainerIds.openFlowDetailWithFlag(getActivityOrNull(), (Binder2) entity, false, switchTab);
        }
        return false;
    }

    /**
     * Every BinderEvent switches to its binder first, so a CREATE_WHITEBOARD event is served by
     * the new presenter.
     */
    @Subscribe
    public void processEvents(BinderEvent event) {
        switchToNewBinder(event.getBinder());
        // The whiteboard is sized to the application's screen and remembers its folder for later
        // page-based whiteboards.
        if (event.getType() == BinderEvent.EventType.CREATE_WHITEBOARD && presenter != null) {
            selectedFolder = event.getFolder();
            int[] whiteboardSize = UiUtils.getScreenSize(AppContext.getApplication());
            ((BinderPresenter) presenter).createWhiteboard(event.getFolder(), whiteboardSize[0], whiteboardSize[1], event.getName());
        }
    }
}

/*
 * Connects the file viewer to two presenters. PageViewPresenterImpl is set up in onCreate and
 * calls back through the PageViewView methods. A SignaturePresenter is attached only when a
 * signature is applied. onCreate builds the file from the intent, registers on the event bus, then
 * initializes, attaches and opens, in that order; onDestroy undoes each step. The fields file,
 * pageIndex and stroke carry state between callbacks, and many view methods funnel into a few
 * helpers (status, show, showErrorMessage), while others are left empty.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.SignerInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.AnnotationColors;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.files.pages.PageSelectListener;
import com.belrazo.binder.ui.pageview.sign.SignaturePresenter;
import com.belrazo.binder.ui.pageview.sign.SignatureView;
import com.belrazo.binder.ui.pageview.sign.SignerListAdapter;
import com.belrazo.binder.ui.pageview.signature.SignatureDialogFragment;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.MultiPagesContainer;
import com.belrazo.mepsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The file viewer, registered under ContainerIds.FILE_VIEWER: the file of a binder that openFile
 * names (extras binder_id, file_id, is_new, feed_sequence), its pages and its annotation toolbar.
 * A signature file shows its signees, and Sign on the user's turn; on another file, Request
 * signatures adds signees (members, or e-mail addresses) one at a time to a signature file made
 * from it. Pages opens the file's page group; the page picked there is shown. A file that no one
 * else edits may be annotated: with Annotate on, a stroke drawn on a page is stored with the page.
 */
public class PageViewActivity extends AppCompatActivity implements PageViewView, SignatureView, PageSelectListener,
        View.OnClickListener {
    /**
     * Matched in onActivityResult to recognise the answer from the signature dialog.
     */
    private static final int REQUEST_SIGNATURE = 1;
    private final PageViewPresenterImpl presenter = new PageViewPresenterImpl();
    private final SignaturePresenter signing = new SignaturePresenter();
    /**
     * Filled by showSignature each time the signees change.
     */
    private final SignerListAdapter signers = new SignerListAdapter();
    private File2 file;
    /**
     * Zero-based and set only by showPageIndex. sign() uses it as the page the signature goes on.
     */
    private int pageIndex;
    /**
     * Holds the points of the stroke being drawn, as "x,y" strings in page coordinates. It is
     * cleared on each ACTION_DOWN and handed to addAnnotation on ACTION_UP.
     */
    private final List<String> stroke = new ArrayList<>();

    /** The annotation toolbar over the pages. */
    public static class AnnotationPanel extends PageDetailView {
        /**
         * The constructor that takes an AttributeSet lets the layout inflate this panel.
         */
        public AnnotationPanel(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_page_view);
        ((PageDetailView) findViewById(R.id.page_view_annotation)).refreshActiveTools();
        ((MultiPagesContainer) findViewById(R.id.page_view_pages)).setOnPreviewClickListener(this);
        ((MultiPagesContainer) findViewById(R.id.page_view_pages)).setOnPageTouchListener(this::draw);
        RecyclerView signerList = findViewById(R.id.page_view_signers);
        signerList.setLayoutManager(new LinearLayoutManager(this));
        signerList.setAdapter(signers);
        // One listener serves these four buttons, and onClick tells them apart by id.
        for (int id : new int[]{R.id.page_view_sign, R.id.page_view_page_group, R.id.page_view_request, R.id.page_view_add_signee}) {
            findViewById(id).setOnClickListener(this);
        }
        String binderId = getIntent().getStringExtra("binder_id");
        file = new File2();
        // The binder id becomes the file's object id and file_id its id; until the presenter loads
        // the file, these two ids are all it holds.
        file.setObjectId(binderId);
        file.setId(getIntent().getStringExtra("file_id"));
        // Paired with the unregister in onDestroy; page picks from the page group arrive through
        // this registration.
        EventBus.getDefault().register(this);
        presenter.initialize(new BinderInfo(binderId));
        presenter.attachView(this);
        // All the extras are handed on, and is_new defaults to false when it is absent.
        presenter.openFileWithState(file, getIntent().getExtras(), getIntent().getBooleanExtra("is_new", false));
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in the reverse order of setup: the bus first, then each presenter is
        // detached before it is cleaned up.
        EventBus.getDefault().unregister(this);
        presenter.detachView();
        presenter.cleanup();
        signing.detachView();
        signing.cleanup();
        super.onDestroy();
    }

    /** The page picked in the page group. */
    @Subscribe
    public void onEvent(SubscribeEvent event) {
        // Events of any other type are ignored. The event's data is cast to Page, so an event of
        // this type must carry one.
        if (event.getType() == 169) presenter.selectItem((Page) event.getData());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.page_view_sign) {
            presenter.startSigning();
        } else if (id == R.id.page_view_page_group) {
            Bundle args = new Bundle();
            // The page group shows the signature file when there is one, and otherwise the file
            // that was opened.
            File2 shown = presenter.getSignatureFile() != null ? presenter.getSignatureFile() : file;
            args.putParcelable("vo", Parcels.wrap(BinderFileVO.fromFile(shown)));
            showPageGroup(null, args, false);
        } else if (id == R.id.page_view_request) {
            presenter.setSignatureMode(true);
        } else if (id == R.id.page_view_add_signee) {
            // The trimmed input is checked by checkSignee at index 0. A valid address is sent as
            // the only e-mail recipient, with no member ids; an invalid one only shows a status
            // message.
            String email = ((EditText) findViewById(R.id.page_view_signee_email)).getText().toString().trim();
            if (presenter.checkSignee(0, email)) {
                presenter.signWithRecipients(presenter.getSignatureFile(), null, new String[]{email});
            } else {
                status(getString(R.string.Invalid_email_address));
            }
        }
    }

    @Override
    public void onPageClick(Page page) {
        presenter.selectItem(page);
    }

    @Override
    public void onPageSelectChanged(Page page, boolean checked) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the dialog answers OK with no signature when none was drawn or picked: nothing to sign with
        if (requestCode == REQUEST_SIGNATURE && resultCode == RESULT_OK && !TextUtils.isEmpty(data.getStringExtra("KEY_SIGN_FILE_PATH"))) sign();
    }

    /** The user's stored signature goes into the signature file on the page shown, in the user's signee color. */
    private void sign() {
        // The signee color is picked by the current assignee's index among the signees, wrapped by
        // the number of colors. For example, index 2 with five colors gives colors[2], and index 6
        // gives colors[1].
        SignatureFile signatureFile = presenter.getSignatureFile();
        List<Assignee> signees = signatureFile.getAssignees();
        String[] colors = getResources().getStringArray(R.array.signer_color);
        signing.setSignatureFile(signatureFile);
        // The signature presenter gets its file and view right before applySignature on each
        // signing.
        signing.attachView(this);
        signing.applySignature(colors[signees.indexOf(signatureFile.getCurrentAssignee()) % colors.length], pageIndex, false);
    }

    private void status(CharSequence text) {
        ((TextView) findViewById(R.id.page_view_status)).setText(text);
    }

    private void show(int id, boolean shown) {
        // GONE rather than INVISIBLE, so a hidden control takes no space in the layout.
        findViewById(id).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(this);
    }

    @Override
    public void hideProgress() {
        ProgressHelper.hide();
    }

    @Override
    public void dismissProgress() {
        hideProgress();
    }

    @Override
    public void setRefreshing(boolean state) {
        // The refreshing state is shown with the same progress indicator.
        if (state) showProgress();
        else hideProgress();
    }

    @Override
    public void showFileSelected(File2 file) {
        ((TextView) findViewById(R.id.page_view_title)).setText(file.getName());
        // Request signatures is offered only on a file that is not already a signature file.
        show(R.id.page_view_request, !(file instanceof SignatureFile));
    }

    @Override
    public void showFileDetails(Entity file) {
        ((TextView) findViewById(R.id.page_view_title)).setText(file.getName());
    }

    @Override
    public void showFileInfo(File2 fileEntity) {
        showFileDetails(fileEntity);
    }

    /** The pages of the file. */
    @Override
    public void showFiles(List<Entity> files) {
        List<Page> pages = new ArrayList<>();
        // Each entity is cast to Page, so the list must hold pages only.
        for (Entity page : files) pages.add((Page) page);
        ((MultiPagesContainer) findViewById(R.id.page_view_pages)).setListItems(pages);
    }

    /** While annotating, a stroke on a page's image (its points in the page's coordinates) is added to the page. */
    private boolean draw(View image, MotionEvent event) {
        // When not annotating, false lets the touch go to the container's own handling.
        if (!((PageDetailView) findViewById(R.id.page_view_annotation)).isAnnotating()) return false;
        // The page is read from the image view's tag, so each page image must carry its Page.
        Page page = (Page) image.getTag();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            stroke.clear();
            // Stops the parent from taking over the gesture, for example as a scroll, partway
            // through a stroke.
            image.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Maps view pixels to page coordinates using the width ratio for both axes. For example, a
        // 1200-wide page shown 600 wide gives scale 2, so a touch at (100, 50) is stored as
        // "200,100". A zero-width view uses scale 1.
        float scale = image.getWidth() > 0 ? (float) page.getWidth() / image.getWidth() : 1;
        stroke.add(Math.round(event.getX() * scale) + "," + Math.round(event.getY() * scale));
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The color is the first preset color, with only its low 24 bits written as #RRGGBB;
            // for example, 0xFFFF0000 becomes "#FF0000".
            presenter.addAnnotation(page, 0, 0, String.format("#%06X", AnnotationColors.presetColors[0] & 0xFFFFFF), null, 0, stroke);
        }
        // Consumes every event while annotating, so the down, move and up events all reach this
        // method.
        return true;
    }

    @Override
    public void showFileNotFound() {
        status(getString(R.string.No_longer_exists));
    }

    @Override
    public void showPageIndex(int pageIndex) {
        // Shown one-based: index 0 of a five-page file is passed as 1 with a count of 5.
        this.pageIndex = pageIndex;
        ((TextView) findViewById(R.id.page_view_index)).setText(getString(R.string.page_of_pages, pageIndex + 1, presenter.getPageCount()));
    }

    @Override
    public void setEditable(boolean enabled) {
        ((PageDetailView) findViewById(R.id.page_view_annotation)).updateAnnotationButton(enabled, false);
    }

    @Override
    public Entity getCurrentFile() {
        // Returns the file built in onCreate from the intent's ids.
        return file;
    }

    /** The page group of the file (its "vo" in args), where a page is picked. */
    @Override
    public void showPageGroup(Binder2 binder2, Bundle args, boolean isEditMode) {
        // Ignores binder2 and isEditMode; only args, which holds the "vo", reaches the page group.
        FragmentLauncher.launch(this, ContainerIds.getActivityClass(8), PageGroupFragment.class.getName(), args, null);
    }

    @Override
    public void showSignature(SignatureFile signatureFile) {
        // The signee rows are rebuilt from the assignees, copying only the object id and the id.
        List<Signee> signees = new ArrayList<>();
        for (Assignee assignee : signatureFile.getAssignees()) {
            Signee signee = new Signee();
            signee.setObjectId(assignee.getObjectId());
            signee.setId(assignee.getId());
            signees.add(signee);
        }
        signers.setSigners(signees);
        // Redraws the whole list, because the adapter's data was replaced rather than edited.
        signers.notifyDataSetChanged();
        show(R.id.page_view_signers, true);
    }

    @Override
    public void hideSignature(SignatureFile signatureFile) {
        show(R.id.page_view_signers, false);
    }

    @Override
    public void setSignatureEnabled(boolean enabled) {
        show(R.id.page_view_sign, enabled);
    }

    @Override
    public void hideSignatureTools() {
        setSignatureEnabled(false);
    }

    /** Signs, or first asks for the user's own signature when none is stored. */
    @Override
    public void showSignatureOptions(SignatureFile signatureFile, boolean enabled) {
        if (enabled) {
            // Signing resumes in onActivityResult once the dialog answers; without the dialog,
            // sign() runs at once.
            FragmentLauncher.showFragmentForResult(this, REQUEST_SIGNATURE, 8, SignatureDialogFragment.class.getName(), null, null);
        } else {
            sign();
        }
    }

    /** The members offered as signees; a tap adds one. */
    @Override
    public void showAttachments(List<SignerInfo> signerInfos) {
        ViewGroup members = findViewById(R.id.page_view_members);
        show(R.id.page_view_members, true);
        // Removes every row except the last two children, which stay as fixed controls. For
        // example, with five children, three are removed. New rows are then inserted before those
        // two, so the fixed controls stay at the end.
        members.removeViews(0, members.getChildCount() - 2);
        for (final SignerInfo signer : signerInfos) {
            TextView row = new TextView(this);
            row.setText(DisplayNames.getDisplayName(signer));
            row.setPadding(24, 24, 24, 24);
            // A tap sends the member's id as the only recipient, with no e-mail addresses.
            row.setOnClickListener(v -> presenter.signWithRecipients(presenter.getSignatureFile(), new String[]{signer.getId()}, null));
            members.addView(row, members.getChildCount() - 2);
        }
    }

    @Override
    public void showSignatureCreated(SignatureFile signatureFile) {
        status(getString(R.string.Signature_file_created));
        showSignature(signatureFile);
    }

    @Override
    public void showSignatureUpdated(SignatureFile signatureFile) {
        status(getString(R.string.Signature_file_updated));
        showSignature(signatureFile);
    }

    @Override
    public void showSignatureSent(SignatureFile signatureFile) {
        // A sent signature file is shown the same way as an updated one.
        showSignatureUpdated(signatureFile);
    }

    @Override
    public void showSignDone() {
        // The presenter reloads the view before the status line reports the signing.
        presenter.refreshView();
        status(getString(R.string.Signed));
    }

    @Override
    public void onUploadCompleted() {
        // A finished upload is reported the same way as a finished signing.
        showSignDone();
    }

    @Override
    public void onUploadFailed() {
        status(getString(R.string.Something_went_wrong));
    }

    /** A step of making the signature file failed. */
    @Override
    public void showLoading() {
        onUploadFailed();
    }

    @Override
    public void showErrorMessage(int statusCode, String errorMessage) {
        // A null message falls back to the generic text, and the status code is not shown.
        status(errorMessage != null ? errorMessage : getString(R.string.Something_went_wrong));
    }

    @Override
    public void showWarningMessage(int statusCode, String errorMessage) {
        // Warnings, network errors, statuses, signature errors and result codes all end up on the
        // same status line through showErrorMessage.
        showErrorMessage(statusCode, errorMessage);
    }

    @Override
    public void showNetworkError(int statusCode, String errorMessage) {
        showErrorMessage(statusCode, errorMessage);
    }

    @Override
    public void showStatus(int statusCode, String errorMessage) {
        showErrorMessage(statusCode, errorMessage);
    }

    @Override
    public void showSignatureError(int statusCode, String errorMessage) {
        showErrorMessage(statusCode, errorMessage);
    }

    @Override
    public void showResultCode(int resultCode, String data) {
        showErrorMessage(resultCode, data);
    }

    // What the presenter never asks of this screen.

    @Override
    public void showSettings() {
    }

    @Override
    public void showItemSelected(Page selectedPage) {
    }

    @Override
    public void showItemDetails(Page item) {
    }

    @Override
    public void showSearchResults(List<String> keywords, List<Actor> users) {
    }

    @Override
    public void showFileCopy(File2 fileEntity, String message, String data) {
    }

    @Override
    public void showDrawer() {
    }

    @Override
    public void showRename(String message, String data, File2 fileEntity) {
    }

    @Override
    public void showItemRename(Page item, String message) {
    }

    @Override
    public void hideOptionsMenu() {
    }

    @Override
    public void showFileShare(File2 file, String token, String url, String title) {
    }

    @Override
    public void restoreState(Bundle extra) {
    }

    @Override
    public void showItemNote(Page item, String message) {
    }

    @Override
    public void showFileList(List<File2> files) {
    }

    @Override
    public void dismissSignatureDialog() {
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public void showEmptyFileList() {
    }

    @Override
    public void showFileSelect() {
    }

    @Override
    public void showAnnotations(List<Actor> userDetails) {
    }

    @Override
    public void showAnnotationEditor(Page item, String type, String message, String text) {
    }

    @Override
    public void showConfirm(UserBinder signeeVO) {
    }

    @Override
    public void showSignatureRemoved(SignatureFile signatureFile) {
    }

    @Override
    public void refreshSignatures() {
    }

    @Override
    public void showPermissionDialog(UserBinder vo) {
    }

    @Override
    public void onSignatureUpdated() {
    }

    @Override
    public void showDefaultName(String name) {
    }

    @Override
    public void showSignatureName(String name) {
    }

    @Override
    public void showSignaturePath(String path) {
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each interaction is reported to BaseActivity.userActive after the framework's own
        // handling.
        com.belrazo.binder.common.base.BaseActivity.userActive(this);
    }
}

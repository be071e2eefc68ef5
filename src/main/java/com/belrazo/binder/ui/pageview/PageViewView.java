/*
 * Screen contract for the page viewer. It has calls to show files, items and search results;
 * dialogs for renaming, sharing, copying and permissions; messages keyed by a status code; and
 * each stage of a signature file. The signature callbacks in this package end their chains here:
 * on success they call showSignatureCreated or showSignatureUpdated, picked by their isCreate
 * flag, and on failure showLoading. Both follow hideProgress, which PageViewView gets through
 * BaseView since it is not declared here.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignerInfo;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface PageViewView extends BaseView {


	public void setRefreshing(boolean state);

	public void showFiles(List<Entity> files);

	public void showFileDetails(Entity file);

	public void showSettings();

	public void showFileNotFound();

	public void showFileSelected(File2 file);

	public void dismissProgress();

	public void setEditable(boolean enabled);

	public void showSearchResults(List<String> keywords, List<Actor> users);

	public void showItemDetails(Page item);

	public void showItemSelected(Page selectedPage);

	public void hideSignatureTools();

	/**
	 * The only query in this contract; every other method returns void.
	 */
	public Entity getCurrentFile();

	public void showFileCopy(File2 fileEntity, String message, String data);

	public void showDrawer();

	public void showSignatureOptions(SignatureFile signatureFile, boolean enabled);

	public void showRename(String message, String data, File2 fileEntity);

	public void showFileInfo(File2 fileEntity);

	public void showItemRename(Page item, String message);

	/**
	 * Like showWarningMessage, showNetworkError, showStatus and showSignatureError, this takes a
	 * status code and a message.
	 */
	public void showErrorMessage(int statusCode, String errorMessage);

	public void hideOptionsMenu();

	public void showFileShare(File2 file, String token, String url,
							  String title);


	public void restoreState(Bundle extra);

	public void showItemNote(Page item, String message);

	public void showFileList(List<File2> files);

	public void showWarningMessage(int statusCode, String errorMessage);

	public void showPageIndex(int pageIndex);

	public void showNetworkError(int statusCode, String errorMessage);

	public void dismissSignatureDialog();

	public void showStatus(int statusCode, String errorMessage);

	public void showSignatureError(int statusCode, String errorMessage);

	public void showLoading();

	public void showEmptyView();

	public void showEmptyFileList();

	public void showFileSelect();

	public void showAttachments(List<SignerInfo> signerInfos);

	public void showAnnotations(List<Actor> userDetails);

	public void showAnnotationEditor(Page item, String type, String message, String text);

	public void showSignature(SignatureFile signatureFile);

	public void showSignatureSent(SignatureFile signatureFile);

	/**
	 * Both this and showSignatureUpdated receive the presenter's stored signatureFile when called
	 * from the signature callbacks in this package.
	 */
	public void showSignatureCreated(SignatureFile signatureFile);

	public void showSignatureUpdated(SignatureFile signatureFile);

	public void showConfirm(UserBinder signeeVO);

	public void hideSignature(SignatureFile signatureFile);

	public void showSignDone();

	public void showSignatureRemoved(SignatureFile signatureFile);

	public void setSignatureEnabled(boolean enabled);

	/**
	 * Takes the Binder2, a Bundle of arguments and an edit mode flag.
	 */
	public void showPageGroup(Binder2 binder2, Bundle args, boolean isEditMode);

	public void refreshSignatures();

	public void showPermissionDialog(UserBinder vo);

	public void showResultCode(int resultCode, String data);
}

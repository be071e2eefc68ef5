package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.flow.FlowView;

public interface TodoView extends FlowView {
    void showCopyOrMove(boolean isMove);

    void refreshAttachments();

    void refreshComments();

    void onTodoCopied();

    void onTodoMoved();

    void setTodo(BinderTodo todo);

    void showBoardLoading(long boardId);

    void setPinned(boolean isPinned);

    void showComments(java.util.List<com.belrazo.binder.model.entity.Feed> comments);

    /**
     * Called before the server confirms the comment, with the mention ids, or null for media
     * comments.
     */
    void onCommentCreated(java.util.List<String> mentionIds, com.belrazo.binder.model.entity.Member author);

    void hideUploadProgress();

    void showError(int errorCode, String message);

    void refreshDetail();
}

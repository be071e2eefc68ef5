/*
 * Declares chat operations on a Folder: sending text, web links, links, files, events and
 * key/value pairs, loading items, deleting chat content or files, and setting a content-filter
 * listener. Most send methods return a JsonResponse and also take a Callback<File2>, while
 * sendWebLink and postEvent report only through the callback. cleanup releases whatever an
 * implementation holds.
 */
package com.belrazo.binder.model.interactor;

import android.net.Uri;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;

import java.util.Map;

public interface ChatInteractor
{
	void sendChatPair(ChatPair pair);
	/**
	 * Items come back through a Callback<File2>, together with the offset, max, direction and
	 * direct-message flag the caller chose.
	 */
	void loadItems(Folder items, int offset, int max, String direction, boolean withDirectMessage, Callback<File2> listener);
	void deleteChatContent(BinderInfo info);
	void setChatContentFilteredListener(OnChatContentFilteredListener listener);

	JsonResponse sendText(Folder folder, String text, String clientId, boolean direct_to_binder, ChatContent param, Callback<File2> listener);

	void sendWebLink(
			Folder folder, String title, String url, int width, int height, String vid, boolean clientId, ChatContent direct_to_binder, int param, Callback<File2> listener);

	JsonResponse sendLink(Folder folder, String title, String uri, boolean text, Callback<File2> listener);

	JsonResponse sendFile(Folder folder, Uri uri, String type, boolean dateStart, ChatContent dateEnd, Callback<File2> location);

	JsonResponse sendEventWithProperties(Folder folder, String schedule, String vid, long dateStart, long dateEnd, String location, Map<String, String> meetInfo, boolean clientId, ChatContent direct_to_binder, Callback<File2> param);

	JsonResponse sendEvent(Folder folder, String scheduledStartTime, String scheduledEndTime, long scheduledExpireTime, long bindingProps, String fileType, String base64_hash, boolean fileId, ChatContent direct_to_binder, Callback<File2> dtEnd);

    /**
     * deleteFile reports through a Callback<Void>, so only completion or an error comes back, not
     * a file.
     */
    void deleteFile(File2 file, Callback<Void> listener);

	void postEvent(
			Folder folder, String title, String myProps, long message, long scheduledStartTime, String scheduledEndTime, String timestamp, long boardId, boolean binderId, ChatContent content, Callback<File2> param);

	void cleanup();

	/**
	 * Mutable key and value strings handed to sendChatPair; both fields are public and start out
	 * null.
	 */
	class ChatPair
	 {
	    	public String key;
	    	public String value;
	}
}

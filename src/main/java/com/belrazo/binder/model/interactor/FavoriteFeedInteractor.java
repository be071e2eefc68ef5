/*
 * Turns the favorites list that BaseFeedInteractor subscribes to into Feed objects, one per
 * favorite binder, each identified by that binder's "last_feed" key. The first reply fills the
 * inherited feedCache and nameCache and hands the feeds to the subscribe callback. Later replies
 * carry per-binder ADD, UPDATE or DELETE entries that edit the same caches and reach the
 * FeedChangeListener as grouped lists. Cached Feed instances are reused, so the first list and
 * later events refer to the same objects until cleanup clears the caches.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFeedInteractor extends BaseFeedInteractor {

    private static final String TAG = BaseFeedInteractor.class.getSimpleName();

    @Override
    protected void onFavoritesLoaded(JsonResponse resp, Callback<List<Feed>> callback) {
        // A null response is logged, and the callback gets an empty list.
        if(resp == null){
            Log.w(TAG, "no response");
            if(callback != null){
                callback.onCompleted(new ArrayList<Feed>());
            }
            return;
        }

        // A success with no data or an empty favorites list still completes, with an empty list.
        if(resp.getType() == JsonResponse.Type.SUCCESS){
            List<Feed> result = new ArrayList<Feed>();
            JsonResponseData data = resp.getData();
            if(data != null){
                List<JsonResponseData> favorites = data.getList("favorites");
                if(favorites != null && !favorites.isEmpty()){
                    for(JsonResponseData i: favorites){
                        // The favorite's id is a binder id; feedId and binderId hold the same
                        // value.
                        String feedId = i.getString("id");
                        String binderId = feedId;
                        String last_feed_id = FeedKeys.build(binderId, "", "last_feed");
                        // The cache key is the binder id followed by the built feed id: for binder
                        // id b it is b + FeedKeys.build(b, "", "last_feed"), the same key
                        // onFavoritesChanged builds.
                        Feed feed = feedCache.get(binderId + last_feed_id);
                        if(feed == null){
                            feed = new Feed();
                            feed.setBinderId(binderId);
                            feed.setId(last_feed_id);
                            feedCache.put(binderId + last_feed_id, feed);
                            // nameCache lets a DELETE find the feed id from the binder id alone.
                            nameCache.put(binderId, last_feed_id);
                        }
                        // A binder listed twice yields the same Feed instance twice in the result.
                        result.add(feed);
                    }
                }
            }

            if(callback != null){
                callback.onCompleted(result);
            }

        }else{
            // Any non-SUCCESS type goes to onError with the server's code and message, and the
            // caches stay as they were.
            if(callback != null){
                callback.onError(resp.getErrorCode(), resp.getErrorMessage());
            }
        }
    }

    @Override
    protected void onFavoritesChanged(JsonResponse resp) {
        if(resp == null){
            Log.w(TAG, "no response");
            return;
        }

        // Non-SUCCESS change replies are dropped without logging or listener calls.
        if(resp.getType() == JsonResponse.Type.SUCCESS){
            List<Feed> insert = null;
            List<Feed> update = null;
            List<Feed> delete = null;

            JsonResponseData data = resp.getData();
            if(data != null){
                List<JsonResponseData> favorites = data.getList("favorites");
                if(favorites != null && !favorites.isEmpty()){
                    for(JsonResponseData i: favorites){
                        String binderId = i.getString("id");
                        String last_feed_id = FeedKeys.build(binderId, "", "last_feed");
                        String operation = i.getString("operation");

                        // ADD reuses a cached Feed when the binder is already known, yet still
                        // reports it as added.
                        if("ADD".equals(operation)){
                            Feed feed = feedCache.get(binderId + last_feed_id);
                            if(feed == null){
                                feed = new Feed();
                                feed.setBinderId(binderId);
                                feed.setId(last_feed_id);
                                feedCache.put(binderId + last_feed_id, feed);
                                nameCache.put(binderId, last_feed_id);
                            }
                            if(insert == null){
                                insert = new ArrayList<Feed>();
                            }
                            insert.add(feed);

                        }else if("UPDATE".equals(operation)){
                            // UPDATE reports only binders already cached; an unknown id creates
                            // nothing.
                            Feed feed = (Feed)feedCache.get(binderId + last_feed_id);
                            if(feed != null){
                                if(update == null){
                                    update = new ArrayList<Feed>();
                                }
                                update.add(feed);
                            }

                        }else if("DELETE".equals(operation)){
                            // Removing from nameCache first means a repeated DELETE for the same
                            // binder finds no name and reports nothing.
                            String name = nameCache.remove(binderId);
                            if(!StringUtils.isEmpty(name)){
                                Feed feed = feedCache.remove(binderId + name);
                                if(feed != null){
                                    if(delete == null){
                                        delete = new ArrayList<Feed>();
                                    }
                                    delete.add(feed);
                                }
                            }
                        }
                    }
                }
            }

            // Listener events fire once per reply in the order added, updated, deleted, and empty
            // groups are skipped.
            if(listener != null){
                if(insert != null && !insert.isEmpty()){
                    listener.onAdded(insert);
                }

                if(update != null && !update.isEmpty()){
                    listener.onUpdated(update);
                }

                if(delete != null && !delete.isEmpty()){
                    listener.onDeleted(delete);
                }
            }
        }
    }
}

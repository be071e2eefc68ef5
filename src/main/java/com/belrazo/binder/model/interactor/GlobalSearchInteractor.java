package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.isdk.protocol.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the signed-in user's binders: by keyword (search) or by kind of item (searchAggregated:
 * open or closed to-dos, files, pending or completed signatures), a page at a time.
 */
public interface GlobalSearchInteractor {

    /** Items created between two times (ms); 0 leaves an end open. */
    class DateRange {
        public final long from;
        public final long to;

        public DateRange(long from, long to) {
            this.from = from;
            this.to = to;
        }
    }

    /** A search by keyword, optionally narrowed to item types and a date range. */
    class SearchCriteria {
        private final JSONObject query = new JSONObject();

        public SearchCriteria(String keyword, List<String> types, DateRange range, int start, int limit) {
            try {
                query.put("keyword", keyword);
                if (types != null) query.put("types", new JSONArray(types));
                if (range != null) query.put("from", range.from).put("to", range.to);
                query.put("start", start).put("limit", limit);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public JSONObject getQuery() {
            return query;
        }

        @Override
        public String toString() {
            return query.toString();
        }
    }

    /** A search for one kind of item, in pages. */
    class SearchSource {
        private final String type;
        private final String status;
        private int start;
        private int limit = 20;
        private String assignee;
        private String creator;

        private SearchSource(String type, String status) {
            this.type = type;
            this.status = status;
        }

        public static SearchSource openTodos() {
            return new SearchSource("todo", "open");
        }

        public static SearchSource closedTodos() {
            return new SearchSource("todo", "closed");
        }

        public static SearchSource files() {
            return new SearchSource("file", null);
        }

        public static SearchSource pendingSignatures() {
            return new SearchSource("signature", "pending");
        }

        public static SearchSource completedSignatures() {
            return new SearchSource("signature", "completed");
        }

        public SearchSource setStart(int start) {
            this.start = start;
            return this;
        }

        public SearchSource setCount(int count) {
            this.limit = count;
            return this;
        }

        /** Narrows to items assigned to the user ("me"), to someone else ("others") or to no one ("none"). */
        private SearchSource assignee(String who) {
            this.assignee = who;
            return this;
        }

        public SearchSource assignedToYou() {
            return assignee("me");
        }

        public SearchSource assignedToMe() {
            return assignee("me");
        }

        public SearchSource assignedToOthers() {
            return assignee("others");
        }

        public SearchSource unassigned() {
            return assignee("none");
        }

        public SearchSource createdByMe() {
            this.creator = "me";
            return this;
        }

        public SearchSource createdByOthers() {
            this.creator = "others";
            return this;
        }

        public void applyTo(JsonRequest req) {
            try {
                JSONObject query = new JSONObject().put("types", new JSONArray().put(type))
                        .put("start", start).put("limit", limit);
                if (status != null) query.put("status", status);
                if (assignee != null) query.put("assignee", assignee);
                if (creator != null) query.put("creator", creator);
                req.addDataItem("query", query);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public String toString() {
            return "SearchSource{" + type + ", " + status + ", start=" + start + '}';
        }
    }

    /** The narrowing of a search source to whom its items are assigned, as a mapping of sources. */
    class Filters {
        public static SearchSource assignedToYou(SearchSource source) {
            return source.assignedToMe();
        }

        public static SearchSource assignedToOthers(SearchSource source) {
            return source.assignedToOthers();
        }

        public static SearchSource unassigned(SearchSource source) {
            return source.unassigned();
        }
    }

    /** A search by keyword in some categories of item (member, file, todo, ...), paged, under an id. */
    class SearchRequest {
        private final String id;
        private final List<String> categories = new ArrayList<>();
        private String keyword;
        private int offset;
        private int limit = 20;

        public SearchRequest(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public SearchRequest addCategory(String category) {
            categories.add(category);
            return this;
        }

        public SearchRequest setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public SearchRequest setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public SearchRequest setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public SearchCriteria toCriteria() {
            return new SearchCriteria(keyword, categories, null, offset, limit);
        }
    }

    /** One item found. */
    class SearchResult {
        private String boardId;
        private String userBoardId;
        private String itemObjectId;
        private String itemId;
        private String itemType;
        private long feedSequence;

        public void setBoardId(String boardId) {
            this.boardId = boardId;
        }

        public String getBoardId() {
            return boardId;
        }

        /** The binder that the item is in. */
        public String getBinderId() {
            return boardId;
        }

        /** Where in the binder the item was found: its feed sequence. */
        public long getExtra() {
            return feedSequence;
        }

        public void setUserBoardId(String userBoardId) {
            this.userBoardId = userBoardId;
        }

        public void setItemObjectId(String itemObjectId) {
            this.itemObjectId = itemObjectId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemType(String itemType) {
            this.itemType = itemType;
        }

        public void setFeedSequence(long feedSequence) {
            this.feedSequence = feedSequence;
        }

        public long getFeedSequence() {
            return feedSequence;
        }

        /** The binder that the item is in. */
        public com.belrazo.binder.model.entity.BinderInfo getBinderObject() {
            return new com.belrazo.binder.model.entity.BinderInfo(boardId);
        }

        /** The item found, as the entity of its type. */
        public Entity getEntity() {
            Entity e = "todo".equals(itemType) ? new BinderTodo()
                    : "signature".equals(itemType) ? new SignatureFile() : new File2();
            e.setObjectId(itemObjectId);
            e.setId(itemId);
            return e;
        }

        /** The object of the item found (for a member, its binder). */
        public String getObjectId() {
            return itemObjectId;
        }
    }

    /** A page of results; the sequence names the search for clearCache. */
    class SearchResponse {
        private String sequence;
        private int count;
        private final List<SearchResult> results = new ArrayList<>();

        public void setSequence(String sequence) {
            this.sequence = sequence;
        }

        public String getSequence() {
            return sequence;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void addResult(SearchResult result) {
            results.add(result);
        }

        public List<SearchResult> getResults() {
            return results;
        }
    }

    void search(SearchCriteria criteria, Callback<SearchResponse> callback);

    default void search(SearchRequest request, Callback<SearchResponse> callback) {
        search(request.toCriteria(), callback);
    }

    /** Stops waiting for a search under the id; the stand-in backend answers each at once. */
    default void cancel(String searchId) {
    }

    void searchAggregated(SearchSource searchSrc, Callback<SearchResponse> callback);

    void clearCache(String sequence);

    void cleanup();
}

// Stand-in for the maker's com.belrazo.core.ContactManager (not obtainable): the signed-in user's
// contacts as the backend keeps them: org members page by page (the first page also kept as the
// local cache), keyword search, relations (clients or their staff) and collaborators (people of
// other orgs sharing a binder), each handed out through a filter.
package com.belrazo.core;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.AssigneeItem;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.RelationContact;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.AppExecutors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactManager {
    /** Which contacts a page hands out. */
    public interface Filter {
        boolean accept(Assignee assignee);
    }

    /** Receives a page of contacts. */
    public interface PageCallback extends ContactsRepository.Item {
    }

    private int pageSize = 50;
    private final List<Assignee> cache = new ArrayList<>();
    private String cacheUserId;
    private boolean cacheHasNext = true;
    private long cacheNext = 0;
    private final List<ContactListener<AssigneeItem>> itemListeners = new CopyOnWriteArrayList<>();
    private final List<ContactListener<RelationContact>> relationListeners = new CopyOnWriteArrayList<>();

    /** How many contacts the backend sends a page. */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void addItemListener(ContactListener<AssigneeItem> l) {
        itemListeners.add(l);
    }

    public void removeItemListener(ContactListener<AssigneeItem> l) {
        itemListeners.remove(l);
    }

    public void addRelationListener(ContactListener<RelationContact> l) {
        relationListeners.add(l);
    }

    public void removeRelationListener(ContactListener<RelationContact> l) {
        relationListeners.remove(l);
    }

    /** The first page as last loaded, through the filter. */
    public void retrieveCache(Filter filter, ContactsRepository.Item callback) {
        String me = SdkClient.getInstance().getUserObjectId();
        if (me == null || !me.equals(cacheUserId)) {
            callback.onPageLoaded(new ArrayList<Assignee>(), true, 0);
            return;
        }
        callback.onPageLoaded(filter(cache, filter), cacheHasNext, cacheNext);
    }

    /** A page of the user's contacts from start. */
    public void loadPage(Filter filter, long start, boolean includeDisabled, ContactsRepository.Item callback) {
        readContacts(null, filter, start, includeDisabled, callback);
    }

    /** A page of the user's contacts matching the keyword (name, email or phone) from start. */
    public void search(String keyword, Filter filter, long start, boolean includeDisabled, ContactsRepository.Item callback) {
        readContacts(keyword, filter, start, includeDisabled, callback);
    }

    /** The user's relations. */
    public List<RelationContact> getRelationContacts() {
        List<RelationContact> out = new ArrayList<>();
        for (String[] p : people("READ_RELATIONS")) out.add(new RelationContact(p[1], p[0]));
        return out;
    }

    /** The user's relations whose name, email or phone contains the keyword. */
    public List<Assignee> searchRelationContacts(String keyword) {
        return new ArrayList<Assignee>(matching(getRelationContacts(), keyword));
    }

    /** People of other orgs who share a binder with the user. */
    public List<AssigneeItem> getCollaborators() {
        List<AssigneeItem> out = new ArrayList<>();
        for (String[] p : people("READ_COLLABORATORS")) out.add(new AssigneeItem(p[1], p[0]));
        return out;
    }

    public List<AssigneeItem> searchCollaborators(String keyword) {
        return matching(getCollaborators(), keyword);
    }

    /** The org members of these users. */
    public void queryMembers(List<String> userIds, Callback<List<GroupMember>> callback) {
        SdkClient sdk = SdkClient.getInstance();
        List<GroupMember> members = new ArrayList<>();
        for (String userId : userIds) {
            String orgId = sdk.getValue(userId, null, "org_id");
            if (orgId != null) members.add(new GroupMember(orgId, userId));
        }
        callback.onCompleted(members);
    }

    private static <T extends Assignee> List<T> matching(List<T> people, String keyword) {
        String k = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<T> out = new ArrayList<>();
        for (T a : people) {
            for (String v : new String[]{a.getName(), a.getEmail(), a.getPhoneNumber()}) {
                if (v != null && v.toLowerCase(Locale.ROOT).contains(k)) {
                    out.add(a);
                    break;
                }
            }
        }
        return out;
    }

    private static List<Assignee> filter(Collection<? extends Assignee> users, Filter filter) {
        List<Assignee> out = new ArrayList<>();
        for (Assignee a : users) {
            if (filter == null || filter.accept(a)) out.add(a);
        }
        return out;
    }

    private void readContacts(final String keyword, final Filter filter, final long start, boolean includeDisabled,
                              final ContactsRepository.Item callback) {
        JsonRequest req = new JsonRequest("READ_CONTACTS");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("start", start);
        req.addDataItem("limit", pageSize);
        req.addDataItem("include_disabled", includeDisabled);
        if (keyword != null) req.addDataItem("keyword", keyword);
        SdkClient.getInstance().sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (!response.isSuccess() || response.getData() == null) {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                    return;
                }
                JsonResponseData data = response.getData();
                List<Assignee> users = new ArrayList<>();
                for (JsonResponseData item : data.getList("contacts")) {
                    users.add(new GroupMember(item.getString("org_id"), item.getString("id")));
                }
                boolean hasNext = data.getBoolean("has_next");
                long next = data.getLong("next_sequence");
                if (keyword == null && start == 0) {
                    cache.clear();
                    cacheUserId = SdkClient.getInstance().getUserObjectId();
                    cache.addAll(users);
                    cacheHasNext = hasNext;
                    cacheNext = next;
                }
                final List<Assignee> page = filter(users, filter);
                // Pages come back as server answers do: after the caller's current step.
                AppExecutors.mainHandler().post(() -> callback.onPageLoaded(page, hasNext, next));
            }
        });
    }

    private static List<String[]> people(String op) {
        JsonRequest req = new JsonRequest(op);
        req.setRequestId(UUID.randomUUID().toString());
        JsonResponse response = SdkClient.getInstance().sendRequest(req, null);
        List<String[]> out = new ArrayList<>();
        if (response.isSuccess() && response.getData() != null) {
            for (JsonResponseData item : response.getData().getList("contacts")) {
                out.add(new String[]{item.getString("id"), item.getString("org_id")});
            }
        }
        return out;
    }
}

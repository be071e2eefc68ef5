package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.ContactServiceImpl;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.isdk.SdkClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchInteractorTest {
    private GlobalSearchInteractorImpl search;

    @Before
    public void setUp() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        search = new GlobalSearchInteractorImpl();
    }

    private List<String> found(GlobalSearchInteractor.SearchSource source) {
        Result<GlobalSearchInteractor.SearchResponse> r = new Result<>();
        search.searchAggregated(source, r);
        List<String> ids = new ArrayList<>();
        for (GlobalSearchInteractor.SearchResult result : r.ok().getResults()) ids.add(result.getItemId());
        return ids;
    }

    @Test
    public void searchByKeywordAndByKind() {
        Result<GlobalSearchInteractor.SearchResponse> tax = new Result<>();
        search.search(new GlobalSearchInteractor.SearchCriteria("TAX", null, null, 0, 20), tax);
        assertEquals(2, tax.ok().getCount());
        assertEquals("tax.pdf", tax.value.getResults().get(0).getEntity().getString("name"));
        assertEquals("Send tax documents", tax.value.getResults().get(1).getEntity().getString("name"));

        assertEquals("[TD_docs, TD_call, TD_sign]", found(GlobalSearchInteractor.SearchSource.openTodos()).toString());
        BinderTodo call = new BinderTodo();
        call.setObjectId("B_plan");
        call.setId("TD_call");
        TodoInteractorImpl todo = new TodoInteractorImpl();
        todo.init(call, null);
        // Completing TD_call moves it to the closed list. The open list is then TD_docs followed
        // by TD_sign, so starting at index 1 leaves only TD_sign.
        todo.setCompleted(true, new Result<>());
        assertEquals("[TD_call]", found(GlobalSearchInteractor.SearchSource.closedTodos()).toString());
        GlobalSearchInteractor.SearchSource secondPage = GlobalSearchInteractor.SearchSource.openTodos();
        secondPage.setStart(1);
        assertEquals("[TD_sign]", found(secondPage).toString());
        // SF_plan is the only pending signature and none are completed, so an empty kind yields
        // [].
        assertEquals("[SF_plan]", found(GlobalSearchInteractor.SearchSource.pendingSignatures()).toString());
        assertEquals("[]", found(GlobalSearchInteractor.SearchSource.completedSignatures()).toString());

        ContactServiceImpl contacts = new ContactServiceImpl();
        contacts.init(SdkFactory.getClient(), null);
        Result<Collection<ContactInfo>> people = new Result<>();
        contacts.retrieveContacts(people);
        List<String> names = new ArrayList<>();
        for (ContactInfo c : people.ok()) names.add(c.getName());
        // The contact names are compared in the collection's iteration order.
        assertEquals("[Bob Baker, Carol Client]", names.toString());
    }
}

package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.core.factory.TodoFactory;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.MeetingEntity;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TodoInteractorImpl2 implements TodoInteractor {
    private static final String TAG = "z";
    /**
     * Set by init and cleared by cleanup; update events are dropped while it is null.
     */
    private TodoListener listener;
    /**
     * Set by init; every request method dereferences it, so calling one before init throws a
     * NullPointerException.
     */
    private BinderInfo binder;
    /**
     * Id of the live subscription, also used as its request id; null when none is open.
     */
    private String resId;
    private SdkClient client;
    private Map<String, Todo> todoCache = new HashMap<>();

    public TodoInteractorImpl2(){
        client = SdkFactory.getClient();
    }

    private void handleCreateTodoResponse(JsonResponse resp, Callback<BinderTodo> callback){
        JsonResponseData json = resp.getData();
        BinderTodo todo = null;
        if(json != null){
            String id = json.getString("todo_id");
            todo = new BinderTodo();
            todo.setId(id);
            todo.setBinderId(binder.getBinderId());
        }

        if(callback != null){
            callback.onCompleted(todo);
        }
    }

    private void handleTodoListResponse(JsonResponse resp, Callback<List<Todo>> callback){
        if(resp.getType() == JsonResponse.Type.SUCCESS){
            List<Todo> result = new ArrayList<Todo>();

            String[] data = resp.getStringArray("data");
            if(data != null){
                for(String i: data){
                    Todo todo = todoCache.get(i);
                    if(todo == null){
                        String todoType = client.getValue(binder.getBinderId(), i, "todo_type");
                        todo = TodoFactory.create(todoType);
                        todo.setId(i);
                        todo.setBinderId(binder.getBinderId());
                        todoCache.put(i, todo);
                    }
                    result.add(todo);
                }
            }

            if(callback != null){
                callback.onCompleted(result);
            }

        } else{
            if(callback != null){
                callback.onError(resp.getErrorCode(), resp.getErrorMessage());
            }
        }
    }

    private void handleTodoUpdates(JsonResponse resp){

        if(resp.getType()==JsonResponse.Type.SUCCESS){
            List<Todo> insert = null;
            List<Todo> update = null;
            List<Todo> delete = null;

            JsonResponseData data = resp.getData();
            if(data != null){
                List<JsonResponseData> todos = data.getList("todos");
                if(todos != null){
                    String todoId = null;
                    for(JsonResponseData t: todos){
                        todoId = t.getString("id");
                        String todoType = client.getValue(binder.getBinderId(), todoId, "todo_type");
                        String operation = t.getString("operation");

                        if("ADD".equals(operation)){
                            Todo todo = todoCache.get(todoId);
                            if(todo == null){
                                todo = TodoFactory.create(todoType);
                                todo.setId(todoId);
                                todo.setBinderId(binder.getBinderId());
                                todoCache.put(todoId, todo);
                            }
                            if(insert == null){
                                insert = new ArrayList<Todo>();
                            }
                            insert.add(todo);

                        }else if("UPDATE".equals(operation)){
                            Todo todo = todoCache.get(todoId);
                            if(todo != null){
                                if(update == null){
                                    update = new ArrayList<Todo>();
                                }
                                update.add(todo);
                            }

                        }else if("DELETE".equals(operation)){
                            Todo todo = todoCache.remove(todoId);
                            if(todo != null){
                                if(delete == null){
                                    delete = new ArrayList<Todo>();
                                }
                                delete.add(todo);
                            }
                        }
                    }
                }
            }

            // Events fire once per reply in the order added, updated, deleted, skipping empty
            // groups.
            if(listener != null){
                if(insert != null && !insert.isEmpty()){
                    listener.onTodosAdded(insert);
                }
                if(update != null && !update.isEmpty()){
                    listener.onTodosUpdated(update);
                }
                if(delete != null && !delete.isEmpty()){
                    listener.onTodosDeleted(delete);
                }
            }

        }
    }

    private void cancelSubscription(){
        // StringUtils.isEmpty covers both null and "", so with no subscription open this does
        // nothing.
        if(!StringUtils.isEmpty(resId)){
            client.removeSubscription(resId);
            resId = null;
        }
    }

    @Override
    public void getTodoList(final Callback<List<Todo>> callback) {
        // Closing the previous subscription first keeps at most one handler receiving updates, and
        // its handler is registered before the request goes out.
        cancelSubscription();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        resId = UUID.randomUUID().toString();
        client.addSubscription(resId, new SdkClient.SubscriptionHandler(){

            @Override
            public void onUpdate(JsonResponse resp, String id) {
                handleTodoUpdates(resp);
            }

            @Override
            public void onResponse(JsonResponse resp, String id) {
                handleTodoListResponse(resp, callback);
            }

        });

        // The request id equals the subscription key, tying replies to the handler registered
        // above; the request itself passes no response handler.
        req.setRequestId(resId);
        req.setObjectId(binder.getBinderId());
        req.setSubscribe(true);
        req.addParam("property", "todos");
        Log.i(TAG, "subscribe(), req={}", req);
        client.sendRequest(req, null);
    }

    @Override
    public void moveTodo(Todo todo, Todo beforeTodo, final Callback<Void> callback) {
        if(todo == null){
            Log.w(TAG, "moveTodo(), <todo> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REORDER_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getBinderId());
        req.addParam("src_todo", todo.getId());
        if(beforeTodo != null){
            req.addParam("before_todo", beforeTodo.getId());
        }
        Log.i(TAG, "moveTodo(), req={}", req);
        client.sendRequest(req, new SdkClient.ResponseHandler(){

            @Override
            public void onResponse(JsonResponse resp, String id) {
                if(resp.getType() == JsonResponse.Type.SUCCESS){
                    if(callback != null){
                        callback.onCompleted(null);
                    }
                } else{
                    if(callback != null){
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }

        });
    }

    @Override
    public void retrieveAllTodoList(final Callback<List<Todo>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getBinderId());
        req.addParam("property", "todos");
        Log.i(TAG, "retrieveAllTodoList(), req={}", req);
        client.sendRequest(req, new SdkClient.ResponseHandler(){

            @Override
            public void onResponse(JsonResponse resp, String id) {
                handleTodoListResponse(resp, callback);
            }

        });
    }

    @Override
    public void cleanup() {
        cancelSubscription();
        listener = null;
    }

    @Override
    public void init(BinderInfo binder, TodoListener listener) {
        // A MeetingEntity binder only triggers a warning; it is still stored and used.
        if (binder instanceof MeetingEntity) {
            Log.w(TAG, "init: inner binder not support offline!");
        }

        this.binder = binder;
        this.listener = listener;
    }

    @Deprecated
    @Override
    public void createTodo(String name, String note, List<String> userIds, int editableEditorType,
                            int completableEditorType, final Callback<BinderTodo> callback) {

        // TextUtils.isEmpty is true for both null and "", so either one throws before any request
        // is built.
        if(TextUtils.isEmpty(name)){
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getBinderId());
        req.addParam("name", name);
        if(!TextUtils.isEmpty(note)){
            req.addParam("note", note);
        }
        if(userIds != null && !userIds.isEmpty()){
            req.addParam("mentioned_user_ids", userIds);
        }
        // -1 marks an editor type as unset and leaves its parameter out. For name "Buy", note "",
        // no user ids and both types -1, the request carries only the name.
        if(editableEditorType != -1){
            req.addParam("editable_editor_type", editableEditorType);
        }
        if(completableEditorType != -1){
            req.addParam("completable_editor_type", completableEditorType);
        }
        Log.i(TAG, "createTodo(), req={}", req);
        // The handler forwards only failures, so onCompleted is reached through the response that
        // sendRequest returns, which is checked below.
        JsonResponse resp = client.sendRequest(req, new SdkClient.ResponseHandler() {

            @Override
            public void onResponse(JsonResponse resp, String id) {
                if (resp.getType() != JsonResponse.Type.SUCCESS) {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }

        });

        // a synchronous success result is handled right away
        if(resp.isSuccess()){
            handleCreateTodoResponse(resp, callback);
        }
    }
}

package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A transaction built from a UserBinder. Its board id comes from the binder, and its first id
 * argument comes from the binder's inner board id.
 */
public final class BoardTransaction
        extends Transaction {
    /**
     * Keys skipped when flattening list values, compared case-insensitively.
     */
    private static final String[] EXCLUDED_KEYS = new String[]{"id", "amount_color"};
    private final String tag = BoardTransaction.class.getSimpleName();
    private final UserBinder binder;
    private String[] listValues;

    private BoardTransaction(String userboardId, String transId, UserBinder binder) {
        super(userboardId, transId);
        this.binder = binder;
    }

    static BoardTransaction create(UserBinder binder, String id) {
        return new BoardTransaction(binder.getInnerBoardId(), id, binder);
    }

    @Override
    public final String getBoardId() {
        return this.binder.getBoardId();
    }

    public String[] getListValues() {
        // The result is cached once parsed. If parsing fails it stays null and parsing is retried
        // on the next call.
        if (this.listValues == null) {
            try {
                LinkedList values = new LinkedList();
                JSONArray valuesArr = new JSONArray(this.getData());
                int len = valuesArr.length();

                // Each object's non-excluded values are collected in the order keys() yields them.
                // For example, [{"id":"7","a":"x","b":2}] gives ["x","2"].
                for (int i = 0; i < len; ++i) {
                    JSONObject valueObj = valuesArr.getJSONObject(i);
                    Iterator keys = valueObj.keys();

                    while (keys.hasNext()) {
                        boolean isExcluded = false;
                        String key = (String) keys.next();
                        String[] excludedKeys = EXCLUDED_KEYS;
                        int excludedCount = excludedKeys.length;

                        for (int k = 0; k < excludedCount; ++k) {
                            String excludedKey = excludedKeys[k];
                            if (excludedKey.equalsIgnoreCase(key)) {
                                isExcluded = true;
                                break;
                            }
                        }

                        if (!isExcluded) {
                            values.add(valueObj.get(key).toString());
                        }
                    }
                }

                this.listValues = (String[]) values.toArray(new String[0]);
            } catch (Exception e) {
                Log.w(this.tag, "Malformed listview, {}", this.getData());
            }
        }

        return this.listValues;
    }

    @Override
    public int getTransactionType() {
        return 300;
    }

    public int getUnreadCount() {
        return this.binder.getUnreadFeedCount();
    }

    public UserBinder getUserBinder() {
        return this.binder;
    }

    public boolean isAccessedBeforeCreated() {
        // This is also true when the accessed time equals the created time.
        return this.binder.getAccessedTime() <= this.getCreatedTime();
    }

    public void submitStep(TransactionStep step, final Callback<Void> callback) {
        String btnId = null;
        Iterator req = step.getButtons().iterator();

        // The first button marked primary is the one submitted.
        while (req.hasNext()) {
            Transaction.TransactionButton btn = (Transaction.TransactionButton) req.next();
            if (btn.primary) {
                btnId = btn.id;
                break;
            }
        }

        // When no primary button exists or its id is empty, no request is sent and the callback
        // gets -1.
        if (TextUtils.isEmpty(btnId)) {
            Log.w(this.tag, "Malformed step, {}" + step);
            if (callback != null) {
                callback.onError(-1, "Empty button ID");
            }

        } else {
            JsonRequest req1 = new JsonRequest("SUBMIT_TRANSCATION_STEP");
            req1.setRequestId(UUID.randomUUID().toString());
            req1.setObjectId(this.binderId);
            req1.setItemId(this.itemId);
            req1.addDataItem("step_id", step.getId());
            req1.addDataItem("btn_id", btnId);
            Log.d(this.tag, "submit step, req={}", req1);
            SdkFactory.getClient().sendRequest(req1, new SdkClient.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse resp, String reqId) {
                    Log.d(BoardTransaction.this.tag, "submit step, resp={}", resp);
                    // Any status other than SUCCESS reaches onError. A null callback is skipped.
                    if (resp.getType() == JsonResponse.Type.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }

                }
            });
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && BoardTransaction.class == o.getClass()) {
            if (!super.equals(o)) {
                return false;
            } else {
                BoardTransaction that = (BoardTransaction) o;
                // Equal transactions must also belong to the same binder board id. hashCode mixes
                // in the same value.
                return this.binder.getBoardId().equals(that.binder.getBoardId());
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{Integer.valueOf(super.hashCode()), this.binder.getBoardId()});
    }
}

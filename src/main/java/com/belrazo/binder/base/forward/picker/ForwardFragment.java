/*
 * Lists the user's binders, fetched with a RETRIEVE_LIST request on the userboards property. The
 * source binder is left out when show_current_binder is false. A tap posts a SubscribeEvent
 * carrying the picked binder, the action_id and the fragment's arguments on the default EventBus,
 * then finishes the host activity.
 */
package com.belrazo.binder.base.forward.picker;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Picks the conversation to copy or move something to. The arguments: "action_id" (the event
 * code the picked binder is posted under, with these arguments), "show_current_binder" and
 * "sourceBoardId" (the binder the item is in, left out unless shown). The screen closes on a pick.
 */
public class ForwardFragment extends Fragment {
    /**
     * Kept in step with the adapter's names, so list position i always refers to binders.get(i).
     */
    private final List<UserBinder> binders = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // The argument defaults to true, which leaves source null and keeps each binder with a
        // board id.
        String source = args.getBoolean("show_current_binder", true) ? null : args.getString("sourceBoardId");
        List<String> names = new ArrayList<>();
        SdkClient client = SdkFactory.getClient();
        String userId = client.getUserObjectId();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.addDataItem("property", "userboards");
        // The answer is taken from the return value, so the list is filled before the view is
        // returned.
        JsonResponse resp = client.sendRequest(req, null);
        // A failed or empty answer leaves the list empty.
        if (resp != null && resp.isSuccess() && resp.getData() != null) {
            for (JsonResponseData item : resp.getData().getList("userboards")) {
                UserBinder binder = new UserBinder(item.getString("id"), userId);
                // Adding to both lists in the same step keeps their indices aligned.
                if (!TextUtils.equals(source, binder.getBoardId())) {
                    binders.add(binder);
                    names.add(binder.getName());
                }
            }
        }
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
                // action_id reads as 0 when the argument is absent.
                SubscribeEvent event = new SubscribeEvent(binders.get(position), arguments.getInt("action_id"));
                // The whole bundle travels with the event, so a subscriber also sees
                // sourceBoardId.
                event.setArguments(arguments);
                EventBus.getDefault().post(event);
                // The activity may already be detached, so the null check avoids finishing
                // nothing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return list;
    }
}

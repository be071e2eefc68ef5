/*
 * Fills a plain text list from a list request made when the view is created, and keeps the binders
 * in a field in the same order as the names, so a tapped row's position finds its binder. A tap
 * then posts the choice on the default EventBus and closes the host activity.
 */
package com.belrazo.binder.components.binders.select;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Picks one of the signed-in user's binders (meets left out) as the target of an action. The pick
 * is posted as a SubscribeEvent of the "action_id" argument, carrying the binder and, as its
 * bundle, this screen's arguments (the action and its entity); then the screen closes.
 */
public class SelectBinderFragment extends Fragment {
    /**
     * Filled in onCreateView in row order, so row positions index it directly.
     */
    private final List<UserBinder> binders = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        List<String> names = new ArrayList<>();
        for (UserBinder binder : loadBinders()) {
            binders.add(binder);
            names.add(binder.getName());
        }
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> select(binders.get(position)));
        return list;
    }

    private void select(UserBinder binder) {
        // Without arguments an empty bundle is used, so the event carries action id 0 and an empty
        // bundle.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        SubscribeEvent event = new SubscribeEvent(binder, args.getInt("action_id"));
        event.setArguments(args);
        EventBus.getDefault().post(event);
        // Posting comes before closing; a detached fragment has no activity, so it only posts.
        if (getActivity() != null) getActivity().finish();
    }

    private static List<UserBinder> loadBinders() {
        List<UserBinder> result = new ArrayList<>();
        SdkClient client = SdkFactory.getClient();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setObjectId(client.getUserObjectId());
        req.addDataItem("property", "userboards");
        // The response is read straight from the call's return value, with no callback.
        JsonResponse response = client.sendRequest(req, null);
        // A failed request, or one with no data, gives an empty list, so the screen shows no rows.
        if (!response.isSuccess() || response.getData() == null) return result;
        for (JsonResponseData item : response.getData().getList("userboards")) {
            UserBinder binder = new UserBinder(item.getString("id"), client.getUserObjectId());
            if (!binder.isMeet()) result.add(binder);
        }
        return result;
    }
}

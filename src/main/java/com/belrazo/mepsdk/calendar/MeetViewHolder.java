package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.vo.MeetListItem;
import com.belrazo.mepsdk.R;

/**
 * A meet row of the meet list: topic, day and time, and the restart mark. A tap hands the row's
 * view, tagged with its item, to the list's click listener.
 */
class MeetViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final TextView topicView;
    private final TextView timeView;
    private final TextView restartView;

    MeetViewHolder(Context context, View itemView, View.OnClickListener listener) {
        super(itemView);
        this.context = context;
        topicView = itemView.findViewById(R.id.meet_topic);
        timeView = itemView.findViewById(R.id.meet_time);
        restartView = itemView.findViewById(R.id.meet_restart);
        itemView.setOnClickListener(listener);
    }

    void bind(MeetListItem item, boolean canRestart) {
        UserBinder meet = item.getMeet();
        itemView.setTag(item);
        topicView.setText(meet.getMeetTopic());
        long start = PermissionUtil.getStartTime(meet);
        timeView.setText(context.getString(R.string.meet_list_time, DateUtil.formatDate(start),
                DateUtil.formatTimeOfDay(start), DateUtil.formatTimeOfDay(PermissionUtil.getEndTime(meet))));
        restartView.setVisibility(canRestart ? View.VISIBLE : View.GONE);
    }
}

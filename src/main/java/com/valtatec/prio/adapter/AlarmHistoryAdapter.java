/*
 * Shows a list of alarm records in a RecyclerView, one row per AlarmItem with date, time, icon and
 * title. onCreateViewHolder inflates a row and caches its four views in the inner ViewHolder,
 * onBindViewHolder copies the item at the given index into those views, and getItemCount reports
 * the list size. The list passed to the constructor is held as is, so later changes to it show
 * only once the RecyclerView is notified.
 */
package com.valtatec.prio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatec.prio.R;
import com.valtatec.prio.items.AlarmItem;

import java.util.List;

public class AlarmHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext = null;
    /**
     * Must not be null, because getItemCount calls size on it with no check.
     */
    private List<AlarmItem> mAlarmList = null;

    public AlarmHistoryAdapter(Context mContext, List<AlarmItem> list_alarm) {
        this.mContext = mContext;
        this.mAlarmList = list_alarm;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textSendDate;
        private TextView textSendTime;
        private ImageView imgAlarm;
        private TextView textAlarmTitle;

        ViewHolder(View view) {
            super(view);
            textSendDate = view.findViewById(R.id.ad_alarm_history_text_date);
            textSendTime = view.findViewById(R.id.ad_alarm_history_text_time);
            imgAlarm = view.findViewById(R.id.ad_alarm_history_img_alarm);
            textAlarmTitle=view.findViewById(R.id.ad_alarm_history_text_alarm_title);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_alarm_history_item, viewGroup, false);

        ViewHolder holder = new ViewHolder(view);

        // The holder is stored as the row's tag, so code that only has the row view can get its
        // ViewHolder back.
        view.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Each row reads its AlarmItem by position. The cast to ViewHolder below holds because
        // onCreateViewHolder only ever creates this adapter's ViewHolder.
        String sendDateItem = this.mAlarmList.get(i).getAlarmSendDate();
        String sendTimeItem = this.mAlarmList.get(i).getAlarmSendTime();
        // alarmImg is a drawable resource id, resolved through the context's resources when the
        // icon is set.
        int alarmImg= this.mAlarmList.get(i).getAlarmImg();
        String alarmTitle= this.mAlarmList.get(i).getAlarmTitle();

        ((ViewHolder) viewHolder).textSendDate.setText(sendDateItem);
        ((ViewHolder) viewHolder).textSendTime.setText(sendTimeItem);
        ((ViewHolder) viewHolder).imgAlarm.setImageDrawable(mContext.getResources().getDrawable(alarmImg));
        ((ViewHolder) viewHolder).textAlarmTitle.setText(alarmTitle);
    }

    @Override
    public int getItemCount() {
        return this.mAlarmList.size();
    }
}

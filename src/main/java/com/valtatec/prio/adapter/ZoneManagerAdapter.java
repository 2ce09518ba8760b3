/*
 * Lists saved zones by long name with a delete button on each row, and reports row clicks as a
 * selection the same way as the add adapter, by repainting all remembered row views. Delete asks
 * for confirmation through CommonDialog. On confirm it removes the zone from the list, tells the
 * RecyclerView which positions changed, and writes the whole remaining list as JSON into
 * ZoneInfoPreferences under "ZONE_HASHMAP". The stored copy is rewritten after each confirmed
 * delete.
 */
package com.valtatec.prio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valtatec.prio.R;
import com.valtatec.prio.common.CommonDialog;
import com.valtatec.prio.interfaces.SelectView;
import com.valtatec.prio.items.ZoneItem;
import com.valtatec.prio.preferences.ZoneInfoPreferences;

import java.util.ArrayList;
import java.util.List;

public class ZoneManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<ZoneItem> mZoneList = null;
    private List<View> mViewList = new ArrayList<>();

    private SelectView.OnSelectItemListener mOnSelectItemListener;

    public ZoneManagerAdapter(Context mContext, List<ZoneItem> mZoneList) {
        this.mContext     = mContext;
        this.mZoneList = mZoneList;
    }

    /**
     * Only swaps the list reference and notifies nothing, so the caller must refresh the view
     * afterwards.
     */
    public void setResults(List<ZoneItem> results) {
        mZoneList = results;
    }

    public void setOnSelectItemListener(SelectView.OnSelectItemListener listener) {
        mOnSelectItemListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_zone_manager_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // The tag lets the selection listener get from the clicked view back to its holder.
        v.setTag(holder);
        // Views are added on creation and never removed; the click handler below repaints them all.
        mViewList.add(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(View item : mViewList) {
                    if(view == item) {
                        item.setBackgroundResource(R.color.transparent);
                        mOnSelectItemListener.OnSelectItem(view);
                    } else {
                        item.setBackgroundResource(R.color.white);
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String zone_long_name   = mZoneList.get(position).getZoneLongName();

        ((ZoneManagerAdapter.ViewHolder) holder).textZoneName.setText(zone_long_name);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null != mZoneList ? mZoneList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textZoneName;
        public ImageButton btnDeviceDel;

        ViewHolder(View view) {
            super(view);
            textZoneName = view.findViewById(R.id.ad_zone_text_name);
            btnDeviceDel = view.findViewById(R.id.ad_zone_btn_del);
            // The listener is set once per holder and reads the position only when the user
            // confirms, so a holder reused for another zone deletes the zone it currently shows.
            btnDeviceDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonDialog.AlertDialog(mContext, 0, R.string.a_zone_manager_add_msg_3);
                    // The dialog appears only after a post to the main thread, so registering the
                    // callback right after the call still happens before any button can be
                    // pressed. CommonDialog keeps one static callback, and this registration
                    // replaces any earlier one.
                    CommonDialog.SetOnAlertDialogInterface(new CommonDialog.OnAlertDialogInterface() {
                        @Override
                        public void OnPositiveListener() {
                            // The list is changed before notifying, so the item count already
                            // matches when the RecyclerView reacts. The position is read once: after
                            // notifyItemRemoved the holder has none.
                            int position = getAdapterPosition();
                            mZoneList.remove(position);
                            notifyItemRemoved(position);
                            // Rebinds the rows after the removed one: removing position 2 leaves,
                            // for example, 5 items, so positions 2 through 4 (count 3) are
                            // refreshed.
                            notifyItemRangeChanged(position, mZoneList.size() - position);
                            Gson gson = new Gson();
                            // Serializes the list as it stands after removal, so the saved copy
                            // matches what is shown.
                            String mZoneListArray = gson.toJson(mZoneList);
                            ZoneInfoPreferences.getPreferences().put("ZONE_HASHMAP", mZoneListArray);
                        }

                        @Override
                        public void OnNegativeListener() {

                        }
                    });
                }
            });
        }
    }
}

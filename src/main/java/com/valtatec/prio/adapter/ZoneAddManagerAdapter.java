/*
 * Shows a list of ZoneItem entries as rows with a short and a long name, and lets the user pick
 * one row as the current selection. Each inflated row view is remembered in mViewList. A click
 * walks that list, repaints the rows and passes the clicked view to the OnSelectItemListener.
 * Binding copies a zone's names into the row's text views and its latitude and longitude into
 * holder fields, so the listener can reach the coordinates through the view's tag.
 */
package com.valtatec.prio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatec.prio.R;
import com.valtatec.prio.interfaces.SelectView;
import com.valtatec.prio.items.ZoneItem;

import java.util.ArrayList;
import java.util.List;

public class ZoneAddManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<ZoneItem> mZoneList = null;
    /**
     * Holds every row view this adapter has inflated; since RecyclerView reuses views, its size
     * follows the number of holders created, not the number of zones.
     */
    private List<View> mViewList = new ArrayList<>();

    private SelectView.OnSelectItemListener mOnSelectItemListener;

    public ZoneAddManagerAdapter(Context mContext, List<ZoneItem> mZoneList) {
        this.mContext     = mContext;
        this.mZoneList = mZoneList;
    }

    /**
     * Only swaps the list reference and notifies nothing, so the caller must trigger a refresh for
     * new results to show.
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_zone_add_manager_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // The tag lets the selection listener get from the clicked view back to its holder and the
        // bound zone values.
        v.setTag(holder);
        mViewList.add(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(View item : mViewList) {
                    // The clicked row turns transparent and all others white. The listener must be
                    // set before the first click.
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
        String zone_short_name  = mZoneList.get(position).getZoneShortName();
        String zone_long_name   = mZoneList.get(position).getZoneLongName();
        double zone_lat         = mZoneList.get(position).getZoneLat();
        double zone_lon         = mZoneList.get(position).getZoneLon();

        ((ZoneAddManagerAdapter.ViewHolder) holder).textZoneShortName.setText(zone_short_name);
        ((ZoneAddManagerAdapter.ViewHolder) holder).textZoneLongName.setText(zone_long_name);
        ((ZoneAddManagerAdapter.ViewHolder) holder).zoneLat = zone_lat;
        ((ZoneAddManagerAdapter.ViewHolder) holder).zoneLon = zone_lon;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return null != mZoneList ? mZoneList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textZoneShortName, textZoneLongName;
        public double zoneLat, zoneLon;

        ViewHolder(View view) {
            super(view);
            textZoneShortName = view.findViewById(R.id.ad_zone_add_text_short_name);
            textZoneLongName  = view.findViewById(R.id.ad_zone_add_text_long_name);
        }
    }
}

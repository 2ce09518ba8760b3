/*
 * Lists nearby Wi-Fi networks from a scan and lets the user pick one. setResults keeps only
 * networks whose SSID contains "Prio". onBindViewHolder picks a device icon from the SSID prefix
 * and stores the network's capabilities on the holder. A click on a row highlights it and passes
 * the row view to the select listener.
 */
package com.valtatec.prio.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatec.prio.R;
import com.valtatec.prio.interfaces.SelectView;

import java.util.ArrayList;
import java.util.List;

public class WifiScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext = null;
    /**
     * Lists set through setResults are filtered, while a list passed to the constructor is used as
     * given.
     */
    private List<ScanResult> mScanList = null;
    private SelectView.OnSelectItemListener mOnSelectItemListener;
    private List<View> mViewList = new ArrayList<>();

    public WifiScanAdapter(Context mContext, List<ScanResult> mScanList) {
        this.mContext = mContext;
        this.mScanList = mScanList;
    }

    /**
     * Builds a new list rather than filtering in place, so the caller's list is only read. It does
     * not notify the RecyclerView, so the caller must do that.
     */
    public void setResults(List<ScanResult> scanList) {
        this.mScanList = new ArrayList<>();
        for (int i = 0; i < scanList.size(); i++) {
            if (scanList.get(i).SSID.contains("Prio")) {
                this.mScanList.add(scanList.get(i));
            }
        }
    }

    public void setOnSelectItemListener(SelectView.OnSelectItemListener mOnSelectItemListener) {
        this.mOnSelectItemListener = mOnSelectItemListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgWifi;
        public TextView textSSID;
        /**
         * Capability string of the bound network, kept so a click handler can read it through the
         * row's tag.
         */
        public String strCapabilities;

        ViewHolder(View view) {
            super(view);
            imgWifi = view.findViewById(R.id.ad_wifi_img_logo);
            textSSID = view.findViewById(R.id.ad_wifi_text_ssid);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_wifi_scan, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);

        view.setTag(holder);
        // Every inflated row is kept, so a click can reset the others' backgrounds.
        mViewList.add(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (View view : mViewList) {
                    // The tapped row turns transparent and fires the listener; all others turn
                    // white. The listener must be set before the first click.
                    if (v == view) {
                        view.setBackgroundResource(R.color.transparent);
                        mOnSelectItemListener.OnSelectItem(v);
                    } else {
                        view.setBackgroundResource(R.color.white);
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        String SSID = this.mScanList.get(i).SSID;
        String capabilities = this.mScanList.get(i).capabilities;
        // If the SSID lacks "Prio", which can only happen with the constructor's list, the icon is
        // left as the recycled row had it.
        if (SSID.contains("Prio")) {
            String[] ssids = SSID.split("_");
            // The part before the first underscore chooses the icon; for example, "PrioA10_1F2E"
            // gives "PrioA10" and so ico_main_device3. Exact equals keeps "PrioA100" from matching
            // "PrioA10", and any other prefix gets ico_main_device.
            if (ssids[0].equals("PrioA100")) {
                ((ViewHolder) viewHolder).imgWifi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_main_device));
            }else if (ssids[0].equals("PrioA10")) {
                ((ViewHolder) viewHolder).imgWifi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_main_device3));
            }else if (ssids[0].equals("PrioA1")) {
                ((ViewHolder) viewHolder).imgWifi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_main_device2));
            }else{
                ((ViewHolder) viewHolder).imgWifi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_main_device));
            }
        }
        ((ViewHolder) viewHolder).textSSID.setText(SSID);
        ((ViewHolder) viewHolder).strCapabilities = capabilities;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before the first scan.
        if (this.mScanList == null)
            return 0;
        else
            return this.mScanList.size();
    }
}

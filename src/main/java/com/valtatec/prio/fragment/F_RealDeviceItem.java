/*
 * Displays one device as a card showing only its image and name, with no settings button. The
 * DeviceItem is stored in the arguments Bundle as Gson JSON so that a re-created fragment can
 * restore it. onCreate reads it back, onCreateView binds the two views, and onActivityCreated
 * fills them.
 */
package com.valtatec.prio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.valtatec.prio.R;
import com.valtatec.prio.items.DeviceItem;

public class F_RealDeviceItem extends Fragment {
    private static final String TAG = "F_RealDeviceItem";

    private Context mContext;
    private DeviceItem mDeviceItem;

    ImageView imgDevice;
    TextView textDeviceTitle;

    /**
     * Used by the fragment manager when it re-creates the card; onCreate then reads the item back
     * from the arguments.
     */
    public F_RealDeviceItem() { }

    /**
     * Context and item come from this constructor and are kept in fields; the item is also kept
     * in the arguments Bundle.
     */
    public F_RealDeviceItem(Context context, DeviceItem deviceItem){
        this.mContext = context;
        this.mDeviceItem = deviceItem;
        Bundle args = new Bundle();
        // The item is stored as JSON under "DeviceItem", the key onCreate reads back.
        args.putString("DeviceItem", new Gson().toJson(deviceItem));
        setArguments(args);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is reloaded from the arguments here whether or not the constructor set it.
        mDeviceItem = new Gson().fromJson(getArguments().getString("DeviceItem"), DeviceItem.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.f_real_device_item, container, false);

        textDeviceTitle = viewGroup.findViewById(R.id.f_real_device_item_text_deviceTitle);
        imgDevice = viewGroup.findViewById(R.id.f_real_device_item_img_device);

        return viewGroup;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an item both views keep their layout defaults.
        if(mDeviceItem != null) {
            int deviceImg = mDeviceItem.getDeviceImg();
            String deviceName = mDeviceItem.getDeviceName();

            // deviceImg is used as a drawable resource ID.
            imgDevice.setImageDrawable(getResources().getDrawable(deviceImg));                  // 이미지 지정
            textDeviceTitle.setText(deviceName);                                                // 디바이스 이름 지정


        }

    }
}

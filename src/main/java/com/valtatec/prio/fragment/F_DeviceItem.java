/*
 * Displays one device card with its image and name. Its settings button opens A_DeviceManagerEdit
 * with the device ID as the "DeviceID" extra. The DeviceItem is stored in the arguments Bundle as
 * Gson JSON so that a re-created fragment can restore it. onCreate reads it back, onCreateView
 * binds the three views, and onActivityCreated fills them and sets the button listener.
 */
package com.valtatec.prio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.valtatec.prio.A_DeviceManagerEdit;
import com.valtatec.prio.R;
import com.valtatec.prio.items.DeviceItem;

public class F_DeviceItem extends Fragment {
    private static final String TAG = "F_DeviceItem";

    private Context mContext;
    private DeviceItem mDeviceItem;

    ImageButton btnDeviceSetting;
    ImageView imgDevice;
    TextView textDeviceTitle;

    /**
     * Used by the fragment manager when it re-creates the card; onCreate then reads the item back
     * from the arguments.
     */
    public F_DeviceItem() { }

    /**
     * Context and item are kept in fields; the item is also kept in the arguments Bundle.
     */
    public F_DeviceItem(Context context, DeviceItem deviceItem){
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
        // Replaces the constructor's context with the attached one, so a re-created card also has
        // a context.
        mContext = getContext();
        // The field is always reloaded from the arguments, even when the constructor has already
        // set it.
        mDeviceItem = new Gson().fromJson(getArguments().getString("DeviceItem"), DeviceItem.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.f_device_item, container, false);

        textDeviceTitle = viewGroup.findViewById(R.id.f_device_item_text_deviceTitle);
        btnDeviceSetting = viewGroup.findViewById(R.id.f_device_item_btn_deviceSetting);
        imgDevice = viewGroup.findViewById(R.id.f_device_item_img_device);

        return viewGroup;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an item the views keep their layout defaults and the button gets no listener.
        if(mDeviceItem != null) {
            // Declared final so the click listener can capture it.
            final String deviceId = mDeviceItem.getDeviceId();
            String deviceName = mDeviceItem.getDeviceName();
            int deviceImg = mDeviceItem.getDeviceImg();

            // deviceImg is used as a drawable resource ID.
            imgDevice.setImageDrawable(getResources().getDrawable(deviceImg));                  // 이미지 지정
            textDeviceTitle.setText(deviceName);                                                // 디바이스 이름 지정

            //  디바이스 설정 버튼 클릭 이벤트
            btnDeviceSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ID captured when the view was filled is sent to the edit screen under
                    // the "DeviceID" key.
                    Intent intent = new Intent(mContext, A_DeviceManagerEdit.class);
                    intent.putExtra("DeviceID", deviceId);
                    startActivity(intent);

                }
            });
        }

    }
}

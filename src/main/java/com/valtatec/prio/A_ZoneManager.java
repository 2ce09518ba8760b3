/*
 * Shows the saved zones from Utils.GetZoneList in a RecyclerView and opens A_ZoneManagerAdd from
 * the add button. The list and adapter are rebuilt in onResume rather than onCreate. Because of
 * this, a zone saved by the add screen through Utils.SetZoneList appears as soon as the user comes
 * back. The location label shows the "Address" extra of the launching intent when one is present.
 * getCurrentAddress separately turns coordinates into a printable address line or a message
 * string.
 */
package com.valtatec.prio;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatec.prio.adapter.ZoneManagerAdapter;
import com.valtatec.prio.base.BaseActionBarActivity;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.interfaces.SelectView;
import com.valtatec.prio.items.ZoneItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class A_ZoneManager extends BaseActionBarActivity
{
    private static final String TAG = "A_ZoneManager";
    private Context mContext;

    private TextView
            textLocation;

    private ImageButton
            btnAddZone;

    private String
            mAddress;

    private RecyclerView
            mRecyclerView;

    private ZoneManagerAdapter
            mZoneManagerAdapter;

    private ArrayList<ZoneItem>
            mZoneList = null;

    /**
     * The adapter stores each row's ViewHolder as the row view's tag, which is why the tag can be
     * cast back here to reach the zone name.
     */
    private SelectView.OnSelectItemListener setOnSelectItemListener = new SelectView.OnSelectItemListener()
    {
        @Override
        public void OnSelectItem(View v)
        {
            ZoneManagerAdapter.ViewHolder holder = (ZoneManagerAdapter.ViewHolder) v.getTag();

            String mZoneName = holder.textZoneName.getText().toString();
        }
    };

    /**
     * One listener is shared by the screen's buttons and dispatches by view identity. Only
     * btnAddZone is wired to it in Init.
     */
    private View.OnClickListener setBtnOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == btnAddZone)
            {
                Intent i = new Intent(mContext, A_ZoneManagerAdd.class);
                startActivity(i);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Sets the static flag shared with A_Main each time this screen is created.
        A_Main.mIsWeather = true;

        BaseActionBarInit();
        Init();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every return to the foreground, including after A_ZoneManagerAdd finishes. This
        // is how newly saved zones show up without any result callback.
        InitData();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void BaseActionBarInit()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.a_zone_manager, null);

        if (mLinearLayout != null)
        {
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(view);
        }

        if (mTextView != null)
        {
            mTextView.setText(getString(R.string.a_main_title_location));
        }
    }

    private void Init()
    {
        textLocation = findViewById(R.id.a_zone_manager_text_location);
        btnAddZone = findViewById(R.id.a_zone_manager_btn_addZone);
        btnAddZone.setOnClickListener(setBtnOnClickListener);

        mRecyclerView = findViewById(R.id.a_zone_manager_rec_zoneList);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    private void InitData()
    {
        String FromAddress = getIntent().getStringExtra("Address");
        // Without the extra, the label keeps the text it already had.
        if (FromAddress != null)
        {
            textLocation.setText(FromAddress);
        }

        mZoneList = new ArrayList<ZoneItem>();
        mZoneList = Utils.GetZoneList();

        // A fresh adapter is created on every resume from the list just loaded. It replaces the
        // previous one rather than updating it.
        mZoneManagerAdapter = new ZoneManagerAdapter(mContext, mZoneList);
        mZoneManagerAdapter.setOnSelectItemListener(setOnSelectItemListener);
        mRecyclerView.setAdapter(mZoneManagerAdapter);

    }

    /**
     * Reverse-geocodes a coordinate pair synchronously, so the caller waits for the lookup. Up to
     * 7 results are requested, but only the first address line is returned. An IOException from
     * the geocoder gives msg_3. A latitude outside -90..90 or a longitude outside -180..180 raises
     * IllegalArgumentException and gives msg_4; for example, (91.0, 0.0) returns msg_4. No results
     * gives msg_5.
     */
    public String getCurrentAddress(double lat, double lng)
    {

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses;

        try
        {

            addresses = geocoder.getFromLocation(lat, lng, 7);
        }
        catch (IOException ioException)
        {
            return getString(R.string.a_zone_manager_msg_3);
        }
        catch (IllegalArgumentException illegalArgumentException)
        {
            return getString(R.string.a_zone_manager_msg_4);
        }

        if (addresses == null || addresses.size() == 0)
        {
            return getString(R.string.a_zone_manager_msg_5);
        }
        else
        {
            Address address = addresses.get(0);

            return address.getAddressLine(0);
        }
    }

}

/*
 * Lets the user search for a place by text, pick one of the server's matches and append it to the
 * saved zone list. The search button calls GetLocation, which sends the text and a language code
 * as a GETLOCATION request. The callback unwraps result.value.results, and setLocation turns each
 * entry into a ZoneItem for the adapter. Tapping a row copies that zone into the four selection
 * fields. The next button then appends the selection to the list from Utils.GetZoneList, saves it
 * with Utils.SetZoneList and finishes, so that A_ZoneManager reloads it in onResume.
 */
package com.valtatec.prio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatec.prio.adapter.ZoneAddManagerAdapter;
import com.valtatec.prio.base.BaseActionBarActivity;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.interfaces.SelectView;
import com.valtatec.prio.items.ZoneItem;
import com.valtatec.prio.preferences.SettingPreferences;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class A_ZoneManagerAdd extends BaseActionBarActivity
{
    private static final String TAG = "A_ZoneManager";
    private Context mContext;

    private EditText
            editLocation;

    private Button
            btnSearch,
            btnNext;

    private RecyclerView
            mRecyclerView;

    private ZoneAddManagerAdapter
            mZoneAddManagerAdapter;

    private ArrayList<ZoneItem>
            mZoneList = null;

    /**
     * Holds the current selection. A null short name means no row has been tapped yet, because
     * only OnSelectItem assigns these fields.
     */
    private String
            mZoneShortName,
            mZoneLongName;

    private double
            mZoneLat,
            mZoneLon;

    /**
     * Copies the tapped row's values from the ViewHolder that the adapter keeps as the row's tag.
     * Each tap overwrites the previous selection, so the last tapped row is the one saved.
     */
    private SelectView.OnSelectItemListener setOnSelectItemListener = new SelectView.OnSelectItemListener()
    {
        @Override
        public void OnSelectItem(View v)
        {
            ZoneAddManagerAdapter.ViewHolder holder = (ZoneAddManagerAdapter.ViewHolder) v.getTag();

            mZoneShortName = holder.textZoneShortName.getText().toString();
            mZoneLongName = holder.textZoneLongName.getText().toString();
            mZoneLat = holder.zoneLat;
            mZoneLon = holder.zoneLon;

            String Msg = String.format(getString(R.string.a_zone_manager_add_msg_1), mZoneShortName);
            Toast.makeText(mContext, Msg, Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener setBtnOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == btnSearch)
            {
                GetLocation();
            }
            else if (v == btnNext)
            {
                // Only the short name is checked, since it is set together with the other three
                // fields on every tap.
                if (mZoneShortName == null)
                {
                    Toast.makeText(mContext, getString(R.string.a_zone_manager_add_msg_2), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reads the whole saved list, appends one item and writes the whole list back.
                // Nothing checks for an existing match, so saving the same place twice gives two
                // entries.
                ArrayList<ZoneItem> mResultList = Utils.GetZoneList();

                ZoneItem item = new ZoneItem();
                item.setZoneShortName(mZoneShortName);
                item.setZoneLongName(mZoneLongName);
                item.setZoneLat(mZoneLat);
                item.setZoneLon(mZoneLon);

                mResultList.add(item);

                Utils.SetZoneList(mResultList);

                finish();
            }
        }
    };

    /**
     * Expects a response shaped as result.value.results holding an array. If any level is missing,
     * JSONException is thrown out of onComplate before setLocation runs, and the old results stay
     * on screen.
     */
    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService()
    {
        @Override
        public void onComplate(ServiceEnum serviceEnum, JSONObject root) throws JSONException
        {
            if (serviceEnum == ServiceEnum.GETLOCATION)
            {
                JSONObject jsonResult = root.getJSONObject("result");

                JSONObject jsonValues = jsonResult.getJSONObject("value");

                JSONArray jsonArray = jsonValues.getJSONArray("results");

                setLocation(jsonArray);
            }
        }

        @Override
        public void onWorkingError(String Message)
        {
            Toast.makeText(mContext, "onWorkingError : " + Message, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;

        BaseActionBarInit();
        Init();
        InitData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void BaseActionBarInit()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.a_zone_manager_add, null);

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
        // Starts with an empty list so the adapter has data before any search. The adapter is
        // created once here, and later searches swap its data through setResults instead of
        // creating a new adapter.
        mZoneList = new ArrayList<ZoneItem>();

        editLocation = findViewById(R.id.a_zone_manager_add_edit_location);
        btnSearch = findViewById(R.id.a_zone_manager_add_btn_search);
        btnSearch.setOnClickListener(setBtnOnClickListener);

        mRecyclerView = findViewById(R.id.a_zone_manager_add_rec_zoneList);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mZoneAddManagerAdapter = new ZoneAddManagerAdapter(mContext, mZoneList);
        mZoneAddManagerAdapter.setOnSelectItemListener(setOnSelectItemListener);
        mRecyclerView.setAdapter(mZoneAddManagerAdapter);

        btnNext = findViewById(R.id.a_zone_manager_add_btn_next);
        btnNext.setOnClickListener(setBtnOnClickListener);
    }

    private void InitData()
    {

    }

    /**
     * Each array entry must have short_name, long_name, lat and lon. If one entry lacks a key, the
     * loop stops and the catch skips setResults, so the adapter keeps the previous results. For
     * example, with three entries where the second has no "lat", only the first is built and
     * nothing reaches the adapter. An empty array clears the shown list.
     */
    private void setLocation(JSONArray jsonArray)
    {
        mZoneList = new ArrayList<ZoneItem>();

        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject object = jsonArray.getJSONObject(i);
                ZoneItem item = new ZoneItem();

                item.setZoneShortName(object.getString("short_name"));
                item.setZoneLongName(object.getString("long_name"));
                item.setZoneLat(object.getDouble("lat"));
                item.setZoneLon(object.getDouble("lon"));

                mZoneList.add(item);
            }

            mZoneAddManagerAdapter.setResults(mZoneList);
            // The adapter is told that all data changed, so every visible row is rebound from the
            // new list.
            mZoneAddManagerAdapter.notifyDataSetChanged();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void GetLocation()
    {
        String mEditLocation = editLocation.getText().toString();

        String mLangDefault = Locale.getDefault().getLanguage();
        // The language sent is the stored SETTING_LANGUAGE preference. When that is unset, the
        // device's language code, such as "en", is used instead.
        String mLangPreferences = SettingPreferences.getPreferences().getString("SETTING_LANGUAGE", mLangDefault);

        // Empty text gets a toast and no request. Text of only spaces is not empty and is sent.
        if (mEditLocation.isEmpty())
        {
            Toast.makeText(mContext, getString(R.string.a_zone_manager_msg_7), Toast.LENGTH_SHORT).show();
            return;
        }

        try
        {
            JSONStringer data = new JSONStringer()
                    .object()
                    .key("Address").value(mEditLocation)
                    .key("Lang").value(mLangPreferences)
                    .endObject();

            // The GETLOCATION tag is handed back to onComplate, which ignores any other service.
            // The callback must be attached before execute.
            AsyncWorkTask workTask = new AsyncWorkTask(mContext, ServiceEnum.GETLOCATION,
                    "INNO.Prio.AP.API/api/Geocode/GetLocation", data);
            workTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
            workTask.execute();
        }
        catch (JSONException e)
        {
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Shows weather cards in a RecyclerView, one per WeatherItem. Each card has an icon, address,
 * temperature, description, date, PM10 and PM2.5 values, and up to four week entries.
 * onCreateViewHolder inflates a card, caches its views and attaches the click listener held at
 * that moment; onBindViewHolder then fills the card from the item at the given index. setResults
 * swaps the list and setOnClickListener swaps the listener, and neither updates rows that already
 * exist.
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
import com.valtatec.prio.items.WeatherItem;

import java.util.ArrayList;
import java.util.List;

public class WeatherItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext = null;
    private List<WeatherItem> mWeatherList = null;
    /**
     * Read only when a row is created, so it must be set before the RecyclerView first lays out
     * rows. Rows made earlier keep the listener they were given, which may be null.
     */
    private View.OnClickListener mOnClickListener;

    public WeatherItemAdapter(Context mContext, List<WeatherItem> mWeatherList) {
        this.mContext = mContext;
        this.mWeatherList = mWeatherList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgWeatherIcon;
        public TextView textAddress;
        public TextView textOndo;
        public TextView textWeatherText;
        public TextView textWeatherDate;

        public TextView textPm10;
        public TextView textPm25;

        public TextView textWeek1;
        public TextView textWeek2;
        public TextView textWeek3;
        public TextView textWeek4;

        public ImageView imgWeek1;
        public ImageView imgWeek2;
        public ImageView imgWeek3;
        public ImageView imgWeek4;

        /**
         * Looks up every card view once, so binding does not search the layout again.
         */
        ViewHolder(View view) {
            super(view);
            imgWeatherIcon = view.findViewById(R.id.a_weather_img_weather);
            textAddress = view.findViewById(R.id.a_weather_text_address);
            textOndo = view.findViewById(R.id.a_weather_text_ondo);
            textWeatherText = view.findViewById(R.id.a_weather_text_weather);
            textWeatherDate = view.findViewById(R.id.a_weather_text_date);

            textPm10 = view.findViewById(R.id.a_weather_text_pm10);
            textPm25 = view.findViewById(R.id.a_weather_text_pm25);

            textWeek1 = view.findViewById(R.id.a_weather_text_week_1);
            textWeek2 = view.findViewById(R.id.a_weather_text_week_2);
            textWeek3 = view.findViewById(R.id.a_weather_text_week_3);
            textWeek4 = view.findViewById(R.id.a_weather_text_week_4);

            imgWeek1 = view.findViewById(R.id.a_weather_img_week_1);
            imgWeek2 = view.findViewById(R.id.a_weather_img_week_2);
            imgWeek3 = view.findViewById(R.id.a_weather_img_week_3);
            imgWeek4 = view.findViewById(R.id.a_weather_img_week_4);
        }
    }

    /**
     * Replaces the list without notifying, so the caller must notify the RecyclerView.
     */
    public void setResults(List<WeatherItem> list_weahter) {
        this.mWeatherList = list_weahter;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.a_weather_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);

        view.setTag(holder);
        // The listener receives the row view, whose tag holds this card's ViewHolder.
        view.setOnClickListener(mOnClickListener);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The icon values are drawable resource ids, resolved through the context's resources.
        int weatherImg = this.mWeatherList.get(i).getWeatherIcon();
        String weatherAddress = this.mWeatherList.get(i).getAddress();
        String weatherOndo = this.mWeatherList.get(i).getWeatherOndo();
        String weatherText = this.mWeatherList.get(i).getWeatherText();
        String weatherDate = this.mWeatherList.get(i).getWeatherDate();

        ((ViewHolder) viewHolder).imgWeatherIcon.setImageDrawable(mContext.getResources().getDrawable(weatherImg));
        ((ViewHolder) viewHolder).textAddress.setText(weatherAddress);
        ((ViewHolder) viewHolder).textOndo.setText(weatherOndo);
        ((ViewHolder) viewHolder).textWeatherText.setText(weatherText);
        ((ViewHolder) viewHolder).textWeatherDate.setText(weatherDate);

        // The values are printed as Java doubles with a fixed suffix, so 35 appears as
        // "35.0um/m3".
        double Pm10 = this.mWeatherList.get(i).getPm10();
        double Pm25 = this.mWeatherList.get(i).getPm25();

        ((ViewHolder) viewHolder).textPm10.setText(Pm10 + "um/m3");
        ((ViewHolder) viewHolder).textPm25.setText(Pm25 + "um/m3");

        // The week list must be non-null. Its first four entries fill slots 1 to 4 in order, and
        // any further entries are skipped.
        ArrayList<WeatherItem.WeatherWeekItem> remember_weather_item = this.mWeatherList.get(i).getWeatherWeekItem();

        for (int k = 0; k < remember_weather_item.size(); k++) {
            String weatherWeek = remember_weather_item.get(k).getWeatherWeek();
            int weathericon = remember_weather_item.get(k).getWeatherWeekIcon();
            // With a two-entry list, k takes 0 and 1 and fills slots 1 and 2. Slots 3 and 4 are
            // not set by this call and keep what the recycled view showed before.
            if (k == 0) {
                ((ViewHolder) viewHolder).textWeek1.setText(weatherWeek);
                ((ViewHolder) viewHolder).imgWeek1.setImageDrawable(mContext.getResources().getDrawable(weathericon));
            } else if (k == 1) {
                ((ViewHolder) viewHolder).textWeek2.setText(weatherWeek);
                ((ViewHolder) viewHolder).imgWeek2.setImageDrawable(mContext.getResources().getDrawable(weathericon));
            } else if (k == 2) {
                ((ViewHolder) viewHolder).textWeek3.setText(weatherWeek);
                ((ViewHolder) viewHolder).imgWeek3.setImageDrawable(mContext.getResources().getDrawable(weathericon));
            } else if (k == 3) {
                ((ViewHolder) viewHolder).textWeek4.setText(weatherWeek);
                ((ViewHolder) viewHolder).imgWeek4.setImageDrawable(mContext.getResources().getDrawable(weathericon));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any weather is loaded.
        if (mWeatherList != null) {
            return mWeatherList.size();
        } else {
            return 0;
        }
    }
}

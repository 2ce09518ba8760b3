/*
 * Lists the user's devices, lets one row be selected, and deletes a device on the server after the
 * user confirms. Each row's delete button opens a confirm dialog; on yes, AddNodeAccount sends a
 * request with Flag "D" and the row is queued in mDeleting. The reply handler takes the oldest
 * queued row. On a true result it removes that row from the list, notifies the RecyclerView and
 * saves the whole list as JSON in DeviceInfoPreferences. mDeviceList is shared by binding,
 * selection and this delete path.
 */
package com.valtatec.prio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valtatec.prio.R;
import com.valtatec.prio.common.AsyncWorkTask;
import com.valtatec.prio.common.AsyncWorkTaskService;
import com.valtatec.prio.common.CommonDialog;
import com.valtatec.prio.enums.ServiceEnum;
import com.valtatec.prio.interfaces.SelectView;
import com.valtatec.prio.items.DeviceItem;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.preferences.DeviceInfoPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DeviceManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext = null;
    private List<DeviceItem> mDeviceList = null;
    private SelectView.OnSelectItemListener mOnSelectItemListener;
    /**
     * Every row view ever inflated, kept so a click can repaint all the other rows. Nothing in
     * this class removes entries.
     */
    private List<View> mViewList = new ArrayList<>();
    /**
     * Rows sent for delete, oldest first. The requests run one after another, so each reply is
     * for the first row still waiting here.
     */
    private List<DeviceItem> mDeleting = new ArrayList<>();

    public DeviceManagerAdapter(Context mContext, List<DeviceItem> mDeviceList) {
        this.mContext = mContext;
        this.mDeviceList = mDeviceList;
    }

    /**
     * Replaces the list without notifying, so the caller must notify the RecyclerView for the new
     * rows to show.
     */
    public void setResults(List<DeviceItem> list_device) {
        this.mDeviceList = list_device;
    }

    public void setOnSelectItemListener(SelectView.OnSelectItemListener mOnSelectItemListener) {
        this.mOnSelectItemListener = mOnSelectItemListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgDeviceItem;
        public TextView textDeviceID;
        public TextView textDeviceName;
        public ImageButton btnDeviceDel;
        public ImageButton btnDeviceEdit;

        ViewHolder(View view) {
            super(view);
            imgDeviceItem = view.findViewById(R.id.ad_device_img_item);
            textDeviceID = view.findViewById(R.id.ad_device_text_id);
            textDeviceName = view.findViewById(R.id.ad_device_text_name);
            btnDeviceDel = view.findViewById(R.id.ad_device_btn_del);
            btnDeviceDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm callback is set through CommonDialog right after the dialog is
                    // opened, and its positive branch starts the delete.
                    CommonDialog.AlertDialog(mContext, 0, R.string.a_device_manager_msg_4);
                    CommonDialog.SetOnAlertDialogInterface(new CommonDialog.OnAlertDialogInterface() {
                        @Override
                        public void OnPositiveListener() {
                            // The request is started before the row is queued. Both steps read the
                            // same adapter position, so they refer to the device shown in this row
                            // at the moment of the confirm.
                            AddNodeAccount(getAdapterPosition());
                            mDeleting.add(mDeviceList.get(getAdapterPosition()));
                        }

                        @Override
                        public void OnNegativeListener() {

                        }
                    });
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_device_manager_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);

        view.setTag(holder);
        mViewList.add(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row gets a transparent background and fires the listener; every other
                // row turns white. The listener must be set before any row is clicked.
                for (View view : mViewList) {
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
        // img is a drawable resource id taken from the DeviceItem and resolved through the
        // context's resources.
        int img = this.mDeviceList.get(i).getDeviceImg();
        String did = this.mDeviceList.get(i).getDeviceId();
        String dname = this.mDeviceList.get(i).getDeviceName();
        ((ViewHolder) viewHolder).imgDeviceItem.setImageDrawable(mContext.getResources().getDrawable(img));
        ((ViewHolder) viewHolder).textDeviceID.setText(did);
        ((ViewHolder) viewHolder).textDeviceName.setText(dname);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any devices are
        // loaded.
        if (this.mDeviceList != null)
            return this.mDeviceList.size();
        else
            return 0;
    }

    /**
     * Callback for every request this adapter starts. It pairs each reply with the oldest entry in
     * mDeleting.
     */
    private AsyncWorkTaskService setAsyncWorkTaskService = new AsyncWorkTaskService() {
        @Override
        public void onComplate(ServiceEnum se, JSONObject jdata) throws JSONException {
            if (se == ServiceEnum.ADDNODEACCOUNT) {
                // Example: with rows A, B, C and pending [B], the reply removes B from the queue
                // and mPosition becomes 1.
                int mPosition = mDeviceList.indexOf(mDeleting.remove(0));
                // The reply must carry result.value as a boolean. If either is missing,
                // getJSONObject or getBoolean throws the JSONException this method declares.
                boolean mValue = jdata.getJSONObject("result").getBoolean("value");
                if (mValue) {                                                                   //device info 목록 삭제
                    mDeviceList.remove(mPosition);
                    notifyItemRemoved(mPosition);
                    // Rows after the removed one shift down by one, so the rows from mPosition on
                    // are rebound to show their new indexes.
                    notifyItemRangeChanged(mPosition, mDeviceList.size());

                    Gson gson = new Gson();
                    String device_info = gson.toJson(mDeviceList);
                    // The remaining list is serialized with Gson and overwrites the stored
                    // "DEVICE_HASHMAP" entry, so the saved list matches what is shown.
                    DeviceInfoPreferences.getPreferences().put("DEVICE_HASHMAP", device_info);
                } else
                    Toast.makeText(mContext, mContext.getString(R.string.a_device_manager_msg_3), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onWorkingError(String errMsg) {
            // A failed request still consumes the oldest pending row, which keeps later replies
            // paired with their own rows. The list itself is left unchanged.
            mDeleting.remove(0);
            Toast.makeText(mContext, "onWorkingError : " + errMsg, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Builds the delete request for the device at the given position: node id and product name
     * come from the list, user id and type from UserInfoItem, plus Flag "D". The request runs
     * through AsyncWorkTask and reports to setAsyncWorkTaskService.
     */
    private void AddNodeAccount(int position) {
        String deviceID = this.mDeviceList.get(position).getDeviceId();
        String mUserID = UserInfoItem.getInstance(mContext).getUserInfo("UserID");
        String mUSerType = UserInfoItem.getInstance(mContext).getUserInfo("UserType");
        String mDeviceName = this.mDeviceList.get(position).getDeviceName();

        try {
            JSONStringer jsonStringer = new JSONStringer();

            jsonStringer
                    .object()
                    .key("NodeID").value(deviceID)
                    .key("UserID").value(mUserID)
                    .key("UserType").value(mUSerType)
                    .key("ProductName").value(mDeviceName)
                    .key("Flag").value("D")
                    .endObject();

            AsyncWorkTask asyncWorkTask = new AsyncWorkTask(mContext, ServiceEnum.ADDNODEACCOUNT, "INNO.Prio.AP.API/api/Product/AddNodeAccount", jsonStringer);
            asyncWorkTask.setAsyncWorkTaskService(setAsyncWorkTaskService);
            asyncWorkTask.execute();
        } catch (JSONException e) {
            // A JSON build error shows a toast, and no request is sent.
            Toast.makeText(mContext, "JSONException Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}

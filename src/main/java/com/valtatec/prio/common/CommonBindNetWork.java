/*
 * Binds the whole app process to a Wi-Fi network so that later connections go through it, and
 * reports the outcome to a listener with the caller's type value echoed back. On API 23 and up it
 * takes the first network whose type is Wi-Fi. Below that level it reports success without
 * binding. The listener must be set before SetBindProcessToNetwork runs.
 */
package com.valtatec.prio.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

public class CommonBindNetWork {
    private Context mContext;
    private OnBindNetWorkInterface mOnBindNetWorkInterface;
    /**
     * Counts successful binds of the current call; each call starts it again from 0.
     */
    private int mIndex = 0;

    public CommonBindNetWork(Context context) {
        this.mContext = context;
        mIndex = 0;
    }

    public void SetBindProcessToNetwork(int type) {
        mIndex = 0;
        // bindProcessToNetwork exists only from Android M (API 23) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager)(mContext.getSystemService(Context.CONNECTIVITY_SERVICE));

            // bind the process to the first Wi-Fi network found
            for (Network mNetwork : connectivityManager.getAllNetworks()) {
                if (connectivityManager.getNetworkInfo(mNetwork).getType() == ConnectivityManager.TYPE_WIFI) {
                    mIndex++;
                    connectivityManager.bindProcessToNetwork(mNetwork);
                    mOnBindNetWorkInterface.OnBindSuccessListener(type);
                    break;
                }
            }

            // If no Wi-Fi network was found, the count is still 0 and failure is reported.
            if(mIndex <= 0) {
                mOnBindNetWorkInterface.OnBindFailListener(type);
            }

        } else {
            mOnBindNetWorkInterface.OnBindSuccessListener(type);
        }
    }

    public void SetOnBindNetWorkInterface(OnBindNetWorkInterface onBindNetWorkInterface) {
        this.mOnBindNetWorkInterface = onBindNetWorkInterface;
    }

    public interface OnBindNetWorkInterface {
        public void OnBindSuccessListener(int type);
        public void OnBindFailListener(int type);
    }
}

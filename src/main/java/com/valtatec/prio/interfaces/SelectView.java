/*
 * Holds a callback interface that reports a selected View to its listener.
 */
package com.valtatec.prio.interfaces;

import android.view.View;

public class SelectView {
    
    public interface OnSelectItemListener {
        public void OnSelectItem(View p_View);
    }
    
}

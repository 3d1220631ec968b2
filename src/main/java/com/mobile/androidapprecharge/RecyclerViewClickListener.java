/*
 * Receives a tapped row's view and its adapter position from DataAdapterUpi.
 */
package com.mobile.androidapprecharge;

import android.view.View;

public interface RecyclerViewClickListener {
    void onClick(View view, int position);
}

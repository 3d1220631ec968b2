/*
 * Shows one row per GridItemUpi, with only its name filled in. Each row's root view is its own
 * click target and passes its adapter position to the listener given at construction. The list is
 * held by reference, not copied, so the caller's later changes show once the adapter is notified.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// The UPI apps of the Add Money dialog; a tapped row goes to the listener.
public class DataAdapterUpi extends RecyclerView.Adapter<DataAdapterUpi.ViewHolder> {
    private final Context context;
    private final ArrayList<GridItemUpi> mGridData;
    private final RecyclerViewClickListener listener;

    public DataAdapterUpi(Context context, ArrayList<GridItemUpi> mGridData, RecyclerViewClickListener listener) {
        this.context = context;
        this.mGridData = mGridData;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_upi, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(mGridData.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mGridData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName;

        ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            // The whole row is clickable, not only the name text.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // During a removal animation getAdapterPosition can be RecyclerView.NO_POSITION (-1),
            // and that value goes to the listener unchanged.
            listener.onClick(view, getAdapterPosition());
        }
    }
}

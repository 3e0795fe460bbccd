package com.oblavan.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter that inflates one row layout and leaves the view holder, the binding and
 * the item count to an InstanceCallback, so the adapter keeps no list of its own.
 */
public class GenericAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Context context;
    private int layoutRes;
    private InstanceCallback<VH> instanceCallback;

    public GenericAdapter(Context context, int layoutRes, InstanceCallback<VH> instanceCallback) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.instanceCallback = instanceCallback;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(layoutRes, parent, false);

        return instanceCallback.onCreateViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        instanceCallback.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return instanceCallback.getItemCount();
    }

    /**
     * Installs a vertical LinearLayoutManager, the default animator and an optional divider, then
     * attaches this adapter.
     */
    public void setOn(RecyclerView rec, boolean setDivider) {
        rec.setLayoutManager(new LinearLayoutManager(context));
        rec.setItemAnimator(new DefaultItemAnimator());
        if (setDivider)
            rec.addItemDecoration(new DividerItemDecoration(rec.getContext(), DividerItemDecoration.VERTICAL));
        rec.setAdapter(this);
    }

    /**
     * Creates the holder for an inflated row, binds it, and gives the item count.
     */
    public interface InstanceCallback<VH extends RecyclerView.ViewHolder> {
        VH onCreateViewHolder(View itemView);

        void onBindViewHolder(VH holder, int position);

        int getItemCount();
    }
}

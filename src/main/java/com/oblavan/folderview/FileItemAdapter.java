/*
 * A RecyclerView adapter that inflates file rows and hands item count and binding to an
 * AdapterInterface supplied by the host, so the host owns the data. Until an interface is set, the
 * adapter reports zero items and binds nothing. setOn attaches the adapter to a RecyclerView with
 * a vertical linear layout.
 */
package com.oblavan.folderview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblavan.filemanager.R;

public class FileItemAdapter extends RecyclerView.Adapter<FileItemAdapter.ViewHolder> {
    /**
     * Used to inflate rows and to build the layout manager in setOn.
     */
    private Context context;
    private AdapterInterface adapterInterface;

    public FileItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the row's layout params from the XML apply.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.file_item_layout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (adapterInterface != null) adapterInterface.onBindViewHolder(viewHolder, i);
    }

    /**
     * Besides attaching this adapter, setOn installs a LinearLayoutManager and a
     * DefaultItemAnimator. When setDivider is true it also adds a vertical divider between rows.
     * Callers may cast the layout manager to LinearLayoutManager.
     */
    public void setOn(RecyclerView rec, boolean setDivider) {
        rec.setLayoutManager(new LinearLayoutManager(context));
        rec.setItemAnimator(new DefaultItemAnimator());
        if (setDivider)
            rec.addItemDecoration(new DividerItemDecoration(rec.getContext(), DividerItemDecoration.VERTICAL));
        rec.setAdapter(this);
    }

    @Override
    public int getItemCount() {
        if (adapterInterface != null) {
            return adapterInterface.getItemCount();
        }
        return 0;
    }

    public void setAdapterInterface(AdapterInterface adapterInterface) {
        this.adapterInterface = adapterInterface;
    }

    /**
     * The child views are looked up once per inflated row, so binding does not call findViewById
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public TextView txtSize;
        public TextView txtDate;
        public TextView txtIcon;

        public ImageView imgThumb;

        public CheckBox chbSelected;

        public ViewHolder(View v) {
            super(v);

            txtName = v.findViewById(R.id.txtName);
            txtSize = v.findViewById(R.id.txtSize);
            txtDate = v.findViewById(R.id.txtDate);
            txtIcon = v.findViewById(R.id.txtIcon);
            imgThumb = v.findViewById(R.id.imgThumb);

            chbSelected = v.findViewById(R.id.chbSelected);
        }
    }

    /**
     * Implemented by the host. getItemCount must match the data that onBindViewHolder indexes.
     */
    public interface AdapterInterface {
        int getItemCount();

        void onBindViewHolder(ViewHolder viewHolder, int i);
    }
}

/*
 * Stand-in for the base adapter of an outside RecyclerView adapter library that no registry
 * serves, under the names the app calls: a list of items shown through one row layout, with an
 * item click listener (V), insertion (e) and binding to its RecyclerView (Y).
 */
package com.chad.library.a.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.a.a.f.d_2;

import java.util.List;

public abstract class b_2<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final int layoutResId;
    protected final List<T> data;
    private d_2 onItemClickListener;

    public b_2(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data;
    }

    /** Makes the holder of a row view inflated from the layout. */
    protected abstract VH createHolder(View itemView);

    /** Shows the item in the row. */
    protected abstract void convert(VH holder, T item);

    /** Sets the item click listener. */
    public void V(d_2 listener) {
        onItemClickListener = listener;
    }

    /** Inserts the item at the position. */
    @SuppressWarnings("unchecked")
    public void e(int position, Object item) {
        data.add(position, (T) item);
        notifyItemInserted(position);
    }

    /** Binds this adapter to its RecyclerView. */
    public void Y(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        convert(holder, data.get(position));
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.h(this, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

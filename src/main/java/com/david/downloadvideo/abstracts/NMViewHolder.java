package com.david.downloadvideo.abstracts;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * View holder that inflates its layout for parent, then calls initUI to look up its views.
 */
public abstract class NMViewHolder extends RecyclerView.ViewHolder {

    public NMViewHolder(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent, @LayoutRes int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        initUI();
    }

    protected abstract void initUI();
}

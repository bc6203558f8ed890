/*
 * Base adapter type that ties RecyclerView adapters to NMViewHolder holders, adding no behavior of
 * its own.
 */
package com.david.downloadvideo.abstracts;

import android.support.v7.widget.RecyclerView;

public abstract class NMAdapter<T extends NMViewHolder> extends RecyclerView.Adapter<T> {

}

/*
 * Lists Download titles as single-choice checked rows. A click records the tapped position in
 * currentPos and rebinds both the old and the new rows, so setData redraws their checked state.
 */
package com.david.downloadvideo.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.david.downloadvideo.R;
import com.david.downloadvideo.abstracts.NMAdapter;
import com.david.downloadvideo.abstracts.NMViewHolder;
import com.david.downloadvideo.objects.Download;

import java.util.List;

public class VideoAdapter extends NMAdapter<NMViewHolder> {

    private List<Download> downloads;
    /**
     * Position of the selected row; -1 means nothing is selected yet.
     */
    private int currentPos = -1;

    /**
     * Replaces the list and redraws every row; currentPos is left as it was.
     */
    public void setDownloads(List<Download> downloads) {
        this.downloads = downloads;
        notifyDataSetChanged();
    }

    public int getCurrentPos() {
        return currentPos;
    }

    @Override
    public NMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoVH(this, parent);
    }

    @Override
    public void onBindViewHolder(NMViewHolder holder, int position) {
        if (holder instanceof VideoVH) {
            ((VideoVH) holder).setData(downloads.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet counts as empty.
        return downloads != null ? downloads.size() : 0;
    }

    private class VideoVH extends NMViewHolder {
        private CheckedTextView ctvItem;

        public VideoVH(RecyclerView.Adapter<? extends NMViewHolder> adapter, ViewGroup parent) {
            super(adapter, parent, R.layout.item_video_download);
        }

        @Override
        protected void initUI() {
            ctvItem = itemView.findViewById(R.id.ctv_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Clicking the row that is already selected does nothing; otherwise the old
                    // and new rows are rebound so only the new one shows as checked.
                    if (currentPos != pos) {
                        notifyItemChanged(currentPos);
                        notifyItemChanged(pos);
                        currentPos = pos;
                    }
                }
            });
        }

        public void setData(Download data) {
            ctvItem.setText(data.getTitle());
            // A row is checked only when its current adapter position equals currentPos.
            ctvItem.setChecked(currentPos == getAdapterPosition());
        }
    }
}

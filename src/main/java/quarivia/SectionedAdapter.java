package quarivia;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One section of a SectionedRecyclerAdapter: a header followed by getItemCount() items, each made
 * from the layouts of its RecyclerConfig.
 */
public abstract class SectionedAdapter {
    final RecyclerConfig config;

    public SectionedAdapter(RecyclerConfig config) {
        this.config = config;
    }

    /**
     * Counts the items only. The adapter adds one row for the header.
     */
    public abstract int getItemCount();

    public abstract RecyclerView.ViewHolder createItemViewHolder(View view);

    public abstract RecyclerView.ViewHolder createHeaderViewHolder(View view);

    public abstract void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder);

    /**
     * position counts from 0 within this section's items, not counting the header.
     */
    public abstract void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);
}

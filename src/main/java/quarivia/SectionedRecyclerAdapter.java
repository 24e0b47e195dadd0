/*
 * Flattens its sections into one RecyclerView list. Each method walks the sections in order,
 * subtracting each section's rows from the position until it falls inside one. View types encode
 * that section's index and header-or-item, so onCreateViewHolder needs only the type.
 */
package quarivia;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * Places its sections one after another: each section's header, then that section's items.
 */
public class SectionedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<SectionedAdapter> sections;

    public SectionedRecyclerAdapter(List<SectionedAdapter> sections) {
        this.sections = sections;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (SectionedAdapter section : sections) {
            // Each section adds its header plus its items, so an empty section still takes one
            // row.
            count += 1 + section.getItemCount();
        }
        return count;
    }

    /**
     * Even types are the headers and odd types the items of section type / 2.
     */
    @Override
    public int getItemViewType(int position) {
        int i = 0;
        // With section sizes 2 and 3, position 4 exceeds 2, drops to 1 in section 1, and gives
        // type 3.
        for (; position > sections.get(i).getItemCount(); i++) {
            position -= 1 + sections.get(i).getItemCount();
        }
        return 2 * i + (position == 0 ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SectionedAdapter section = sections.get(viewType / 2);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % 2 == 0) {
            return section.createHeaderViewHolder(inflater.inflate(section.config.headerLayout, parent, false));
        }
        return section.createItemViewHolder(inflater.inflate(section.config.itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (SectionedAdapter section : sections) {
            // Within a section, 0 is the header and items start at 1, hence position - 1 below.
            if (position == 0) {
                section.bindHeaderViewHolder(holder);
                return;
            }
            if (position <= section.getItemCount()) {
                section.bindItemViewHolder(holder, position - 1);
                return;
            }
            position -= 1 + section.getItemCount();
        }
    }
}

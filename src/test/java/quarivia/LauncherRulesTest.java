package quarivia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soldarix.computerlauncher.FileItem;
import soldarix.computerlauncher.R;
import soldarix.computerlauncher.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules the desktop and the explorer rest on: file items match by path, the recycle-bin flag picks
 * the bin's artwork, and a sectioned list places each header before its own items.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRulesTest {

    @Test
    public void fileItemsMatchByPathWhateverTheirSelection() {
        FileItem left = new FileItem("/data/Music");
        left.setSelected(true);
        List<FileItem> listing = Arrays.asList(new FileItem("/data/Docs"), left, new FileItem("/data/Music2"));
        // the explorer finds the folder it left by a fresh item of the same path
        assertEquals(1, listing.indexOf(new FileItem("/data/Music")));
        assertEquals(-1, listing.indexOf(new FileItem("/data/Mus")));
    }

    @Test
    public void desktopCellsShowTheBinFilledOnlyWhileItHoldsFiles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<GridItem> cells = new ArrayList<>();
        cells.add(new GridItem("Recycle Bin", false, R.drawable.recycle_bin, main.getPackageName(), false));
        cells.add(new GridItem("Music", false, R.drawable.dir_icon, "/data/Music", false));
        cells.add(new GridItem("", false, R.drawable.transparent, "", false));
        GridView grid = new GridView(main);
        IconGridAdapter adapter = new IconGridAdapter(main, cells, true, grid, null);

        assertEquals(R.drawable.recycle_bin, iconOf(adapter, grid, 0));
        adapter.recycleBinEmpty = false;
        assertEquals(R.drawable.recycle_bin_filled, iconOf(adapter, grid, 0));
        assertEquals(R.drawable.dir_icon, iconOf(adapter, grid, 1));
        assertEquals(R.drawable.transparent, iconOf(adapter, grid, 2));
    }

    private static int iconOf(IconGridAdapter adapter, GridView grid, int position) {
        View cell = adapter.getView(position, null, grid);
        return shadowOf(((ImageView) cell.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sectionsPlaceTheirHeaderThenTheirItems() {
        List<String> bound = new ArrayList<>();
        SectionedRecyclerAdapter adapter = new SectionedRecyclerAdapter(Arrays.<SectionedAdapter>asList(
                new Section("A", 2, bound), new Section("B", 3, bound)));
        FrameLayout parent = new FrameLayout(Robolectric.setupActivity(android.app.Activity.class));

        assertEquals(7, adapter.getItemCount());
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
        }
        assertEquals(Arrays.asList("A header", "A 0", "A 1", "B header", "B 0", "B 1", "B 2"), bound);
    }

    private static class Section extends SectionedAdapter {
        private final String name;
        private final int count;
        private final List<String> bound;

        Section(String name, int count, List<String> bound) {
            super(new RecyclerConfig.Builder(R.layout.sectioned_recyclerview_item)
                    .headerLayout(R.layout.sectioned_recyclerview_header).build());
            this.name = name;
            this.count = count;
            this.bound = bound;
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(View view) {
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
            // a header holder must be made from the header layout
            assertEquals(R.id.tvTitle, view.findViewById(R.id.tvTitle).getId());
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
            bound.add(name + " header");
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bound.add(name + " " + position);
        }
    }
}

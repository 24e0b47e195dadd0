// Stand-in for the support library's RecyclerView (not available to this build). A small working
// ViewGroup, not a scrolling engine: it makes and binds one view holder per item, lays the item
// views out in the layout manager's columns (rows stacked), adds each decoration's item offsets to
// the item's margins, and makes and binds them again on notifyDataSetChanged.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final State state = new State();
    // holders.get(i) is the holder of getChildAt(i)
    private final List<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing to do here: every layout pass measures the items again. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        rebuild();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuild();
    }

    /**
     * Drops the item views and makes a bound holder for every item. As in the library, nothing is
     * shown until both an adapter and a layout manager are set.
     */
    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        holders.clear();
        if (adapter == null || layoutManager == null) {
            return;
        }
        int count = adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            // Each item gets a new holder and view, and none is reused, unlike the library, which
            // makes holders only for the items on screen and recycles them.
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    private int columns() {
        return layoutManager == null ? 1 : layoutManager.columns();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int columns = columns();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int innerWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        int columnSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(innerWidth / columns, MeasureSpec.EXACTLY);
        int rowSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect insets = holders.get(i).decorInsets;
            insets.set(0, 0, 0, 0);
            Rect offsets = new Rect();
            for (ItemDecoration decoration : decorations) {
                offsets.set(0, 0, 0, 0);
                decoration.getItemOffsets(offsets, child, this, state);
                insets.left += offsets.left;
                insets.top += offsets.top;
                insets.right += offsets.right;
                insets.bottom += offsets.bottom;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            child.measure(
                    getChildMeasureSpec(columnSpec, horizontalSpace(lp, insets), lp.width),
                    getChildMeasureSpec(rowSpec, verticalSpace(lp, insets), lp.height));
            widest = Math.max(widest, child.getMeasuredWidth() + horizontalSpace(lp, insets));
        }
        int width = widthMode == MeasureSpec.UNSPECIFIED
                ? widest * columns + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = getPaddingTop() + getPaddingBottom();
        for (int rowHeight : rowHeights()) {
            height += rowHeight;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        int columnWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        int[] rowHeights = rowHeights();
        int rowTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect insets = holders.get(i).decorInsets;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + (i % columns) * columnWidth + lp.leftMargin + insets.left;
            int top = rowTop + lp.topMargin + insets.top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            if (i % columns == columns - 1) {
                rowTop += rowHeights[i / columns];
            }
        }
    }

    /** The height of each row: its tallest item with that item's margins and offsets. */
    private int[] rowHeights() {
        int columns = columns();
        int[] rowHeights = new int[(getChildCount() + columns - 1) / columns];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int itemHeight = child.getMeasuredHeight() + verticalSpace(lp, holders.get(i).decorInsets);
            rowHeights[i / columns] = Math.max(rowHeights[i / columns], itemHeight);
        }
        return rowHeights;
    }

    private static int horizontalSpace(MarginLayoutParams lp, Rect insets) {
        return lp.leftMargin + lp.rightMargin + insets.left + insets.right;
    }

    private static int verticalSpace(MarginLayoutParams lp, Rect insets) {
        return lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * This rebuilds at once, dropping and remaking every holder, whereas the library marks its
         * data as changed and rebinds during its next layout pass.
         */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }
    }

    /**
     * Unlike the library's holder, this one keeps no position, so there is no getAdapterPosition.
     */
    public abstract static class ViewHolder {
        public final View itemView;
        final Rect decorInsets = new Rect();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * This is empty, while the library's State carries values such as the item count, which
     * decorations here cannot read.
     */
    public static class State {
    }

    public abstract static class LayoutManager {
        /** How many items sit side by side in a row. */
        int columns() {
            return 1;
        }
    }
}

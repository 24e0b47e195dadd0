/*
 * Gives every RecyclerView item the same pixel inset on all four sides, taken from a raw value or
 * from a dimension resource.
 */
package soldarix.computerlauncher.activity;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public SpacingItemDecoration(Context context, int spacingId) {
        this(context.getResources().getDimensionPixelSize(spacingId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each side gets the full spacing, so neighbouring items sit twice that apart; for
        // example, 8px gives a 16px gap.
        outRect.set(this.spacing, this.spacing, this.spacing, this.spacing);
    }
}

// Stand-in for the design library's AppBarLayout (not available to this build): a vertical
// LinearLayout that does not scroll. Its offset is always 0; each listener is told so once the
// layout has been laid out while attached (or at once, when added after that).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {
    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();
    private boolean offsetReported;

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
        if (offsetReported) {
            listener.onOffsetChanged(this, 0);
        }
    }

    /** The sum of the children's heights. */
    public int getTotalScrollRange() {
        // The library counts only children with scroll flags; this counts every child.
        int range = 0;
        for (int i = 0; i < getChildCount(); i++) {
            range += getChildAt(i).getHeight();
        }
        return range;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reported after layout, so listeners read the real scroll range.
        if (!offsetReported && isAttachedToWindow()) {
            offsetReported = true;
            for (OnOffsetChangedListener listener : new ArrayList<>(listeners)) {
                listener.onOffsetChanged(this, 0);
            }
        }
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}

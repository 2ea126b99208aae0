/*
 * Keeps detached page views for reuse, grouped by view type in SparseArrays keyed by the position
 * or slot each view came from. With one type, every view goes to scrapViews, which is the same
 * array as typedScrapViews[0]; with several types, each type has its own array. setViewTypeCount
 * must run before any get or add, because the arrays are null until then. A lookup prefers the
 * view taken from the same position and otherwise falls back to the highest key.
 */
package com.selrilia.dabao.view.largeimage.adapter;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {

    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];

    private int viewTypeCount;
    private SparseArray<View> scrapViews;
    private SparseArray<View>[] typedScrapViews;


    /**
     * Returns the view stored under position if there is one, otherwise the entry with the largest
     * key, because SparseArray keeps keys ascending; for example, keys {1,4,7} give the view under
     * 4 for position 4 and the view under 7 for position 5; empty gives null.
     */
    static View takeScrapView(SparseArray<View> scrapViews, int position) {
        int size = scrapViews.size();
        if (size > 0) {
            View result = null;
            for (int i = 0; i < size; i++) {
                int fromPosition = scrapViews.keyAt(i);
                View view = scrapViews.get(fromPosition);
                if (fromPosition == position) {
                    // Removing during the loop is harmless because the method returns right after.
                    scrapViews.remove(fromPosition);
                    return view;
                }
            }
            int index = size - 1;
            result = scrapViews.valueAt(index);
            scrapViews.remove(scrapViews.keyAt(index));
            return result;
        }
        return null;
    }

    /**
     * Caps each type's scrap at activeViews.length entries, dropping the highest keys first; with
     * 5 scrapped and 3 active, the two highest keys go, and a negative excess removes nothing.
     */
    private void trimScrapViews() {
        final View[] mActiveViews = activeViews;
        final int activeLength = mActiveViews.length;
        final int typeCount = viewTypeCount;
        final SparseArray<View>[] typedScrapViews = this.typedScrapViews;
        for (int i = 0; i < typeCount; i++) {
            SparseArray<View> scrap = typedScrapViews[i];
            final int scrapCount = scrap.size();
            final int typeExcess = scrapCount - activeLength;
            int size = scrapCount - 1;
            for (int j = 0; j < typeExcess; j++) {
                int key = scrap.keyAt(size);
                scrap.remove(key);
                size--;
            }
        }
    }

    View getScrapView(int position, int type) {
        // With a single type, the type argument is ignored.
        if (viewTypeCount == 1) {
            return takeScrapView(scrapViews, position);
        } else {
            // An out-of-range type returns null instead of throwing.
            if ((type < 0) || (type >= typedScrapViews.length)) return null;
            return takeScrapView(typedScrapViews[type], position);
        }
    }

    @SuppressLint("NewApi")
    void scrapActiveViews() {
        final View[] activeViews = this.activeViews;
        final boolean multipleScrap = viewTypeCount > 1;
        SparseArray<View> scrapViews = this.scrapViews;
        for (int i = activeViews.length - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                // This holds the view type stored for the slot, not a position.
                final int pos = activeViewTypes[i];
                activeViews[i] = null;
                activeViewTypes[i] = -1;
                if (!shouldRecycleViewType(pos)) {
                    continue;
                }
                if (multipleScrap) {
                    // Switches to the bucket for this view's type; with one type, the shared
                    // single bucket stays in use.
                    scrapViews = typedScrapViews[pos];
                }
                scrapViews.put(i, victim);
                // Clears any accessibility delegate so a reused view does not keep the one from
                // its previous page.
                victim.setAccessibilityDelegate(null);
            }
        }
        trimScrapViews();
    }

    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        // Rebuilds every bucket, which discards any scrap already held.
        @SuppressWarnings("unchecked") SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        this.scrapViews = scrapViews[0];
        typedScrapViews = scrapViews;
    }

    @SuppressLint("NewApi")
    void addScrapView(View scrap, int position, int viewType) {
        if (viewTypeCount == 1) {
            scrapViews.put(position, scrap);
        } else {
            typedScrapViews[viewType].put(position, scrap);
        }
        scrap.setAccessibilityDelegate(null);

    }

    /**
     * Negative types, such as the -1 the adapter uses, are never filed as scrap; subclasses can
     * narrow this rule.
     */
    protected boolean shouldRecycleViewType(int viewType) {
        return viewType >= 0;
    }

}

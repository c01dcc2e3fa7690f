/*
 * Stand-in for the sectioned RecyclerView adapter library (not served here): each section shows a
 * header, its items, and a footer where hasFooterInSection(section) is true. Subclasses give the
 * counts, make the holders and bind them.
 */
package com.truizlop.sectionedrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Not generic here; the library's adapter takes the header, item and footer holder types as type
 * parameters.
 */
public abstract class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int FOOTER = 1;
    private static final int ITEM = 2;

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section);

    protected abstract void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[0];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) return onCreateSectionHeaderViewHolder(parent, viewType);
        if (viewType == FOOTER) return onCreateSectionFooterViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[0] == HEADER) onBindSectionHeaderViewHolder(holder, at[1]);
        else if (at[0] == FOOTER) onBindSectionFooterViewHolder(holder, at[1]);
        else onBindItemViewHolder(holder, at[1], at[2]);
    }

    // Headers and footers take a whole row of the grid.
    boolean isWholeRow(int position) {
        return locate(position)[0] != ITEM;
    }

    // The row at an adapter position: its kind, its section and, for an item, its index there.
    private int[] locate(int position) {
        // Walks the sections on every call, where the library keeps each position's section and
        // kind in precomputed tables and rebuilds them when the adapter reports a data change.
        for (int s = 0; s < getSectionCount(); s++) {
            if (position == 0) return new int[]{HEADER, s, -1};
            position--;
            int items = getItemCountForSection(s);
            if (position < items) return new int[]{ITEM, s, position};
            position -= items;
            if (hasFooterInSection(s)) {
                if (position == 0) return new int[]{FOOTER, s, -1};
                position--;
            }
        }
        throw new IndexOutOfBoundsException("no row at this position");
    }
}

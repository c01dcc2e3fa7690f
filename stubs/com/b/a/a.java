/*
 * Stand-in for the sectioned RecyclerView adapter library (not served here): each section shows a
 * header, its items, and a footer where de(section) is true. Subclasses give the counts, make the
 * holders and bind them.
 */
package com.b.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class a extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int FOOTER = 1;
    private static final int ITEM = 2;

    protected abstract int mf();

    protected abstract int dd(int section);

    protected abstract boolean de(int section);

    protected abstract RecyclerView.ViewHolder j(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder i(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder h(ViewGroup parent, int viewType);

    protected abstract void g(RecyclerView.ViewHolder holder, int section);

    protected abstract void f(RecyclerView.ViewHolder holder, int section);

    protected abstract void a(RecyclerView.ViewHolder holder, int section, int position);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0; s < mf(); s++) {
            count += 1 + dd(s) + (de(s) ? 1 : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[0];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) return j(parent, viewType);
        if (viewType == FOOTER) return i(parent, viewType);
        return h(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[0] == HEADER) g(holder, at[1]);
        else if (at[0] == FOOTER) f(holder, at[1]);
        else a(holder, at[1], at[2]);
    }

    // Headers and footers take a whole row of the grid.
    boolean isWholeRow(int position) {
        return locate(position)[0] != ITEM;
    }

    // The row at an adapter position: its kind, its section and, for an item, its index there.
    private int[] locate(int position) {
        for (int s = 0; s < mf(); s++) {
            if (position == 0) return new int[]{HEADER, s, -1};
            position--;
            int items = dd(s);
            if (position < items) return new int[]{ITEM, s, position};
            position -= items;
            if (de(s)) {
                if (position == 0) return new int[]{FOOTER, s, -1};
                position--;
            }
        }
        throw new IndexOutOfBoundsException("no row at this position");
    }
}

package android.support.v7.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for the support library's list adapter under its shrunk name: hands on to
 * android.widget.BaseAdapter, so a ListView or GridView shows it, making a holder for each new
 * item view (a) and binding it for each position (a).
 */
public abstract class cy extends BaseAdapter {

    /** Item count. */
    public abstract int a();

    public abstract dx a(ViewGroup parent, int viewType);

    public abstract void a(dx holder, int position);

    /** Data changed: the list binds its items again. */
    public void c() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return a();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        dx holder;
        if (convertView == null) {
            holder = a(parent, getItemViewType(position));
            holder.itemView.setTag(holder);
        } else {
            holder = (dx) convertView.getTag();
        }
        a(holder, position);
        return holder.itemView;
    }
}

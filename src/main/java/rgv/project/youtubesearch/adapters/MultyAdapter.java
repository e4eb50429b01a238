package rgv.project.youtubesearch.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Shows its added adapters one after another in one list. Counts follow the children as they
 * change; each child's rows get view types of their own, so they are not recycled into another's.
 */
public class MultyAdapter extends BaseAdapter {

    Context context;
    private ArrayList<BaseAdapter> adapters = new ArrayList<>();

    public MultyAdapter(Context context) {
        this.context = context;
    }

    public void addAdapter(BaseAdapter adapter) {
        adapters.add(adapter);
        notifyDataSetChanged();
    }

    /**
     * The child adapter that owns the row at position, or null past the end.
     */
    public BaseAdapter getAdapter(int position) {
        for (BaseAdapter a : adapters) {
            if (position < a.getCount()) return a;
            position -= a.getCount();
        }
        return null;
    }

    /**
     * The position inside the owning child adapter.
     */
    private int localPosition(int position) {
        for (BaseAdapter a : adapters) {
            if (position < a.getCount()) return position;
            position -= a.getCount();
        }
        return -1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (BaseAdapter a : adapters) count += a.getCount();
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getAdapter(position).getItem(localPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (BaseAdapter a : adapters) count += a.getViewTypeCount();
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (BaseAdapter a : adapters) {
            if (position < a.getCount()) return offset + a.getItemViewType(position);
            position -= a.getCount();
            offset += a.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getAdapter(position).getView(localPosition(position), convertView, parent);
    }
}

/*
 * Adapts plain title strings to rows of channelitem_simple_layout, each with a delete button whose
 * tag holds the row position. Rows are reused through a ViewHolder kept in the view tag, and the
 * shared remove listener reads the position back from the button.
 */
package rgv.project.youtubesearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import rgv.project.youtubesearch.R;

public class TrackinListViewAdapter extends ArrayAdapter<String> {
    private Context context;
    View.OnClickListener removeclicklistener;

    public TrackinListViewAdapter(Context context) {
        super(context, R.layout.channelitem_simple_layout,  R.id.videoitem_title);
        this.context = context;
    }

    public void setRemoveButtonClickListener(View.OnClickListener listener) {
        removeclicklistener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inf = LayoutInflater.from(context);
            convertView = inf.inflate(R.layout.channelitem_simple_layout, null, true);
            holder = new ViewHolder();
            holder.tv_title = convertView.findViewById(R.id.videoitem_title);
            holder.menubtn = convertView.findViewById(R.id.del_button);
            // Attached only when a row is inflated, so the listener must be set before the list
            // first creates rows.
            if (removeclicklistener != null)
                holder.menubtn.setOnClickListener(removeclicklistener);
            convertView.setTag(holder);
        } else {
            holder = (TrackinListViewAdapter.ViewHolder) convertView.getTag();
        }

        String item = getItem(position);
        holder.tv_title.setText(item);
        // Rewritten on each bind because recycled rows move between positions; the remove listener
        // casts this tag back to an int.
        holder.menubtn.setTag(position);

        return convertView;
    }

    class ViewHolder {
        public TextView tv_title;
        public ImageButton menubtn;
    }
}

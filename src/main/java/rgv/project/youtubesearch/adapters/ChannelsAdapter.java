/*
 * Adapts Channel objects to rows of channelitemlayout, each showing the channel name, a thumbnail
 * loaded by Universal Image Loader, and a menu button. Rows are reused through a ViewHolder stored
 * in the view tag. The menu button's tag is reset to the row position on every bind, so the shared
 * click listener can tell which row was pressed.
 */
package rgv.project.youtubesearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import rgv.project.youtubesearch.R;
import rgv.project.youtubesearch.bases.Channel;

public class ChannelsAdapter extends ArrayAdapter<Channel> {

    Context context;
    View.OnClickListener menuclicklistener;

    public ChannelsAdapter(Context context) {
        super(context, R.layout.channelitemlayout, R.id.videoitem_title);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inf = LayoutInflater.from(context);
            convertView = inf.inflate(R.layout.channelitemlayout, null, true);
            holder = new ViewHolder();

            holder.image = convertView.findViewById(R.id.videoitem_image);
            holder.tv_title = convertView.findViewById(R.id.videoitem_title);
            holder.menubtn = convertView.findViewById(R.id.menu_button);
            // Attached only when a row is inflated, so setMenuButtonClickListener must be called
            // before rows are created for them to get it.
            if(menuclicklistener != null)
           holder.menubtn.setOnClickListener(menuclicklistener);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Channel item = getItem(position);
        // A null item is shown as an empty Channel.
        if (item == null)
            item = new Channel();
        holder.tv_title.setText(item.channelName);
        holder.menubtn.setTag(position);

        // ImageLoader must have been initialised before getInstance is used to display images.
        ImageLoader.getInstance().displayImage(item.thumbURL, holder.image);
        return convertView;
    }

public void setMenuButtonClickListener(View.OnClickListener listener) {
    menuclicklistener = listener;
}


    /**
     * Looks up the item at position and removes it, then refreshes the list.
     */
    public void delete(int position) {
        remove(getItem(position));
        notifyDataSetChanged();
    }

    class ViewHolder {
        public ImageView image;
        public TextView tv_title;
        public ImageButton menubtn;
    }


}

/*
 * Binds VideoListItem rows to videoitemlayout and keeps the child views in a ViewHolder, stored as
 * the row's tag, so recycled rows skip findViewById. Each bind sets the title, channel and date
 * texts and the menu button's position tag. It then asks the Image Loader singleton to load the
 * thumbnail into the row's image, so ImageLoaderHelper.init must have run first. The constructor
 * gives no items; they are added later through ArrayAdapter's own methods.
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
import rgv.project.youtubesearch.VideoListItem;

/**
 * Video rows with thumbnail, title, channel, date and a menu button whose tag is the row position.
 */
public class VideoItemsAdapter extends ArrayAdapter<VideoListItem> {

    Context context;
    View.OnClickListener menuclicklistener;

    public VideoItemsAdapter(Context context) {
        super(context, R.layout.videoitemlayout, R.id.videoitem_title);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.videoitemlayout, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.videoitem_image);
            holder.tv_title = convertView.findViewById(R.id.videoitem_title);
            holder.tv_channel = convertView.findViewById(R.id.videoitem_channel);
            holder.tv_date = convertView.findViewById(R.id.videoitem_date);
            holder.menubtn = convertView.findViewById(R.id.menu_button);
            // The listener is attached only to freshly inflated rows, so
            // setMenuButtonClickListener has to come before the list is shown.
            if (menuclicklistener != null)
                holder.menubtn.setOnClickListener(menuclicklistener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoListItem item = getItem(position);
        // A null entry is bound as an empty item, so the row shows blank texts instead of
        // throwing.
        if (item == null)
            item = new VideoListItem();
        holder.tv_title.setText(item.title);
        holder.tv_channel.setText(item.channeltitle);
        holder.tv_date.setText(item.published);
        // The tag is rewritten on each bind because a recycled button still carries the position
        // of the row it last showed.
        holder.menubtn.setTag(position);

        ImageLoader.getInstance().displayImage(item.thumburl, holder.image);
        return convertView;
    }

    public void setMenuButtonClickListener(View.OnClickListener listener) {
        menuclicklistener = listener;
    }

    class ViewHolder {
        public ImageView image;
        public TextView tv_title;
        public TextView tv_channel;
        public TextView tv_date;
        public ImageButton menubtn;
    }
}

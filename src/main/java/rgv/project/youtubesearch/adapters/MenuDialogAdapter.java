/*
 * Fills a dialog's list with MenuListItem rows. It inflates menuitemlayout only when no recycled
 * view is offered, then sets the icon from the item's image resource id and the label from its
 * text.
 */
package rgv.project.youtubesearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rgv.project.youtubesearch.R;

/**
 * Rows of icon and text for a menu dialog built with AlertDialog.Builder.setAdapter.
 */
public class MenuDialogAdapter extends ArrayAdapter<MenuListItem> {

    Context context;

    public MenuDialogAdapter(Context context, List<MenuListItem> items) {
        super(context, R.layout.menuitemlayout, R.id.menuitem_text, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound fully below, so nothing from the item it showed before
        // survives.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.menuitemlayout, parent, false);
        MenuListItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.menuitem_image)).setImageResource(item.image);
        ((TextView) convertView.findViewById(R.id.menuitem_text)).setText(item.text);
        return convertView;
    }
}

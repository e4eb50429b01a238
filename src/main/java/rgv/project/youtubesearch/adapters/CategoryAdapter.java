/*
 * Binds a list of category names to rows of categoryitemlayout, each with a title and a menu
 * button. The listener from setMenuButtonClickListener is attached once, when a row is inflated.
 * The button's tag is reset to the current position on every bind, so that the listener can tell
 * which category was pressed, even on a recycled row.
 */
package rgv.project.youtubesearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import rgv.project.youtubesearch.R;

/**
 * Favorite category rows: the name and a menu button whose tag is the row position.
 */
public class CategoryAdapter extends ArrayAdapter<String> {

    Context context;
    View.OnClickListener menuclicklistener;

    public CategoryAdapter(Context context, List<String> categories) {
        super(context, R.layout.categoryitemlayout, R.id.videoitem_title, categories);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.categoryitemlayout, parent, false);
            if (menuclicklistener != null)
                convertView.findViewById(R.id.menu_button).setOnClickListener(menuclicklistener);
        }
        ((TextView) convertView.findViewById(R.id.videoitem_title)).setText(getItem(position));
        convertView.findViewById(R.id.menu_button).setTag(position);
        return convertView;
    }

    /**
     * Must be called before the list first asks for views, because rows inflated earlier never get
     * a listener.
     */
    public void setMenuButtonClickListener(View.OnClickListener listener) {
        menuclicklistener = listener;
    }
}

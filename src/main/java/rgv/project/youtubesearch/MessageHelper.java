/*
 * Shows a long toast in the center of the screen, built from the toast_layout layout, with the
 * text placed in its text view. One overload takes the text and the other a string resource id,
 * which it resolves before building the same toast.
 */
package rgv.project.youtubesearch;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MessageHelper {

    public static void ShowMsg(Context c, String msg) {
        View layout = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast_layout, null);
        TextView text = layout.findViewById(R.id.text);
        text.setText(msg);

        Toast toast = new Toast(c);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    public static void ShowMsg(Context c, int id) {
        String msg=c.getResources().getString(id);
        View layout = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast_layout, null);
        TextView text = layout.findViewById(R.id.text);
        text.setText(msg);

        Toast toast = new Toast(c);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(layout);
        toast.show();
    }

}

package rgv.project.youtubesearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the tests. */
class Fixtures {
    static VideoListItem video(String id, String title, String channelid, String channeltitle) {
        VideoListItem v = new VideoListItem();
        v.videoid = id;
        v.title = title;
        v.channelid = channelid;
        v.channeltitle = channeltitle;
        v.published = "2026-01-01T00:00:00Z";
        v.description = "About " + title;
        return v;
    }

    /** Presses the button with the given id in the given row of the list, as a tap does. */
    static void clickInRow(ListView lv, int row, int buttonId) {
        View v = lv.getAdapter().getView(row, null, lv);
        v.findViewById(buttonId).performClick();
    }

    static void tapRow(ListView lv, int row) {
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    /** Picks an entry of the menu dialog shown last. */
    static void chooseMenu(int which) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    static Dialog latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }
}

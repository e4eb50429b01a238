/*
 * Checks FavoriteActivity on a favorites table seeded before each test with one video in category
 * music and one without a category. The top screen lists categories first, then uncategorized
 * videos. Tapping a category opens the screen again for that category, and tapping a video plays
 * it externally. Menu entries delete a category after a question, and delete a video.
 */
package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import rgv.project.youtubesearch.bases.BaseList;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void favorites() {
        new ImageLoaderHelper(app).init();
        BaseList fav = new BaseList(app, "favorites");
        fav.addVideoItem(Fixtures.video("v1", "First chords", "c1", "Guitar"), "music");
        fav.addVideoItem(Fixtures.video("v2", "Bread at home", "c2", "Kitchen"));
        fav.close();
    }

    @Test
    public void categoriesThenVideosAndCategoryOpens() {
        FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        // There are two rows: the music category at 0 and the uncategorized "Bread at home" at 1,
        // while "First chords" stays inside its category.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("music", lv.getAdapter().getItem(0));
        assertEquals("Bread at home", ((VideoListItem) lv.getAdapter().getItem(1)).title);

        Fixtures.tapRow(lv, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("music", open.getStringExtra("category"));
        // The started intent is fed to a new FavoriteActivity, which then shows only that
        // category's single video.
        FavoriteActivity category = Robolectric.buildActivity(FavoriteActivity.class, open).setup().get();
        ListView clv = category.findViewById(R.id.lv);
        assertEquals(1, clv.getAdapter().getCount());
        assertEquals("First chords", ((VideoListItem) clv.getAdapter().getItem(0)).title);

        // a video row plays externally
        Fixtures.tapRow(lv, 1);
        // The watch URL is built from the video id, here v2.
        assertEquals("https://www.youtube.com/watch?v=v2", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void deleteCategoryAfterQuestionAndDeleteVideo() {
        FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        Fixtures.clickInRow(lv, 0, R.id.menu_button);
        Fixtures.chooseMenu(0);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // Entry 0 shows a question; pressing its positive button and idling the looper carries out
        // the deletion, after which only the video row is left.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        BaseList fav = new BaseList(app, "favorites");
        assertTrue(fav.readCategories().isEmpty());

        Fixtures.clickInRow(lv, 0, R.id.menu_button);
        // Entry 5 deletes the video row, and the table read with an empty category then holds
        // nothing.
        Fixtures.chooseMenu(5);
        assertEquals(0, lv.getAdapter().getCount());
        ArrayList<VideoListItem> left = new ArrayList<>();
        fav.readVideoList(left, "");
        assertTrue(left.isEmpty());
        fav.close();
    }
}

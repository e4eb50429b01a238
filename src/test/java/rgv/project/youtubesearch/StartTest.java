package rgv.project.youtubesearch;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ListView lv = c.get().findViewById(R.id.lv);
        assertEquals(0, lv.getCount());
    }
}

package rgv.project.youtubesearch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the device would, under Robolectric, against the YouTube Data API stand-in
 * of stubs/ (started with the app's built-in keys): creates MainActivity through its lifecycle,
 * prints the texts that the screen shows and saves a screenshot to target/screenshot.png. With
 * -Dsearch=TEXT it types TEXT and presses search first. Not part of the test run: the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule public StubServer server = new StubServer();

    @Test
    public void start() throws Exception {
        System.out.println("YouTube Data API stand-in at " + server.stub.url());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // INTERNET is granted when the app is installed.
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.INTERNET);
        MainActivity activity = controller.setup().get();
        String search = System.getProperty("search", "");
        if (!search.isEmpty()) {
            // the user allows storage at the system prompt
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SearchTest.search(activity, search);
            // the thumbnails arrive after the list
            Thread.sleep(500);
            StubServer.waitFor(() -> true);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen texts:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            if (!text.equals("(null)")) System.out.println("  " + text);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}

/*
 * Switches an activity into immersive full screen and back by setting the system UI flags on its
 * decor view, hiding or showing the given views at the same time.
 */
package rgv.project.youtubesearch;

import android.app.Activity;
import android.view.View;

public class FullScreenHelper {

  private Activity context;
  private View[] views;

  public FullScreenHelper(Activity context, View... views) {
    this.context = context;
    this.views = views;
  }

  public void enterFullScreen() {
    hideSystemUi(context.getWindow().getDecorView());

    for(View view: views)
    {
    	view.setVisibility(View.GONE);
      	view.invalidate();
    }
  }
  
  public void exitFullScreen() {
    showSystemUi(context.getWindow().getDecorView());

    for(View view: views)
    {
    	view.setVisibility(View.VISIBLE);
      	view.invalidate();
    }
  }

  private void hideSystemUi(View view) {
    // Sticky immersive lets a swipe bring the bars back briefly before they hide again, and the
    // layout flags keep the content laid out as if the bars were absent.
    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }

  private void showSystemUi(View view) {
    // Setting only LAYOUT_STABLE clears the hide flags, so the bars show again.
    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
  }
}

/*
 * Plays one video full screen in landscape: the video id arrives as the "videoid" intent extra.
 * Once the embedded player reports ready, the video is loaded from its start and both the player
 * view and FullScreenHelper are switched to full screen. A full-screen listener added at that
 * moment only logs enter and exit events. Without the extra no player listener is added, so
 * nothing is loaded.
 */
package rgv.project.youtubesearch;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class PlayActivity extends AppCompatActivity {

    String videoid = "";
    YouTubePlayerView youTubePlayerView;

    private FullScreenHelper fullScreenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.playlayout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        youTubePlayerView = findViewById(R.id.youtube_player_view);
        fullScreenHelper = new FullScreenHelper(this);

        // Registered as a lifecycle observer so the player view follows this activity's lifecycle
        // events.
        getLifecycle().addObserver(youTubePlayerView);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("videoid")) {
                videoid = intent.getStringExtra("videoid");

                youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                        // Start position 0 plays from the beginning; videoid is read from the
                        // field set just before the listener was added.
                        youTubePlayer.loadVideo(videoid, 0);
                        addFullScreenListenerToPlayer();

                        PlayActivity.this.youTubePlayerView.enterFullScreen();
                        fullScreenHelper.enterFullScreen();
                    }
                });
            }
        }

    }

    /**
     * Only delegates to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void addFullScreenListenerToPlayer() {
        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                Log.v("PLAYINGACTIVITY","enter fullscreen");
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                Log.v("PLAYINGACTIVITY","exit fullscreen");
            }
        });
    }

}

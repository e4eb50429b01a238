package rgv.project.youtubesearch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import youtubeapi.YouTubeApiStub;

/**
 * Starts the YouTube Data API stand-in of stubs/ on a free loopback port, accepting the app's
 * built-in keys, and points DownloadHelper at it.
 */
public class StubServer extends ExternalResource {
    YouTubeApiStub stub;
    final Map<String, Integer> keys = new HashMap<>();

    /** Each built-in key may make the given number of requests; 1000 each when none is given. */
    StubServer(int... quotas) {
        for (int i = 0; i < APIKeyHelper.apikeys.length; i++)
            keys.put(APIKeyHelper.apikeys[i], quotas.length > i ? quotas[i] : 1000);
    }

    @Override
    protected void before() throws Exception {
        stub = new YouTubeApiStub(0, Paths.get("stubs/youtubeapi/youtube-data.tsv"), keys);
        System.setProperty("youtube.api.url", stub.url());
        DownloadHelper.currentApiKey = DownloadHelper.userapikey = DownloadHelper.language = "";
        DownloadHelper.videoOrder = DownloadHelper.channelOrder = DownloadHelper.videoType = "";
        DownloadHelper.videoDuration = DownloadHelper.videoDefinition = "";
        DownloadHelper.itemsPerPage = 40;
        DownloadHelper.prevPageTocken = DownloadHelper.nextPageTocken = "";
        Field f = APIKeyHelper.class.getDeclaredField("currentIndex");
        f.setAccessible(true);
        f.setInt(null, -1);
    }

    @Override
    protected void after() {
        System.clearProperty("youtube.api.url");
        stub.stop();
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}

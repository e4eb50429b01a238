/*
 * Hands out API keys from a static array through one shared cursor: getApiKey() returns the
 * current key, and getApiKey(true) moves to the next key or returns an empty string once the last
 * key is passed.
 */
package rgv.project.youtubesearch;

public class APIKeyHelper {

	public static String[] apikeys = { "YOUR_YOUTUBE_API_KEY_1", "YOUR_YOUTUBE_API_KEY_2" };
	private static int currentIndex = -1;
	

	public static String getApiKey() {
		return getApiKey(false);
	}
	
	public static String getApiKey(boolean next) {
		if(!next) {
			if(currentIndex < 0 || currentIndex >= apikeys.length) {
				currentIndex = 0;
			}
			return apikeys[currentIndex];
		} else {
			if(currentIndex >= apikeys.length - 1)
				return "";
			currentIndex++;
			return apikeys[currentIndex];
		}
	}
}

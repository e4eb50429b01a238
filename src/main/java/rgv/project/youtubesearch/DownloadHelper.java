/*
 * Builds YouTube Data API v3 request URLs from search settings kept in static fields, runs each
 * request on an AsyncTask background thread, and turns the JSON reply into VideoListItem lists or
 * a single thumbnail URL. Callers start work through the doDownload overloads,
 * downloadChannelThumb or a new ChannelDownloader; each task reads the shared key and filter
 * fields in doInBackground, fetches with HttpURLConnection, parses with parseJson or
 * parseThumbJson, and reports on the UI thread in onPostExecute. parseJson writes page tokens and
 * result counts back into the static fields, so the latest reply of each kind overwrites them.
 * When an error body mentions a usage limit, the task asks APIKeyHelper for another key and starts
 * a fresh task with the same arguments.
 */
package rgv.project.youtubesearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rgv.project.youtubesearch.adapters.VideoItemsAdapter;

/**
 * Never instantiated in the shown code; all state is static and shared by every task, and the
 * tasks read it on background threads while the UI thread may change it.
 */
public class DownloadHelper {

    /**
     * Stays empty until the first task fills it from APIKeyHelper.getApiKey(), and is replaced by
     * getApiKey(true) after a quota error; an empty value after that swap means no key is left.
     */
    static String currentApiKey = "";
    /**
     * Used instead of currentApiKey when it is longer than 5 characters, so a shorter value is
     * ignored.
     */
    static String userapikey = "";
    /**
     * For duration, type and definition, an empty value or "any" leaves the parameter out of the
     * URL; the two order fields are sent whenever they are non-empty.
     */
    static String videoDuration = "";
    static String videoType = "";
    static String videoOrder = "";
    static String channelOrder = "";
    static String videoDefinition = "";
    /**
     * Sent as regionCode only when longer than 1 character, and only on plain searches, not
     * channel or single-video requests.
     */
    static String language = "";
    /**
     * The two channel tokens are written by parseJson when loadNext is true (channel requests);
     * the two below are written for searches and video lookups.
     */
    static String prevChannelPageTocken = "";
    static String nextChannelPageTocken = "";
    static String prevPageTocken = "";
    static String nextPageTocken = "";
    /**
     * Totals come from pageInfo.totalResults; allChannelVideoCount is set on channel replies,
     * allSearchCount on the others.
     */
    static int allSearchCount = 0;
    static int allChannelVideoCount = 0;
    /**
     * Set from pageInfo.resultsPerPage by whichever reply was parsed last, channel or search.
     */
    static int currentPageCount = 0;
    /**
     * The overloads without a size read this at call time, so changing it affects only requests
     * started afterwards.
     */
    static int itemsPerPage = 40;

    /**
     * The YouTube Data API address. The system property youtube.api.url points requests elsewhere,
     * such as the stand-in in stubs/; it is read at each request.
     */
    static final String API_URL = "https://www.googleapis.com/youtube/v3/";

    /**
     * Read on every request, so a change to the property takes effect at the next URL built.
     */
    static String apiUrl() {
        return System.getProperty("youtube.api.url", API_URL);
    }

    /**
     * Plain search; string is the query text and pageTocken selects the page, where a token of 1
     * character or less means the first page.
     */
    static void doDownload(Context context, String string, String pageTocken, VideoItemsAdapter adapter, ListPostExecuteListener listener) {
        doDownload(context, string, pageTocken, adapter, itemsPerPage, listener);
    }

    static void doDownload(Context context, String string, String pageTocken, VideoItemsAdapter adapter, int itemsPerp, ListPostExecuteListener listener) {
        new ListDownloader(context, adapter, pageTocken, itemsPerp, listener).execute(string);
    }

    /**
     * Channel search; the query text is kept only so a retry can pass it along, since the channel
     * URL has no q parameter.
     */
    static void doDownload(Context context, String string, String pageTocken, String channelId, VideoItemsAdapter adapter, ListPostExecuteListener listener) {
        doDownload(context, string, pageTocken, channelId, adapter, itemsPerPage, listener);
    }

    static void doDownload(Context context, String string, String pageTocken, String channelId, VideoItemsAdapter adapter, int maxresult, ListPostExecuteListener listener) {
        new ListDownloader(context, adapter, pageTocken, channelId, maxresult, listener).execute(string);
    }

    /**
     * Single-video lookup; execute("") gives an empty query, so the URL takes the videos branch
     * through videoId.
     */
    static void doDownload(Context context, String videoId, ListPostExecuteListener listener) {
        new ListDownloader(context, videoId, listener).execute("");
    }

    public static void downloadChannelThumb(Context context, String channelId, String baseId, ThumbPostExecuteListener listener) {
        new ThumbDownloadHelper(context, channelId, baseId,listener).execute();
    }

    /**
     * Takes items[0].snippet.thumbnails.medium.url. An empty reply returns "", and a missing key
     * or an empty items array makes the org.json getters throw JSONException, which is logged and
     * also yields "".
     */
    private static String parseThumbJson(String response) {
        if (response.length() == 0) {
            return "";
        }
        String url = "";
        try {
            JSONObject json = new JSONObject(response);
            JSONArray items = json.getJSONArray("items");
            if (items != null) {
                JSONObject snippet = items.getJSONObject(0).getJSONObject("snippet");
                if (snippet != null) {
                    JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                    JSONObject def = thumbnails.getJSONObject("medium");
                    if (def != null) {
                        url = def.getString("url");
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("JSONPARSE", "Error: " + e.toString());
        }
        return url;
    }

    /**
     * loadNext picks which paging fields to update: true for channel replies, false otherwise.
     * Example: a reply with nextPageToken "X", no prevPageToken and pageInfo {totalResults 1000,
     * resultsPerPage 40} parsed with loadNext false sets nextPageTocken to "X", prevPageTocken to
     * "", allSearchCount to 1000 and currentPageCount to 40.
     */
    private static ArrayList<VideoListItem> parseJson(String response, Boolean loadNext) {
        ArrayList<VideoListItem> itemarr = new ArrayList<>();
        if (response.length() == 0) {
            return itemarr;
        }

        try {
            // a videos list response carries the id as a plain string instead of an object
            boolean isVideoList = false;
            JSONObject json = new JSONObject(response);
            if(!json.isNull("kind")){
                String kind = json.getString("kind");
                // A videos reply has kind "youtube#videoListResponse", which matches; a search
                // reply's "youtube#searchListResponse" does not.
                isVideoList = kind.contains("videoList");
            }

            // A missing token resets the field to "", so the last page does not keep the previous
            // page's token; ListDownloader then sends no pageToken for it.
            if (!json.isNull("nextPageToken")) {
                if(loadNext) {nextChannelPageTocken = json.getString("nextPageToken");}
                else{nextPageTocken = json.getString("nextPageToken");}
            } else {
                if(loadNext) {nextChannelPageTocken = "";}
                else{nextPageTocken = "";}
            }


            if (!json.isNull("prevPageToken")) {
                if(loadNext) {prevChannelPageTocken = json.getString("prevPageToken");}
                else{prevPageTocken = json.getString("prevPageToken");}
            } else {
                if(loadNext) {prevChannelPageTocken = "";}
                else{prevPageTocken = "";}
            }

            if(!json.isNull("pageInfo")){
                JSONObject pageinfo = json.getJSONObject("pageInfo");
                if(loadNext) {allChannelVideoCount = pageinfo.getInt("totalResults");}
                else {allSearchCount = pageinfo.getInt("totalResults");}
                currentPageCount = pageinfo.getInt("resultsPerPage");
            }


            // The paging fields above are already updated even when this returns an empty list.
            if(json.isNull("items")){
                Log.e("JSONPARSE","items not found in json");
                return itemarr;
            }

            JSONArray items = json.getJSONArray("items");
            if (items != null) {
                Log.v("JSONPARSE", "items count = " + items.length());
                // A missing id or snippet field throws inside the loop; the catch is outside it,
                // so items parsed before the bad one stay in the returned list and the rest are
                // dropped.
                for (int i = 0; i < items.length(); i++) {
                    JSONObject elem = items.getJSONObject(i);

                    VideoListItem item = new VideoListItem();

                    // In a search reply the id is an object whose videoId holds the video, while a
                    // videos reply gives the id string directly.
                    if(isVideoList){
                        item.videoid = elem.getString("id");
                    }
                    else {
                        JSONObject id = elem.getJSONObject("id");
                        item.videoid = id.getString("videoId");
                    }
                    JSONObject snippet = elem.getJSONObject("snippet");
                    if (snippet != null) {
                        item.published = snippet.getString("publishedAt");
                        item.channelid = snippet.getString("channelId");
                        item.description = snippet.getString("description");
                        // Only &quot; is turned back into a quote, and other HTML entities stay in
                        // the title.
                        item.title = snippet.getString("title").replaceAll("&quot;", "\"");
                        JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                        JSONObject defthhumb = thumbnails.getJSONObject("medium");
                        if (defthhumb == null) {
                            Log.e("JSONPARSE", "thumb object of " + i + " is null");
                        }
                        item.thumburl = defthhumb != null ? defthhumb.getString("url") : "";
                        item.channeltitle = snippet.getString("channelTitle");
                        itemarr.add(item);
                    } else Log.e("JSONPARSE", "snipped object of " + i + " is null");
                }
            } else Log.e("JSONPARSE", "parrentarr of items is null");
        } catch (JSONException e) {
            Log.e("JSONPARSE", "Error: " + e.toString());
        }catch (Exception e) {
            Log.e("JSONPARSE", "Error: " + e.toString());
        }
        return itemarr;
    }

    /**
     * Reads line by line and appends '\n' after each, so line endings become '\n' and a non-empty
     * result always ends with one; an empty stream gives "". On an IOException partway through,
     * the text read so far is returned, and the stream is closed in every case.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * The API's JSON error body of a failed request, where the callers look for "usageLimits" or
     * "quotaExceeded". Shorter bodies, or no connection, give the exception message.
     */
    private static String errorText(HttpURLConnection urlConnection, IOException ex) {
        if(urlConnection!=null){
            String errmsg = convertStreamToString(new BufferedInputStream(urlConnection.getErrorStream()));
            // Bodies of 4 characters or more are returned; for example a body "{}" comes back as 3
            // characters with its newline, so the exception message is used instead.
            if(errmsg.length()>=4){return errmsg;}
        }
        return ex.getMessage();
    }

    /**
     * Runs one of three request kinds: channel search when isChannel is set, single-video lookup
     * when videoId is set, otherwise a keyword search. The request arguments stay in fields so
     * onPostExecute can rebuild the same request after a key swap.
     */
    public static class ListDownloader extends AsyncTask<String, String, String> {
        ArrayList<VideoListItem> list = null;
        String pageTocken = "";
        boolean isChannel = false;
        String channelId = "";
        String errmsg = "";
        String videoId = "";
        /**
         * Default taken from itemsPerPage when the task object is created.
         */
        int maxresult = itemsPerPage;
        String searchstr = "";
        VideoItemsAdapter adapter = null;
        /**
         * Held weakly so a pending task does not keep an Activity alive through its context field.
         */
        private WeakReference<Context> weakContext;
        ListPostExecuteListener listener;
        private ProgressDialog progressDialog;

        /**
         * Leaves adapter null, so onPostExecute only hands the first item to the listener.
         */
        public ListDownloader(Context context, String videoId, ListPostExecuteListener listener) {
            this.weakContext = new WeakReference<>(context);
            this.listener = listener;
            this.videoId = videoId;
            progressDialog= new ProgressDialog(context);
        }

        public ListDownloader(Context context, VideoItemsAdapter adapter, String pageTocken, ListPostExecuteListener listener) {
            this(context, adapter, pageTocken, itemsPerPage, listener);
        }

        public ListDownloader(Context context, VideoItemsAdapter adapter, String pageTocken, int maxresult, ListPostExecuteListener listener) {
            this.adapter = adapter;
            this.weakContext = new WeakReference<>(context);
            this.pageTocken = pageTocken;
            this.listener = listener;
            this.maxresult = maxresult;
            progressDialog= new ProgressDialog(context);
        }

        public ListDownloader(Context context, VideoItemsAdapter adapter, String pageTocken, String channelId, ListPostExecuteListener listener) {
            this(context, adapter, pageTocken, channelId, itemsPerPage, listener);
        }

        /**
         * Sets isChannel, which also makes parseJson write the channel paging fields and
         * allChannelVideoCount.
         */
        public ListDownloader(Context context, VideoItemsAdapter adapter, String pageTocken, String channelId, int maxresult, ListPostExecuteListener listener) {
            this.adapter = adapter;
            this.weakContext = new WeakReference<>(context);
            this.pageTocken = pageTocken;
            this.listener = listener;
            this.channelId = channelId;
            this.isChannel = true;
            this.maxresult = maxresult;
            progressDialog= new ProgressDialog(context);
        }


        @Override
        protected void onPreExecute() {
            if(weakContext!=null) {
                progressDialog.setMessage(weakContext.get().getResources().getString(R.string.downloading));
            }
            progressDialog.show();
            // Cancelling the dialog cancels the task with interruption; AsyncTask then calls
            // onCancelled instead of onPostExecute, so no result is delivered.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ListDownloader.this.cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... args) {
            // Kept so a retry after a quota error can repeat the same query.
            searchstr = args[0];
            // The key is fetched lazily once and shared by all tasks until a quota error replaces
            // it.
            if (currentApiKey.equals("")){currentApiKey = APIKeyHelper.getApiKey();}
            String usedapikey = currentApiKey;
            if(userapikey.length()>5){usedapikey = userapikey;}

            String definition = "";
            if(videoDefinition.length()>0 && !videoDefinition.equals("any")) {definition = "&videoDefinition="+videoDefinition;}
            String duration = "";
            if(videoDuration.length()>0 && !videoDuration.equals("any")) {duration = "&videoDuration="+videoDuration;}
            String pagetoken = "";
            // Tokens of length 0 or 1 count as absent, so "" requests the first page.
            if (pageTocken.length() > 1) {pagetoken = "&pageToken=" + pageTocken;}
            String order = "";
            String videotype = "";
            String videoid = "";
            if(videoId.length()>1){videoid = "&id="+videoId;}

            // Channel requests use channelOrder and searches use videoOrder; neither is checked
            // for "any".
            if(isChannel){
                if(channelOrder.length()>0) {order = "&order="+channelOrder;}
            }else {
                if (videoOrder.length() > 0) {order = "&order=" + videoOrder;}
            }
            if(videoType.length()>0 && !videoType.equals("any")) {videotype = "&videoType="+videoType;}
            String qestr = "";
            // A one-character query is left out; for example "a" gives a URL with no q parameter.
            if(args[0].length()>1) {
                try {
                    qestr = "&q=" + URLEncoder.encode(args[0], "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String country = "";
            if(language.length()>1) {country = "&regionCode=" + language;
            }
            String url = "";
            try {
                // The channel branch wins over the video branch, which wins over search. Any
                // non-empty videoid string already holds "&id=" and at least one more character,
                // so it passes the length test; the videos URL carries only the id and key.
                url = (isChannel) ?
                        apiUrl() + "search?part=snippet" +
                                "" + pagetoken + "&channelId=" + URLEncoder.encode(channelId, "UTF-8") +
                                "&maxResults=" + maxresult + "&type=video"+definition+duration +""+ order+""+videotype+"&key=" + usedapikey
                        :videoid.length()>2 ? apiUrl() + "videos?part=snippet"+videoid+"&key=" + usedapikey
                        : apiUrl() + "search?part=snippet" +
                        "" + pagetoken + qestr + "&maxResults=" + maxresult + "&type=video" +definition +duration
                        +""+ order+""+videotype+country+"&key=" + usedapikey;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // url stays empty only when URLEncoder threw above.
            if (url.length() < 1) {
                Log.e("DOWNLOADTASK","url is null or empty");
                return "";
            }

            // the API key is left out of the log
            Log.v("DOWNLOADTASK","url: "+url.substring(0, url.lastIndexOf("&key=")));

            // HttpURLConnection

            HttpURLConnection urlConnection = null;
            try {
                URL url2 = new URL(url);
                urlConnection = (HttpURLConnection) url2.openConnection();
                urlConnection.setRequestMethod("GET");
                // getInputStream throws IOException for HTTP error statuses, so API error replies
                // go to the catch, where the error body is read.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String resstr = convertStreamToString(in);
                // list stays null when the request fails, and errmsg stays empty when it succeeds.
                list = parseJson(resstr,isChannel);
            } catch (IOException ex) {
                errmsg = errorText(urlConnection, ex);
                Log.v("RESPONSE","error: "+errmsg);
                ex.printStackTrace();
            }
            // The result travels in the list and errmsg fields, not in the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if(errmsg.length()>0){
                // On a quota error the key is swapped and the same kind of request is repeated,
                // checked in the order channel, video, search, with the original page token and
                // size.
                if(errmsg.contains("usageLimits") || errmsg.contains("quotaExceeded")) {
                    currentApiKey = APIKeyHelper.getApiKey(true);
                    // An empty key after the swap means none is left, so the user is told and
                    // nothing is retried.
                    if(currentApiKey.equals("")){
                        if(weakContext!=null) {
                            MessageHelper.ShowMsg(weakContext.get(),R.string.limiterror);
                            MessageHelper.ShowMsg(weakContext.get(),R.string.limiterror);
                            MessageHelper.ShowMsg(weakContext.get(),R.string.limiterror);
                        }
                        return;
                    }
                    if(!channelId.equals("")){
                        if(weakContext!=null) {
                            DownloadHelper.doDownload(weakContext.get(), searchstr, pageTocken, channelId, adapter, maxresult, listener);
                        }
                        return;
                    }
                    if(!videoId.equals("")){
                        if(weakContext!=null) {
                            DownloadHelper.doDownload(weakContext.get(), videoId, listener);
                        }
                        return;
                    }
                    if(weakContext!=null) {
                        DownloadHelper.doDownload(weakContext.get(), searchstr, pageTocken, adapter, maxresult, listener);
                    }
                }else {
                    // Other errors show the raw error body, or the exception message when the body
                    // was short.
                    if(weakContext!=null) {
                        MessageHelper.ShowMsg(weakContext.get(), errmsg);
                    }
                }
            }else{
                // With no error, list is null only when doInBackground returned early because no
                // URL could be built.
                if (list == null) {
                    Log.v("DOWNLOADTASK","list == null");
                    return;
                }
                // Replaces the adapter's contents rather than appending, then tells the view the
                // data changed.
                if(adapter!=null) {
                    adapter.clear();
                    for (VideoListItem item : list) {
                        adapter.add(item);
                    }
                    adapter.notifyDataSetInvalidated();
                }
                if(listener!=null){
                    // The listener gets the first item, or null when the reply had no items.
                    listener.onPostExecute(list.size()>0 ? list.get(0) : null);
                }
            }
        }
    }

    /**
     * Fetches the 10 newest videos of one channel, ordered by date, with no progress dialog and no
     * page token; the result goes to the listener together with the channel id.
     */
    public static class ChannelDownloader extends AsyncTask <String, String, String> {

        ArrayList<VideoListItem> list;
        int maxresults = 10;
        String channel;
        String errmsg = "";
        ChannelListPostExecuteListener listener = null;
        private WeakReference<Context> weakContext;

        ChannelDownloader(Context context, String channel, ChannelListPostExecuteListener listener){
            this.weakContext = new WeakReference<>(context);
            this.channel = channel;
            this.listener = listener;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            if (currentApiKey.equals("")){currentApiKey = APIKeyHelper.getApiKey();}
            String usedapikey = currentApiKey;
            if(userapikey.length()>5){usedapikey = userapikey;}

            String videotype = "";
            String definition = "";
            if(videoType.length()>0 && !videoType.equals("any")){videotype = "&videoType="+videoType;}
            if(videoDefinition.length()>0 && !videoDefinition.equals("any")){ definition = "&videoDefinition="+videoDefinition;}
            String duration = "";
            if(videoDuration.length()>0 && !videoDuration.equals("any")){ duration = "&videoDuration="+videoDuration;}

            String url = "";
            try {
                // Ignores channelOrder and regionCode; order=date is fixed.
                url = apiUrl() + "search?part=snippet"+
                        "&channelId="+URLEncoder
                        .encode(channel, "UTF-8")+"&maxResults="+ maxresults+"&type=video"+definition+duration+"&order=date"+videotype+"&key="+usedapikey;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // url is shorter than 2 characters only when URLEncoder threw, and then nothing is
            // fetched.
            if(url.length() < 2) return null;
            // the API key is left out of the log
            Log.v("CHANNELSERVICE","try load " + url.substring(0, url.lastIndexOf("&key=")));

            HttpURLConnection urlConnection = null;
            try {
                URL url2 = new URL(url);
                urlConnection = (HttpURLConnection) url2.openConnection();
                urlConnection.setRequestMethod("GET");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String resstr = convertStreamToString(in);
                // Parsed as a channel reply, so it overwrites the same channel paging fields and
                // count that a channel ListDownloader uses.
                list = parseJson(resstr,true);
            } catch (IOException ex) {
                errmsg = errorText(urlConnection, ex);
                Log.v("CHANNELSERVICE","response error: "+errmsg);
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(errmsg.length()>0){
                // Retries only when the new key is longer than 3 characters; other errors, and a
                // quota error with no key left, end without calling the listener.
                if(errmsg.contains("usageLimits") || errmsg.contains("quotaExceeded")) {
                    currentApiKey = APIKeyHelper.getApiKey(true);
                    if(currentApiKey.length()>3 && weakContext!=null){
                        new ChannelDownloader(weakContext.get(), channel, listener).execute("");
                    }
                }
            }else if(listener!=null){
                // list may be empty when the reply had no items.
                listener.onPostExecute(list, channel);
            }
        }
    }

    /**
     * Looks up one channel's medium thumbnail URL; baseId is not used in the request and is only
     * passed back to the listener. The constructor is private, so tasks start through
     * downloadChannelThumb.
     */
    public static class ThumbDownloadHelper extends AsyncTask<Void,Void,String> {
        String channelId;
        String errmsg = "";
        ThumbPostExecuteListener listener;
        private WeakReference<Context> weakContext;
        String baseId;
        private ProgressDialog progressDialog;

        private ThumbDownloadHelper(Context context, String channelId, String baseId, ThumbPostExecuteListener listener) {
            this.channelId = channelId;
            weakContext = new WeakReference<>(context);
            this.listener = listener;
            this.baseId = baseId;
            progressDialog= new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            if(weakContext!=null) {
                progressDialog.setMessage(weakContext.get().getResources().getString(R.string.downloading));
            }
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ThumbDownloadHelper.this.cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(Void... params) {
            if (currentApiKey.equals("")){currentApiKey = APIKeyHelper.getApiKey();}
            String usedapikey = currentApiKey;
            if(userapikey.length()>5){usedapikey = userapikey;}
            // The fields parameter, percent-encoded as items/snippet/thumbnails, limits the reply
            // to the thumbnail data that parseThumbJson reads.
            String url = apiUrl() + "channels?part=snippet"+
                    "&id="+channelId +
                    "&fields=items%2Fsnippet%2Fthumbnails"+
                    "&key="+usedapikey;

            HttpURLConnection urlConnection = null;
            try {
                Log.v("RESPONSE","try get resp");
                URL url2 = new URL(url);
                urlConnection = (HttpURLConnection) url2.openConnection();
                urlConnection.setRequestMethod("GET");
                Log.v("RESPONSE","try get Stream");
                String resstr = convertStreamToString(new BufferedInputStream(urlConnection.getInputStream()));
                Log.v("RESPONSE","resp was get length = "+resstr.length());
                // Becomes s in onPostExecute; a reply that parses to no URL gives "" there with
                // errmsg still empty.
                return parseThumbJson(resstr);
            } catch (IOException e) {
                errmsg = errorText(urlConnection, e);
                Log.v("RESPONSE","error:"+errmsg);
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if(errmsg.length()>0){
                // After a key swap the whole lookup restarts through downloadChannelThumb with the
                // same channel and baseId.
                if(errmsg.contains("usageLimits") || errmsg.contains("quotaExceeded")) {
                    currentApiKey = APIKeyHelper.getApiKey(true);
                    if(currentApiKey.equals("")){
                        if(weakContext!=null) {
                            MessageHelper.ShowMsg(weakContext.get(),R.string.limiterror);
                            MessageHelper.ShowMsg(weakContext.get(),R.string.limiterror);
                        }
                        return;
                    }
                    if(weakContext!=null) {
                        DownloadHelper.downloadChannelThumb(weakContext.get(), channelId, baseId, listener);
                    }
                }else {
                    if(weakContext!=null) {
                        MessageHelper.ShowMsg(weakContext.get(), errmsg);
                    }
                }
            }else if(listener!=null){
                // s can be "" when the reply held no usable thumbnail.
                listener.onPostExecute(s, baseId);
            }
        }
    }

    public interface ThumbPostExecuteListener {
        /**
         * Receives the thumbnail URL, possibly empty, together with the caller's baseId.
         */
        void onPostExecute(String thumburl, String basechannelId);
    }

    public interface ListPostExecuteListener {
        /**
         * Called with the first parsed item, or null when there were none.
         */
        void onPostExecute(VideoListItem listitem);
    }

    public interface ChannelListPostExecuteListener {
        /**
         * Called with the parsed list and the channel id that was requested.
         */
        void onPostExecute(ArrayList<VideoListItem> list, String channelid);
    }
}

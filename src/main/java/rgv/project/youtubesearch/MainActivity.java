/*
 * Main search screen: it runs keyword searches, shows a page of video results and lets the user
 * move between result pages. Enter, the search button and the prev/next buttons all pass through
 * getPerm, which checks permissions and then calls startSearchVideo. startSearchVideo hands the
 * query and page token to DownloadHelper, which fills the shared adapter, and the callback sets
 * the page counter and buttons. DownloadHelper's static fields carry the paging tokens and search
 * filters between calls. Those fields, this class's page counters and the result list are stored
 * when the activity is destroyed and read back in onCreate. onCreate also handles incoming video
 * links and channel intents, and starts the channel tracking service.
 */
package rgv.project.youtubesearch;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import rgv.project.youtubesearch.adapters.VideoItemsAdapter;
import rgv.project.youtubesearch.bases.BaseChanels;
import rgv.project.youtubesearch.bases.BaseList;
import rgv.project.youtubesearch.bases.BaseListOfChannel;
import rgv.project.youtubesearch.bases.BaseSearch;
import rgv.project.youtubesearch.bases.Channel;
import rgv.project.youtubesearch.dialogs.AddToChannelListDialog;
import rgv.project.youtubesearch.dialogs.AddToFavDialog;

public class MainActivity extends AppCompatActivity {

    // CONSTANTS ///////////////////////////////////

    private static int PERMISSION_WRITE_REQUEST = 0;
    private static int ACTIVITY_RESULT_FAVORITES = 1;
    private static int ACTIVITY_RESULT_CHANNELS = 2;
    private static int ACTIVITY_RESULT_TRACKING_CHANNELS = 3;
    /**
     * Request code for the settings screen; onActivityResult reloads playself only for this code.
     */
    private static int ACTIVITY_RESULT_SETTINGS = 0;
    /**
     * Static copy of the application package name, set in each onCreate.
     */
    public static String PACKAGE_NAME;

    ///////////////////////////////////////////////////////////////

    // GUI /////////////////////////////////
    private VideoItemsAdapter adapter;
    private ImageButton prevBtn;
    private ImageButton nextBtn;
    private TextView tv_pages;
    /**
     * Search box; its dropdown lists earlier queries read from BaseSearch.
     */
    AutoCompleteTextView et;


    // VARIABLES //////////////////////////
    private String searchStr = "";
    /**
     * Set only by startSearchVideo; onDestroy saves the list and paging state only when it is
     * true.
     */
    private boolean newSearch = false;
    /**
     * Page token handed to DownloadHelper.doDownload; empty asks for the first page, otherwise it
     * holds DownloadHelper's previous or next token.
     */
    private String currentTocken = "";
    /**
     * Total page count shown by updatePageButtons, worked out in the download callback.
     */
    private int maxpages = 0;
    /**
     * One-based page shown to the user; 0 means no page has loaded yet, and the download callback
     * turns that into 1.
     */
    private int currentPage = 0;


    /**
     * When true, a tapped video opens in PlayActivity; when false, it goes to any app that accepts
     * a YouTube watch URL. Read from the pref_key_play_self preference.
     */
    private boolean playself=true;


    //  METHODS //////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        PACKAGE_NAME = getApplicationContext().getPackageName();
        
        // Must run before readPref, because updatePageButtons uses prevBtn and nextBtn, which are
        // assigned here.
        initButtons();

        tv_pages = findViewById(R.id.tv_pages);

        et = findViewById(R.id.search_text);

        // The dropdown starts with the queries stored by BaseSearch.
        ArrayAdapter<String> autoadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, BaseSearch.readList(MainActivity.this));
        et.setAdapter(autoadapter);

        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box shows the whole history list on a tap, since the filter has no text
                // to match.
                if (et.getText().toString().equals("")) {
                    et.showDropDown();
                }
            }
        });

        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView t = (TextView) v;
                // Same as the click case, for when the box gets focus without a tap.
                if (hasFocus && t.getText().toString().equals("")) {
                    et.showDropDown();
                }
            }
        });

        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press starts one search and not a
                // second one on key up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        hideSoftKeyboard();
                        // Clearing both stored tokens and the page counter starts a new search
                        // from page 1: an empty currentTocken asks for the first page, and
                        // currentPage 0 is set to 1 in the download callback.
                        currentTocken = "";
                        DownloadHelper.prevPageTocken = "";
                        DownloadHelper.nextPageTocken = "";
                        currentPage = 0;
                        getPerm();
                        return true;
                    }
                }
                // Other keys return false so the text field still gets them.
                return false;
            }
        });


        adapter = new VideoItemsAdapter(this);
        adapter.setMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position is read from the button's tag and checked against the adapter
                // size, because the list may have changed since the row was drawn.
                final int videoListItemPos = (int) v.getTag();
                if (videoListItemPos >= 0 && videoListItemPos < adapter.getCount()) {
                AlertDialogListHelper.showAlertWithImages(MainActivity.this, R.array.menu_video_btn_list, AlertDialogListHelper.menu_video_btn_list_images, R.string.menu,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The item is read again when the menu entry is picked, not when
                                // the menu opens, and a missing item ends the handler.
                                VideoListItem videoItem = adapter.getItem(videoListItemPos);
                                if (videoItem==null) return;
                                // Menu entries by index: 0 opens the watch URL in an external
                                // video app, 1 shows the description, 2 adds to favorites, 3 opens
                                // the channel screen, 4 shares the URL, and any other index adds
                                // the channel to the tracked list.
                                if (which == 0) {
                                    String url = "https://www.youtube.com/watch?v=" + videoItem.videoid;
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(url), "video/*");
                                    startActivity(intent);
                                } else if (which == 1) {
                                    AlertDialogListHelper.showMessageAlert(MainActivity.this, R.string.description, videoItem.description);

                                } else if (which == 2) {
                                    AddToFavDialog dialog2 = new AddToFavDialog(MainActivity.this,videoItem,new AddToFavDialog.DialogOkListener() {
                                        @Override
                                        public void onOkClick(String category, VideoListItem item) {
                                            // Favorites are written to the BaseList table named
                                            // favorites, with the category picked in the dialog.
                                            BaseList db = new BaseList(MainActivity.this, "favorites");
                                            db.addVideoItem(item,category);
                                            db.close();
                                        }
                                    });
                                    dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog2.show();
                                } else if (which == 3) {
                                    Intent intent2 = new Intent(MainActivity.this, ChannelViewActivity.class);
                                    intent2.putExtra("channelid", videoItem.channelid);
                                    intent2.putExtra("channeltitle", videoItem.channeltitle);
                                    startActivity(intent2);

                                } else if (which == 4) {
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sharelink_title));
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + videoItem.videoid);
                                    startActivity(Intent.createChooser(sendIntent, "Share URL"));
                                } else {
                                    AddToChannelListDialog dialogChannel = new AddToChannelListDialog(MainActivity.this,videoItem.channeltitle, videoItem.channelid, new AddToChannelListDialog.DialogOkListener() {
                                        @Override
                                        public void onOkClick(Channel ch) {
                                            // A result below 1 from addChannel is treated as a
                                            // failure and shown as an error message.
                                            if (BaseChanels.addChannel(MainActivity.this, ch)<1)
                                                MessageHelper.ShowMsg(MainActivity.this,R.string.error_addChannel);
                                        }
                                    });
                                    // Any exception from setting the window background is ignored,
                                    // so the dialog is still shown.
                                    try {
                                        dialogChannel.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    }catch (Exception e){}
                                    dialogChannel.show();
                                }
                            }
                        });
                }
            }
        });


        ListView lista = findViewById(R.id.lv);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                VideoListItem videoItem = adapter.getItem(position);
                if (videoItem==null) return;
                // playself picks the built-in player or an external app that handles the watch
                // URL.
                if (playself) {
                    Intent intent = new Intent(MainActivity.this, PlayActivity.class);
                    intent.putExtra("videoid", videoItem.videoid);
                    startActivity(intent);
                }else{

                    String url = "https://www.youtube.com/watch?v=" + videoItem.videoid;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    startActivity(intent);
                }
            }
        });
        // Sets up the image loader before the saved list is added, because the adapter shows its
        // items through it.
        new ImageLoaderHelper(this).init();


        ArrayList<VideoListItem> list=new ArrayList<>();
        // READ LAST SAVED LIST
        BaseList db= new BaseList(this);
        // Fills the list from the last result list saved in onDestroy, so the previous results
        // show at once without a new download.
        db.readVideoList(list);
        db.close();
        if (list.size()>0) {
            adapter.addAll(list);
            adapter.notifyDataSetInvalidated();
        }

        // READ PREFERENCES
        readPref();


        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            // The action is changed so that a later read of this intent no longer sees ACTION_VIEW
            // and does not show the link menu again.
            intent.setAction("noAction");
            final Uri uri = intent.getData();
            if (uri==null) return;
            String url = uri.toString();
            // Only http and https links get the menu; other schemes fall through with nothing
            // done.
            if (url.startsWith("http://") || url.startsWith("https://")) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The link menu is posted to run 80 ms later on the main thread, not shown
                    // straight from onCreate.
                    AlertDialogListHelper.showAlertWithImages(MainActivity.this, R.array.menu_intent_url, AlertDialogListHelper.menu_intent_url_images, R.string.menu,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Entry 0 passes the link to an external video app; entry 1
                                    // takes the video id from the URL, downloads that one video's
                                    // details and offers to add it to favorites.
                                    if (which == 0) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(uri, "video/*");
                                        startActivity(intent);
                                    } else if (which == 1) {
                                        String videoid=getIdFromURL(uri.toString());
                                        // Ids of two characters or fewer are skipped, which covers
                                        // the empty string returned for links without an id.
                                        if (videoid.length()>2) {
                                            DownloadHelper.doDownload(MainActivity.this, videoid,new DownloadHelper.ListPostExecuteListener(){
                                                @Override
                                                public void onPostExecute(VideoListItem videoItem) {
                                                    if (videoItem==null) return;
                                                    AddToFavDialog dialog2 = new AddToFavDialog(MainActivity.this,videoItem,new AddToFavDialog.DialogOkListener() {
                                                        @Override
                                                        public void onOkClick(String category, VideoListItem item) {
                                                            BaseList db = new BaseList(MainActivity.this, "favorites");
                                                            db.addVideoItem(item,category);
                                                            db.close();
                                                        }
                                                    });
                                                    dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    dialog2.show();
                                                }
                                            });
                                        }

                                    }
                                }
                            });
                }
            }, 80 );
            }

        }else{
            // A channel intent with a channel extra opens that channel's screen; a missing title
            // is sent as an empty string.
            if (ChannelService.INTENT_ACTION_CHANNEL.equals(action)) {
                if (intent.hasExtra("channel")) {
                    Intent intent2 = new Intent(this, ChannelViewActivity.class);
                    intent2.putExtra("channelid",intent.getStringExtra("channel"));
                    if (intent.hasExtra("channeltitle")) intent2.putExtra("channeltitle",intent.getStringExtra("channeltitle"));
                    else intent2.putExtra("channeltitle","");
                    startActivity(intent2);
                }
            }
        }

        // START BACKGROUND SERVICE
        Handler handler = new Handler();
        // The service check is posted 100 ms later, after the rest of onCreate has finished.
        handler.postDelayed(runService,100);
    }

    /**
     * Reads the tracked channel list and starts ChannelService only if it holds at least one
     * channel; a null list or an empty one starts nothing.
     */
    Runnable runService = new Runnable() {
        @Override
        public void run() {
            BaseListOfChannel db2 = new BaseListOfChannel(MainActivity.this);
            BaseListOfChannel.ChannelList iList = db2.readchannels();
            db2.close();
            if (iList!=null) {
                // START BACKGROUND SERVICE
                if (iList.size()>0) {
                    Intent serviceIntent = new Intent(MainActivity.this, ChannelService.class);
                    serviceIntent.setAction(ChannelService.ACTION_START);
                    // From Android O on, a service started from the app has to be started as a
                    // foreground service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        startForegroundService(serviceIntent);
                    else
                        startService(serviceIntent);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes this screen with finish().
        finish();
    }

    @Override
    public void onDestroy() {
        // When no search has run since the activity started, nothing is written, so the list and
        // paging state saved by an earlier session stay as they were.
        if (!newSearch) {
            super.onDestroy();
            return;
        }

        // VIDEO LIST SAVE
        BaseList db = new BaseList(this);
        // The whole current result list is stored so onCreate can show it again.
        db.addVideoList(adapter);
        db.close();

        savePref();

        super.onDestroy();
    }

    /**
     * One listener for all four header buttons, told apart by the tags initButtons sets: 0 menu, 1
     * search, 2 previous page, 3 next page.
     */
    View.OnClickListener buttonclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch ((int) view.getTag()) {
                case 0:
                    AlertDialogListHelper.showmenuAlert(MainActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent activityIntent=null;
                            int requestCode=ACTIVITY_RESULT_SETTINGS;
                            // Menu entries by index: 0 settings, 1 favorites, 2 channels, any
                            // other index tracked channels. Only the settings result is used in
                            // onActivityResult.
                            if (which==0) {
                                // SETTINGS
                                activityIntent = new Intent(MainActivity.this, SettingsActivity.class);
                            }else if (which==1) {
                                // FAVORITES
                                requestCode = ACTIVITY_RESULT_FAVORITES;
                                activityIntent = new Intent(MainActivity.this, FavoriteActivity.class);
                            }else if (which==2) {
                                // CHANNELS
                                requestCode = ACTIVITY_RESULT_CHANNELS;
                                activityIntent = new Intent(MainActivity.this, ChannelsActivity.class);
                            }else{
                                // TRACKING
                                requestCode = ACTIVITY_RESULT_TRACKING_CHANNELS;
                                activityIntent = new Intent(MainActivity.this, TrackingActivity.class);
                            }
                            startActivityForResult(activityIntent,requestCode);
                        }
                    });

                    break;

                case 1:
                    // Same reset as the Enter key: empty tokens and page 0 start the search from
                    // the first page.
                    currentTocken = "";
                    DownloadHelper.prevPageTocken = "";
                    DownloadHelper.nextPageTocken = "";
                    currentPage = 0;
                    if (getCurrentFocus()!=null) {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (mgr != null) {
                            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    getPerm();
                    break;

                case 2:
                    // With no previous-page token from the last download, the tap does nothing.
                    if (DownloadHelper.prevPageTocken.length() == 0) return;
                    currentTocken = DownloadHelper.prevPageTocken;
                    getPerm();
                    // The counter is changed after getPerm returns; for example, going back from
                    // page 3 shows 2.
                    currentPage--;
                    break;

                case 3:
                    // With no next-page token from the last download, the tap does nothing.
                    if (DownloadHelper.nextPageTocken.length() == 0) return;
                    currentTocken = DownloadHelper.nextPageTocken;
                    getPerm();
                    currentPage++;
                    break;


                default:
                    break;
            }

        }
    };

    String getIdFromURL(String url){
        String videoid="";
        if (url.contains("youtube.com")){
            int off=url.indexOf("?v=");
            if (off<=0) return videoid;
            url=url.substring(off+3);
            off=url.indexOf("&");
            if (off>0) videoid=url.substring(0,off); else videoid=url;
        }else if (url.contains("youtu.be/")){
            int off=url.indexOf("youtu.be/");
            if (off<0) return videoid;
            // The 9 characters of "youtu.be/" are skipped, and everything after them up to a "?"
            // is taken as the id.
            videoid=url.substring(off+9);
            off=videoid.indexOf("?");
            if (off>0) videoid=videoid.substring(0,off);
        }
        return videoid;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request is handled; a grant starts the search that getPerm held back.
        if (requestCode==PERMISSION_WRITE_REQUEST) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSearchVideo();
            } else {
                // NO PERMISSION
                Toast.makeText(this, getResources().getString(R.string.nopermission), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }


    /**
     * Gate that every search goes through. Without the internet permission it shows a toast and
     * stops. Without storage permission it shows an explanation dialog, and its continue button
     * asks the system; the search then starts from onRequestPermissionsResult once the permission
     * is granted. Cancelling the dialog starts no search.
     */
    private void getPerm() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            // NO INTERNET PERMISSION
            Toast.makeText(this,"permission internet none",Toast.LENGTH_LONG).show();
            return;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            new AlertDialog.Builder(this,R.style.MyThemeDialog)
                    .setTitle(R.string.alert_permission_title)
                    .setMessage(R.string.alert_permission_message)
                    .setPositiveButton(getResources().getString(R.string.alert_continue), new DialogInterface.OnClickListener()
                    {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    //Prompt the user once explanation has been shown
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_WRITE_REQUEST);
                    dialog.cancel();
                }
            }).setCancelable(true).show();

        } else {
            // PERMISSION ALREADY GRANTED!
            startSearchVideo();
        }
    }

    private void startSearchVideo() {

        // An empty query ends the search before the history or the download is touched.
        if (et==null) { Log.e("STARTSEARCH","et is null");return; }
        searchStr = et.getText().toString();
        if (searchStr.length() == 0) return;

        BaseSearch db=new BaseSearch(this);
        ArrayAdapter ad=(ArrayAdapter) et.getAdapter();
        // History rules: a query is stored only if the dropdown does not hold it yet. When the
        // list holds more than 30 entries, its last entry is deleted from the base first. Only
        // when the list was empty does the query also go into the dropdown adapter.
        if (ad.getCount()==0){
            db.addText(searchStr);
            ad.add(searchStr);
        }else{
            if (ad.getPosition(searchStr)<0) {
                if (ad.getCount()>30) db.deleteText((String) ad.getItem(ad.getCount()-1));
                db.addText(searchStr);
            }
        }
        ad.notifyDataSetInvalidated();
        db.close();

        // From here on onDestroy will save the results and paging state.
        newSearch = true;

        // DownloadHelper fills the adapter with the page for currentTocken and sets its page
        // tokens and counts before this callback runs.
        DownloadHelper.doDownload(MainActivity.this,searchStr,currentTocken,adapter,new DownloadHelper.ListPostExecuteListener(){
            @Override
            public void onPostExecute(VideoListItem videoItem) {
                // A page count of 0 yields one page. Otherwise the result is rounded up, so 1010
                // results at 40 per page give 26.
                if (DownloadHelper.currentPageCount==0)
                    maxpages=1;
                else {
                    maxpages = (DownloadHelper.allSearchCount + DownloadHelper.currentPageCount - 1) / DownloadHelper.currentPageCount;
                }
                // Keeps a page counter that prev or next already changed and moves only the
                // new-search value 0 to 1.
                if (currentPage == 0) currentPage=1;
                updatePageButtons();
            }
        });
    }

    /**
     * Shows "current/max" and enables each arrow only when DownloadHelper holds a token for that
     * direction.
     */
    private void updatePageButtons() {
        tv_pages.setText(getResources().getText(R.string.pages) + " " + currentPage + "/" + maxpages);
        prevBtn.setEnabled(DownloadHelper.prevPageTocken.length() > 0);
        nextBtn.setEnabled(DownloadHelper.nextPageTocken.length() > 0);
    }

    /**
     * Stores the query, both page tokens, both result counts and the page counters under the keys
     * readPref reads. apply() writes in the background, so onDestroy does not wait for it.
     */
    private void savePref(){
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putString("searchStr",searchStr);
        preferencesEditor.putString("prevPageTocken",DownloadHelper.prevPageTocken);
        preferencesEditor.putString("nextPageTocken",DownloadHelper.nextPageTocken);
        preferencesEditor.putInt("allSearchCount",DownloadHelper.allSearchCount);
        preferencesEditor.putInt("currentPageCount",DownloadHelper.currentPageCount);
        preferencesEditor.putInt("currentpage", currentPage);
        preferencesEditor.putInt("maxpagex", maxpages);
        preferencesEditor.apply();
    }
    private void readPref(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Each saved value uses its current value as the default, so on the first start the fields
        // keep their start values.
        searchStr = pref.getString("searchStr", searchStr);
        et.setText(searchStr);

        DownloadHelper.prevPageTocken = pref.getString("prevPageTocken", DownloadHelper.prevPageTocken);
        DownloadHelper.nextPageTocken = pref.getString("nextPageTocken", DownloadHelper.nextPageTocken);
        DownloadHelper.allSearchCount = pref.getInt("allSearchCount", DownloadHelper.allSearchCount);
        DownloadHelper.currentPageCount = pref.getInt("currentPageCount", DownloadHelper.currentPageCount);
        currentPage = pref.getInt("currentpage", currentPage);
        maxpages = pref.getInt("maxpagex", maxpages);
        // The page buttons are set only when a saved search left a page count above 0.
        if (maxpages>0)
            updatePageButtons();

        // The page size is stored as a string with a default of 40. Values below 10 are ignored,
        // so "5" keeps DownloadHelper's current itemsPerPage.
        int cnt=Integer.parseInt(pref.getString("pref_key_search_max_items_page","40"));
        if (cnt >= 10) {
            DownloadHelper.itemsPerPage=cnt;
        }
        // Search filters and the user API key are copied into DownloadHelper's static fields,
        // where its downloads read them. Each one defaults to an empty string.
        DownloadHelper.videoDuration = pref.getString("pref_key_search_duration","");
        DownloadHelper.videoDefinition = pref.getString("pref_key_search_definition","");
        DownloadHelper.videoOrder = pref.getString("pref_key_search_order","");
        DownloadHelper.channelOrder = pref.getString("pref_key_channel_order","");
        DownloadHelper.videoType = pref.getString("pref_key_search_video_type","");
        DownloadHelper.language = pref.getString("pref_key_search_language","");
        DownloadHelper.userapikey = pref.getString("pref_key_search_user_api_key","");

        playself = pref.getBoolean("pref_key_play_self",true);
    }

    /**
     * Gives each header button the tag that buttonclick switches on and keeps the prev and next
     * buttons for updatePageButtons.
     */
    private void initButtons() {
        ImageButton btn = findViewById(R.id.menu_button);
        btn.setTag(0);
        btn.setOnClickListener(buttonclick);
        btn = findViewById(R.id.search_button);
        btn.setTag(1);
        btn.setOnClickListener(buttonclick);

        prevBtn = findViewById(R.id.prevBtn);
        prevBtn.setTag(2);
        prevBtn.setOnClickListener(buttonclick);

        nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setTag(3);
        nextBtn.setOnClickListener(buttonclick);
    }

    // SETTINGS RESULT
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After settings close, only the player choice is read again; the other search settings
        // are read in readPref, which runs in onCreate.
        if (requestCode == ACTIVITY_RESULT_SETTINGS) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            playself = pref.getBoolean("pref_key_play_self",true);
        }
    }


    /**
     * Hides the keyboard using the focused view's window token; nothing happens when no view has
     * focus.
     */
    private void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}

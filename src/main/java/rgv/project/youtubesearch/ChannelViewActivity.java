/*
 * Shows one channel's videos a page at a time in a list filled by DownloadHelper.doDownload, and
 * lets the user page with the previous and next buttons. The paging tokens live in static fields
 * of DownloadHelper, so after each download the buttons and the page label are refreshed from them
 * and from DownloadHelper's video counts. Tapping a row plays the video in PlayActivity or hands
 * it to an outside viewer, depending on a preference. The row menu plays, adds to favorites or
 * shares, and the top menu subscribes through ChannelService or reloads. The list survives
 * recreation as eight parallel string arrays in the bundle, written by onSaveInstanceState and
 * read back by onCreate under the same keys.
 */
package rgv.project.youtubesearch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import rgv.project.youtubesearch.adapters.VideoItemsAdapter;
import rgv.project.youtubesearch.bases.BaseList;
import rgv.project.youtubesearch.dialogs.AddToFavDialog;

public class ChannelViewActivity extends Activity
{
	ListView lv;
	private ImageButton prevBtn;
	private ImageButton nextBtn;
	private TextView tv_pages;
	/**
	 * Page token passed to every download; empty asks for the first page, and reload fetches
	 * whatever page it names.
	 */
	private String currentTocken = "";
	/**
	 * Zero-based page index; the label shows it plus one.
	 */
	private int currentPage = 0;
	private String channel = "";

	/**
	 * Zero-based index of the last page, recomputed after each download.
	 */
	private int maxpages = 0;
	/**
	 * Read once in onCreate, so a preference change takes effect only when the activity is created
	 * again.
	 */
	private boolean playself = true;

	VideoItemsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channelviewlayout);

		lv = findViewById(R.id.lv);
		// With the default true, videos open in PlayActivity rather than an outside app.
		playself = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_play_self", true);
		adapter = new VideoItemsAdapter(this);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				VideoListItem it = adapter.getItem(position);
				if (it == null)
					return;

				// playself picks the in-app player, passing only the video id; otherwise a watch
				// URL goes out as ACTION_VIEW with a video type for any app that accepts it.
				if (playself)
				{
					Intent intent = new Intent(ChannelViewActivity.this, PlayActivity.class);
					intent.putExtra("videoid", it.videoid);
					startActivity(intent);
				}
				else
				{
					final String vURL = "https://www.youtube.com/watch?v=" + it.videoid;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(vURL), "video/*");
					startActivity(intent);
				}
			}
		});

		tv_pages = findViewById(R.id.tv_pages);
		prevBtn = findViewById(R.id.prevBtn);
		// Tags 0 and 1 choose the previous or next branch in buttonclick.
		prevBtn.setTag(0);
		prevBtn.setOnClickListener(buttonclick);
		nextBtn = findViewById(R.id.nextBtn);
		nextBtn.setTag(1);
		nextBtn.setOnClickListener(buttonclick);

		Intent intent = getIntent();
		// Callers such as ChannelsActivity and FavoriteActivity put the channel id and title under
		// these keys.
		channel = intent.getStringExtra("channelid");
		String channelstitle = intent.getStringExtra("channeltitle");
		TextView title = findViewById(R.id.title);
		title.setText(getResources().getText(R.string.channel)+": "+channelstitle);

		// A download runs on first creation, and on a recreation that saved no list, as when the
		// first page had not arrived yet. Otherwise the list is rebuilt from the bundle. With an
		// empty channel id nothing loads either way.
		if((savedInstanceState == null || savedInstanceState.getStringArray("baseid") == null) && channel.length() > 0)
		{
			// The posted runnable runs on the main thread after onCreate has returned and the
			// views are set up.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					startSearchVideo();
				}
			}, 50);
		}
		else if(savedInstanceState != null && channel.length() > 0)
		{
			currentPage = savedInstanceState.getInt("currentPage");
			maxpages = savedInstanceState.getInt("maxpages");
			// Restoring the token makes a later reload fetch the same page that was on screen.
			currentTocken = savedInstanceState.getString("currentTocken", "");
			// The buttons follow the static tokens from the last download in the process, not
			// anything stored in the bundle.
			updatePageButtons();
			ArrayList<String[]> list = new ArrayList<>();
			list.add(savedInstanceState.getStringArray("baseid"));
			list.add(savedInstanceState.getStringArray("channeltitle"));
			list.add(savedInstanceState.getStringArray("title"));
			list.add(savedInstanceState.getStringArray("channelid"));
			list.add(savedInstanceState.getStringArray("description"));
			list.add(savedInstanceState.getStringArray("published"));
			list.add(savedInstanceState.getStringArray("thumburl"));
			list.add(savedInstanceState.getStringArray("videoid"));
			// Only the baseid array is checked; the other seven are assumed present with the same
			// length.
			if(list.get(0) != null && list.get(0).length > 0)
			{
				ArrayList<VideoListItem> vi = new ArrayList<>();
				for (int i = 0; i < list.get(0).length; i++)
				{
					VideoListItem item = new VideoListItem();
					// Reverses String.valueOf in onSaveInstanceState.
					item.baseid = Integer.parseInt(list.get(0)[i]);
					item.channeltitle = list.get(1)[i];
					item.title = list.get(2)[i];
					item.channelid = list.get(3)[i];
					item.description = list.get(4)[i];
					item.published = list.get(5)[i];
					item.thumburl = list.get(6)[i];
					item.videoid = list.get(7)[i];

					vi.add(item);
				}
				if (vi.size() > 0)
					adapter.addAll(vi);
			}
		}

		adapter.setMenuButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The button's tag is read as the row position; an out-of-range position returns
				// without opening a menu.
				final int pos = (int) v.getTag();

				if(pos < 0 || pos >= adapter.getCount())
					return;

				AlertDialogListHelper.showAlertWithImages(ChannelViewActivity.this,
						R.array.menu_channel_btn_list,
						AlertDialogListHelper.menu_channel_btn_list_images,
						R.string.menu,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// The item is looked up again when a menu entry is chosen, by the
								// position captured when the menu was opened.
								VideoListItem item = adapter.getItem(pos);
								if (item == null)
									return;

								// Entry 0 repeats the row tap; entry 1 adds to favorites; entry 2
								// shares the watch URL.
								if(which == 0)
								{
									if (playself)
									{
										Intent intent = new Intent(ChannelViewActivity.this, PlayActivity.class);
										intent.putExtra("videoid", item.videoid);
										startActivity(intent);
									}
									else
									{
										final String vURL = "https://www.youtube.com/watch?v=" + item.videoid;
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.parse(vURL), "video/*");
										startActivity(intent);
									}
								}
								else if(which == 1)
								{
									AddToFavDialog addtofavdialog = new AddToFavDialog(
											ChannelViewActivity.this,
											item,
											new AddToFavDialog.DialogOkListener() {
												@Override
												public void onOkClick(String category, VideoListItem item) {
													// Each confirmed add opens the favorites base,
													// stores the item under the chosen category and
													// closes it again.
													BaseList blist = new BaseList(ChannelViewActivity.this, "favorites");
													blist.addVideoItem(item, category);
													blist.close();
												}
											});
									addtofavdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									addtofavdialog.show();
								}

								if(which == 2)
								{
									Intent sendIntent = new Intent(Intent.ACTION_SEND);
									sendIntent.setType("text/plain");
									sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sharelink_title));
									sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v="+item.videoid);
									startActivity(Intent.createChooser(sendIntent, "Share URL"));
								}
							}
						}
				);
			}
		});


		ImageButton menubtn = findViewById(R.id.menu_button);
		menubtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				AlertDialogListHelper.showmenuAlert(ChannelViewActivity.this,
						R.array.channel_view_menu,
						AlertDialogListHelper.menu_channel_view_images,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// With no channel id neither menu entry does anything.
								if(channel.length() == 0)
									return;

								if(which == 0)
								{
									// Asks ChannelService to add this channel; from Android O a
									// background start must use startForegroundService.
									Intent intent = new Intent(ChannelViewActivity.this, ChannelService.class);
									intent.setAction(ChannelService.ACTION_ADD_CHANNEL);
									intent.putExtra("channelid", channel);
									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										startForegroundService(intent);
									else
										startService(intent);
								}
								else if(which == 1)
								{
									// Reload downloads the page named by currentTocken again.
									new Handler().postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											startSearchVideo();
										}
									}, 50);
								}
							}
						}
				);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);


		// The page shown and its token are kept for reload and paging after recreation.
		outState.putInt("currentPage", currentPage);
		outState.putInt("maxpages", maxpages);
		outState.putString("currentTocken", currentTocken);
		// With an empty list nothing is stored, so no baseid array exists on recreation.
		int count = adapter.getCount();
		if(count > 0)
		{
			ArrayList<String[]> list = new ArrayList<>();
			// One array per field, index i being adapter position i; the order must match the keys
			// read back in onCreate.
			for (int i = 0; i < 8; i++)
				list.add(new String[count]);

			for (int i = 0; i < adapter.getCount(); i++)
			{
				VideoListItem item = adapter.getItem(i);

				list.get(0)[i] = String.valueOf(item.baseid);
				list.get(1)[i] = item.channeltitle;
				list.get(2)[i] = item.title;
				list.get(3)[i] = item.channelid;
				list.get(4)[i] = item.description;
				list.get(5)[i] = item.published;
				list.get(6)[i] = item.thumburl;
				list.get(7)[i] = item.videoid;
			}

			outState.putStringArray("baseid", list.get(0));
			outState.putStringArray("channeltitle", list.get(1));
			outState.putStringArray("title", list.get(2));
			outState.putStringArray("channelid", list.get(3));
			outState.putStringArray("description", list.get(4));
			outState.putStringArray("published", list.get(5));
			outState.putStringArray("thumburl", list.get(6));
			outState.putStringArray("videoid", list.get(7));
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void updatePageButtons()
	{
		// For example currentPage 0 and maxpages 4 show "1/5".
		tv_pages.setText(getResources().getText(R.string.pages) + " " + String.valueOf(currentPage + 1) + "/" + String.valueOf(maxpages + 1));
		// Each button is enabled only while DownloadHelper holds a token for that direction.
		prevBtn.setEnabled(DownloadHelper.prevChannelPageTocken.length() > 0);
		nextBtn.setEnabled(DownloadHelper.nextChannelPageTocken.length() > 0);
	}

	View.OnClickListener buttonclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Tag 0 moves back, tag 1 forward; the page counter changes only when the token exists
			// and the channel id is set.
			switch ((int) v.getTag())
			{
				case 0:
					if (DownloadHelper.prevChannelPageTocken.length() == 0)
						return;
					if(channel.length()<1)
						return;
					// The stored token is replaced first, so startSearchVideo asks for the new
					// page.
					currentTocken = DownloadHelper.prevChannelPageTocken;
					startSearchVideo();
					currentPage --;
					break;
				case 1:
					if (DownloadHelper.nextChannelPageTocken.length() == 0)
						return;
					if(channel.length()<1)
						return;
					currentTocken = DownloadHelper.nextChannelPageTocken;
					startSearchVideo();
					currentPage ++;
					break;
			}

		}
	};

	private void startSearchVideo()
	{
		if (channel.length() < 1)
			return;

		// The adapter and current token go to DownloadHelper; the listener then recomputes
		// maxpages and refreshes the paging controls.
		DownloadHelper.doDownload(this, "", currentTocken, channel, adapter, new DownloadHelper.ListPostExecuteListener()
		{
			@Override
			public void onPostExecute(VideoListItem result)
			{
				// Index of the last page, for example 95 videos at 20 per page gives 4, shown as 5
				// pages, and 100 videos also 4; no videos gives 0, shown as 1 page.
				// currentPageCount must be nonzero here.
				maxpages = (DownloadHelper.allChannelVideoCount - 1) / DownloadHelper.currentPageCount;
				updatePageButtons();
			}
		});

	}
}

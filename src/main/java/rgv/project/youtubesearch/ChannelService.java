/*
 * Runs a foreground service that watches the saved channel list for new uploads. onCreate loads
 * the channels and reads the user API key and tracking period from the default preferences. If
 * channels exist, it also schedules a Timer. Each tick queues every list position, and
 * checkChannel downloads one channel at a time, posting the next check 5 seconds after each reply
 * until the queue is empty. A channel with videos newer than its stored date is saved and gets a
 * notification that opens MainActivity on it. Start commands add, remove or retime channels, and
 * several of them stop the service when the list is empty.
 */
package rgv.project.youtubesearch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import rgv.project.youtubesearch.bases.BaseListOfChannel;

public class ChannelService extends Service {

	/**
	 * Actions handled by onStartCommand; INTENT_ACTION_CHANNEL is instead set on the notification
	 * intent sent to MainActivity.
	 */
	public static String ACTION_START = "rgv.project.youtubesearch.ACTION_START";
	public static String ACTION_STOP = "rgv.project.youtubesearch.ACTION_STOP";
	public static String ACTION_INTERVAL = "rgv.project.youtubesearch.ACTION_INTERVAL";
	public static String INTENT_ACTION_CHANNEL = "rgv.project.youtubesearch.INTENT_ACTION_CHANNEL";
	public static String ACTION_ADD_CHANNEL = "rgv.project.youtubesearch.ACTION_ADD_CHANNEL";
	public static String ACTION_REMOVE_CHANNEL = "rgv.project.youtubesearch.ACTION_REMOVE_CHANNEL";
	private Timer timer = null;
	private int mServiceStartId = -1;
	/**
	 * Channel notifications use NOTIFY_ID + newpostCount (102, 103, …, restarting each round); the
	 * foreground notification uses 101.
	 */
	private static int NOTIFY_ID = 102;
	private static int NOTIFY_SERVER_ID = 101;
	/**
	 * One hour in milliseconds, 3,600,000.
	 */
	public static int INTERVAL_HOUR = 60 * 60 * 1000;
	/**
	 * Milliseconds between check rounds, taken from preferences or an ACTION_INTERVAL extra.
	 */
	public int interval = INTERVAL_HOUR;
	private BaseListOfChannel.ChannelList list;
	/**
	 * Notifications posted in the current round; it offsets the notification id and is reset at
	 * each tick.
	 */
	private int newpostCount = 0;
	/**
	 * List positions still to check in this round, taken from the front by checkChannel.
	 */
	private ArrayList<Integer> checkingChannelIndexList = new ArrayList<>();

	/**
	 * Posted through a Handler to chain the next channel check after a delay.
	 */
	Runnable runChecking = new Runnable() {
		@Override
		public void run() {
			checkChannel();
		}
	};

	/**
	 * Each tick refills the queue with positions 0..size-1 and starts the chain; with an empty
	 * list nothing starts.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			Log.v("CHANNELSERVICE", "timer event");
			checkingChannelIndexList.clear();
			for(int i=0; i < list.size(); i++) {
				checkingChannelIndexList.add(i);
			}
			if(checkingChannelIndexList.size() > 0) {
				newpostCount = 0;
				checkChannel();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		// The foreground notification is posted before any other setup.
		doStartForeground();

		Log.v("CHANNELSERVICE", "on Create");
		timer = new Timer();

		BaseListOfChannel db = new BaseListOfChannel(this);
		list = db.readchannels();
		db.close();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		// The preference key is loaded only when DownloadHelper does not already hold a key of at
		// least 3 characters.
		if(DownloadHelper.userapikey.length() < 3) {
			DownloadHelper.userapikey = pref.getString("pref_key_search_user_api_key", "");
		}

		// The period is stored as a string of milliseconds, with one hour by default; a
		// non-numeric value throws NumberFormatException here.
		interval = Integer.parseInt(pref.getString("pref_key_tracking_period", String.valueOf(INTERVAL_HOUR)));
		Log.v("CHANNELSERVICE", "interval = " + interval);

		if(list.size() > 0) {
			// First check comes after 3 seconds, then every interval ms. With no channels, the
			// timer starts when the first channel is added.
			timer.schedule(timerTask, 3 * 1000, interval);
		}
	}


	/**
	 * On Android O and later, the app name doubles as the notification channel id. That channel is
	 * created silent with IMPORTANCE_NONE, and the same id is passed to the builder.
	 */
	private void doStartForeground() {
		Notification notify;
		String chid = getString(R.string.app_name);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationChannel mChannel = new NotificationChannel(chid, "Tracking channel service",
					NotificationManager.IMPORTANCE_NONE);

			mChannel.setLightColor(Color.CYAN);
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			mChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
			mChannel.setShowBadge(false);
			mNotificationManager.createNotificationChannel(mChannel);
		}

		notify = new NotificationCompat.Builder(this, chid)
				.setOngoing(true).setSmallIcon(R.mipmap.ic_launcher).setCategory(NotificationCompat.CATEGORY_SERVICE)
				.setContentTitle(getString(R.string.tracking_service_notify_title))
				.setContentText(getString(R.string.tracking_service_notify))
				.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE).setNumber(0).build();

		startForeground(NOTIFY_SERVER_ID, notify);

	}

	/**
	 * Dispatches on the intent action; a null intent, as on a sticky restart, does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("CHANNELSERVICE", "on start command, startId=" + startId);
		if(startId == 1) {
			mServiceStartId = startId;
		}
		if(intent != null) {
			String action = intent.getAction();
			Log.v("CHANNELSERVICE", "start command: " + action);
			if(ACTION_ADD_CHANNEL.equals(action)) {
				// With a channelid, fetches the channel's videos before adding it; without one, it
				// only stops the service if there are no channels.
				if(intent.hasExtra("channelid")) {
					String channelid = intent.getStringExtra("channelid");
					if(!channelid.equals(""))
						getLastChannelVideo(channelid);
				} else {
					if(list.size() == 0) {
						stopThisService();
					}
				}
			} else if(ACTION_STOP.equals(action)) {
				stopThisService();
			} else if(ACTION_START.equals(action)) {
				Log.v("CHANNELSERVICE", "ACTION START, list size = " + list.size());
				if(list.size() == 0) {
					Log.v("CHANNELSERVICE", "stop service");
					stopThisService();
				}
			} else if(ACTION_INTERVAL.equals(action)) {
				if(list.size() == 0) {
					stopThisService();
				} else if(intent.hasExtra("interval")) {
					// After a change the first check comes a full interval later, not after 3
					// seconds.
					interval = intent.getIntExtra("interval", INTERVAL_HOUR);
					timerTask.cancel();
					timer.cancel();
					// a cancelled Timer or TimerTask cannot be scheduled again
					timer = new Timer();
					// The new task calls the old task's run(), which still works because cancel()
					// only stops its scheduling.
					final TimerTask previousTask = timerTask;
					timerTask = new TimerTask() {
						@Override
						public void run() {
							previousTask.run();
						}
					};
					timer.schedule(timerTask, interval, interval);
					Log.v("CHANNELSERVICE", "inerval changed " + interval);
				}
			} else if(ACTION_REMOVE_CHANNEL.equals(action)) {
				if(intent.hasExtra("channelid")) {
					String channelid = intent.getStringExtra("channelid");
					// The index is read before removal so queued positions can be shifted to
					// match.
					int removed = list.getChannelIndex(channelid);
					list.removeChannel(this, channelid);
					// Positions still queued in this round follow the list: the removed one is
					// dropped and those after it move down by one.
					for(int q = checkingChannelIndexList.size() - 1; q >= 0 && removed >= 0; q--) {
						// Walking from the back keeps remove(q) from skipping entries; e.g. queue
						// [2,3,4] with position 3 removed becomes [2,3].
						if(checkingChannelIndexList.get(q) == removed)
							checkingChannelIndexList.remove(q);
						else if(checkingChannelIndexList.get(q) > removed)
							checkingChannelIndexList.set(q, checkingChannelIndexList.get(q) - 1);
					}
					if(list.size() == 0)
						stopThisService();
				}
			} else {
				Log.v("CHANNELSERVICE", "unknown action (" + action + ")");
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * Cancels the timer and its task, removes the foreground notification and ends the service.
	 */
	private void stopThisService() {
			timer.cancel();
			timerTask.cancel();
			stopForeground(true);
			stopSelf();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Tapping the notification starts MainActivity in a fresh task with the channel's id and
	 * title. On O and later the channel id is also its notification channel id, so each tracked
	 * channel gets its own notification channel.
	 */
	private void notifyChannel(String channelid, String channeltitle, int count) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setAction(INTENT_ACTION_CHANNEL);
		intent.putExtra("channel", channelid);
		intent.putExtra("channeltitle", channeltitle);
		// The request code matches the notification id, so each notification of a round keeps its
		// own channel's extras.
		PendingIntent pIntent = PendingIntent.getActivity(this, NOTIFY_ID + newpostCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelid)
				.setAutoCancel(false)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setNumber(0)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pIntent)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setAutoCancel(true)
				.setContentText(String.format(getResources().getString(R.string.notify_text), count, channeltitle));

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(channelid, "YoutubeSearch Service", NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		notificationManager.notify(NOTIFY_ID + newpostCount, notificationBuilder.build());
	}

	/**
	 * Stores the first downloaded video as the channel's last seen one, so only later uploads
	 * count as new. An empty result, or a channel that is already tracked, adds nothing.
	 */
	private void getLastChannelVideo(String channelid) {
		DownloadHelper.ChannelDownloader loader = new DownloadHelper.ChannelDownloader(this, channelid, new DownloadHelper.ChannelListPostExecuteListener() {
			@Override
			public void onPostExecute(ArrayList<VideoListItem> list, String channelid) {
				if(list == null || list.size() <= 0 || ChannelService.this.list.channelisExists(channelid)) {
					return;
				}
				BaseListOfChannel.ChannelListItem item = new BaseListOfChannel.ChannelListItem();
				item.channelid = channelid;
				item.channeltitle = list.get(0).channeltitle;
				item.lastvideoid = list.get(0).videoid;
				item.lastvideopublished = list.get(0).published;
				ChannelService.this.list.append(ChannelService.this, item);
				// A size of 1 means the list was empty before, so onCreate scheduled no timer;
				// this starts it.
				if(ChannelService.this.list.size() == 1) {
					timer.schedule(timerTask, 3 * 1000, interval);
				}
			}
		});
		loader.execute("");
	}

	/**
	 * Takes the first queued position, drops it from the queue and downloads that channel; the
	 * reply compares, saves and notifies.
	 */
	private void checkChannel() {
		if(checkingChannelIndexList.size() == 0)
			return;
		String channelid = list.get(checkingChannelIndexList.get(0)).channelid;
		Log.v("CHANNELSERVICE", "start checkin channel " + channelid);
		checkingChannelIndexList.remove(0);
		DownloadHelper.ChannelDownloader loader = new DownloadHelper.ChannelDownloader(this, channelid, new DownloadHelper.ChannelListPostExecuteListener() {
			@Override
			public void onPostExecute(ArrayList<VideoListItem> list, String channelId) {
				Log.v("CHANNELSERVICE", "on post execute");
				if(list == null || list.size() <= 0) {
					Log.v("CHANNELSERVICE", "list is null or is empty");
				}
				else {
					Log.v("CHANNELSERVICE", "list size = " + list.size());
					// The channel is found again by id because the list may have changed during
					// the download.
					int i = ChannelService.this.list.getChannelIndex(channelId);
					if(i < 0) // channel not found
						return;
					BaseListOfChannel.ChannelListItem item = ChannelService.this.list.get(i);
					Log.v("CHANNELSERVICE", "item found channeltitle = " + item.channeltitle);
					int newVideos = 0;
					for(int index=0; index < list.size(); index++) {
						// Counts the videos published after the stored date. If there are none,
						// nothing is saved or notified.
						if(BaseListOfChannel.publishedToDate(list.get(index).published).after(item.getDate())) {
							newVideos++;
						}
					}
					if(newVideos > 0) {
						// The first returned video becomes the new marker, so the next round
						// counts from its date.
						item.lastvideoid = list.get(0).videoid;
						item.lastvideopublished = list.get(0).published;
						BaseListOfChannel db = new BaseListOfChannel(ChannelService.this);
						// A baseid below 1 marks a channel without a database row, so it is
						// inserted rather than updated.
						if(item.baseid < 1) {
							db.addChannelItem(item);
						} else {
							db.updateChannel(item);
						}
						db.close();
						notifyChannel(item.channelid, item.channeltitle, newVideos);
						// Incremented after notifying, so the next notification in this round gets
						// the next id.
						newpostCount++;
					}
				}
				// A failed or empty download still goes on to the next queued channel.
				if(checkingChannelIndexList.size() > 0) {
					Handler h = new Handler();
					h.postDelayed(runChecking, 5 * 1000);
				}
			}
		});
		loader.execute("");
	}

	
}

/*
 * Lists the channels stored in BaseChanels and opens one in ChannelViewActivity with its id and
 * title when it is tapped. Each row's menu opens the channel, deletes it from the base and the
 * list, or asks ChannelService to add it.
 */
package rgv.project.youtubesearch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import rgv.project.youtubesearch.adapters.ChannelsAdapter;
import rgv.project.youtubesearch.bases.BaseChanels;
import rgv.project.youtubesearch.bases.Channel;

public class ChannelsActivity extends Activity
{
	ListView lv;
	ChannelsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channelslayout);

		lv = findViewById(R.id.lv);
		adapter = new ChannelsAdapter(this);
		adapter.setMenuButtonClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button's tag is read as the row position.
				final int pos = (int) v.getTag();
				AlertDialogListHelper.showAlertWithImages(ChannelsActivity.this,
						R.array.menu_channels_list,
						AlertDialogListHelper.menu_channels_list_images,
						R.string.menu,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int btnwhich)
							{
								Channel item = adapter.getItem(pos);
								if (item == null)
									return;

								if(btnwhich == 0)
								{
									Intent intent = new Intent(ChannelsActivity.this, ChannelViewActivity.class);
									intent.putExtra("channelid", item.channelId);
									intent.putExtra("channeltitle", item.channelName);
									startActivity(intent);
								}
								else if(btnwhich == 1)
								{
									// Only rows with a positive base id are deleted, and the row
									// leaves the adapter only when the base reports success.
									if(item.id>0 && BaseChanels.deleteChanel(ChannelsActivity.this, item.id))
									{
										adapter.delete(pos);
									}
								}
								else if(btnwhich == 2)
								{
                                    Intent intent = new Intent(ChannelsActivity.this, ChannelService.class);
                                    intent.setAction(ChannelService.ACTION_ADD_CHANNEL);
                                    intent.putExtra("channelid", item.channelId);
                                    // From Android O a background start must use
                                    // startForegroundService.
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                        startForegroundService(intent);
                                    else
                                        startService(intent);
								}
							}
						}
				);
			}

		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Channel item = adapter.getItem(position);
				if (item == null)
					return;

				Intent intent = new Intent(ChannelsActivity.this, ChannelViewActivity.class);
				intent.putExtra("channelid", item.channelId);
				intent.putExtra("channeltitle", item.channelName);
				startActivity(intent);
			}

		});

		// The list is read only here, so changes made elsewhere show up only when the activity is
		// created again.
		ArrayList<Channel> chlist = BaseChanels.readList(this);
		adapter.addAll(chlist);
		adapter.notifyDataSetChanged();
		lv.setAdapter(adapter);
	}
}

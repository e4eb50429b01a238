/*
 * Shows favorites kept in the "favorites" BaseList. Without a "category" extra it shows the
 * category list, when any exist, followed by the videos read for the empty category. With the
 * extra it shows only that category's videos. MultyAdapter joins the category adapter and the
 * video adapter in the order they are added. A category tap starts this activity again for that
 * category, and a video tap opens it through ACTION_VIEW. The row menus delete categories or
 * videos, show a description, open or add the channel, and share.
 */
package rgv.project.youtubesearch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import rgv.project.youtubesearch.adapters.CategoryAdapter;
import rgv.project.youtubesearch.adapters.MultyAdapter;
import rgv.project.youtubesearch.adapters.VideoItemsAdapter;
import rgv.project.youtubesearch.bases.BaseChanels;
import rgv.project.youtubesearch.bases.BaseList;
import rgv.project.youtubesearch.bases.Channel;
import rgv.project.youtubesearch.dialogs.AddToChannelListDialog;

public class FavoriteActivity extends Activity
{
	ListView lv;

	MultyAdapter mAdapter;
	CategoryAdapter cAdapter;
	VideoItemsAdapter vAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_layout);

		lv = findViewById(R.id.lv);
		mAdapter = new MultyAdapter(this);

		// The empty string stands for the top level when no extra is given.
		String category = "";
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra("category"))
			category = intent.getStringExtra("category");

		BaseList blist = new BaseList(this, "favorites");
        // Categories are listed only at the top level and only when at least one exists.
        if(category.length()==0)
		{
			ArrayList<String> cats = blist.readCategories();
			if (cats.size() > 0)
			{
				cAdapter = new CategoryAdapter(this, cats);
				cAdapter.setMenuButtonClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						final int pos = (int) v.getTag();
						AlertDialogListHelper.showAlertWithImages(FavoriteActivity.this,
								R.array.menu_favorites_category_btn_list,
								AlertDialogListHelper.menu_favorites_category_btn_list_images,
								R.string.menu,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int btnwhich)
									{
										if(btnwhich == 0)
										{
											AlertDialogListHelper.showAlertQues(FavoriteActivity.this,
													R.string.delete_category_title,
													R.string.delete_category_message,
													new DialogInterface.OnClickListener()
													{
														public void onClick(DialogInterface dialog, int btnwhich)
														{
															//do deletion
															String category = cAdapter.getItem(pos);
															// The category leaves the adapter only when the base
															// reports it deleted; both adapters are invalidated
															// so the merged list redraws.
															BaseList blist = new BaseList(FavoriteActivity.this, "favorites");
															if(blist.deleteCategory(category))
															{
																cAdapter.remove(category);
																cAdapter.notifyDataSetInvalidated();
																mAdapter.notifyDataSetInvalidated();
															}
															blist.close();
														}
													}
											);
										}
									}
								}
						);
					}

				});
				mAdapter.addAdapter(cAdapter);
			}
		}
        // One open BaseList serves both reads and is closed after the video list is read.
        ArrayList<VideoListItem> vi = new ArrayList<>();
		blist.readVideoList(vi, category);
		blist.close();
		vAdapter = new VideoItemsAdapter(this);
		vAdapter.setMenuButtonClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button's tag is read as the row position; an out-of-range position returns
				// without opening a menu.
				final int pos = (int) v.getTag();

				if(pos < 0 || pos >= vAdapter.getCount())
					return;

				AlertDialogListHelper.showAlertWithImages(FavoriteActivity.this,
						R.array.menu_favorites_btn_list,
						AlertDialogListHelper.menu_favorites_btn_list_images,
						R.string.menu,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int btnwhich)
							{
								VideoListItem item = vAdapter.getItem(pos);

								// Entries 0 to 5 play, show the description, open the channel, add
								// the channel, share, and delete.
								if(btnwhich == 0)
								{
									final String vURL = "https://www.youtube.com/watch?v=" + item.videoid;
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.parse(vURL), "video/*");
									startActivity(intent);
								}

								if(btnwhich == 1)
								{
									AlertDialogListHelper.showMessageAlert(FavoriteActivity.this,
											R.string.description,
											item.description);
								}

								if (btnwhich == 2)
								{
									Intent intent = new Intent(FavoriteActivity.this, ChannelViewActivity.class);
									intent.putExtra("channelid", item.channelid);
									intent.putExtra("channeltitle", item.channeltitle);
									startActivity(intent);
								}

								if (btnwhich == 3)
								{
									AddToChannelListDialog addtochdialog = new AddToChannelListDialog(
											FavoriteActivity.this,
											item.channeltitle,
											item.channelid,
											new AddToChannelListDialog.DialogOkListener()
											{
												@Override
												public void onOkClick(Channel channel)
												{
													// An id below 1 counts as a failed insert and shows
													// an error message.
													long id = BaseChanels.addChannel(FavoriteActivity.this, channel);
													if(id<1)
														MessageHelper.ShowMsg(FavoriteActivity.this, R.string.error_addChannel);
												}
											});
									// An exception while setting the transparent background is
									// ignored, so the dialog still shows.
									try
									{
										addtochdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									}
									catch (Exception ex){}
									addtochdialog.show();
								}

								if(btnwhich == 4)
								{
									Intent sendIntent = new Intent(Intent.ACTION_SEND);
									sendIntent.setType("text/plain");
									sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sharelink_title));
									sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v="+item.videoid);
									startActivity(Intent.createChooser(sendIntent, "Share URL"));
								}

								if (btnwhich == 5)	//delete
								{
									BaseList blist = new BaseList(FavoriteActivity.this, "favorites");
									// The video is deleted by its base id; the adapters change
									// only when the base reports success.
									if(blist.deleteVideoItem(item.baseid))
									{
										vAdapter.remove(item);
										vAdapter.notifyDataSetInvalidated();
										mAdapter.notifyDataSetInvalidated();
									}
									blist.close();
								}
							}
						}
				);
			}
		});
		vAdapter.addAll(vi);
		vAdapter.notifyDataSetInvalidated();
		mAdapter.addAdapter(vAdapter);
		lv.setAdapter(mAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The class of the adapter that owns the position decides between a category row
				// and a video row.
				if(mAdapter.getAdapter(position).getClass().equals(CategoryAdapter.class))	//category?
				{
					String category = (String)mAdapter.getItem(position);
					Intent intent = new Intent(FavoriteActivity.this, FavoriteActivity.class);
					intent.putExtra("category", category);
					startActivity(intent);
				}
				else
				{
					// Rows that don't come from the category adapter are cast to VideoListItem.
					VideoListItem item = (VideoListItem) mAdapter.getItem(position);
					final String vURL = "https://www.youtube.com/watch?v=" + item.videoid;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(vURL), "video/*");
					startActivity(intent);
				}
			}

		});


	}
}

/*
 * Dialog that asks the user to confirm adding a channel: it shows the channel name and starts a
 * thumbnail lookup through DownloadHelper when created. On OK it hands the listener a new Channel
 * built from the name, the id and whatever thumbnail URL has arrived so far.
 */
package rgv.project.youtubesearch.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import rgv.project.youtubesearch.DownloadHelper;
import rgv.project.youtubesearch.R;
import rgv.project.youtubesearch.bases.Channel;

public class AddToChannelListDialog extends Dialog {

	DialogOkListener listener;

	Context context;
	String thumbURL, channelName, channelId;
	private DialogOkListener okListener;	


	public AddToChannelListDialog(Context _context, String _channelName, String _channelId, DialogOkListener _okListener) {
		super(_context);

		channelId = _channelId;
		
		context = _context;
		channelName = _channelName;
		
		okListener = _okListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.addchannellayout);

		((TextView) findViewById(R.id.videoitem_title)).setText(channelName);		
		
		findViewById(R.id.cancelbtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.okbtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				if (okListener != null) {
					// thumbURL is filled only by setImageUrl, so if OK is pressed before the
					// thumbnail callback runs, the Channel gets a null thumbnail URL.
					okListener.onOkClick(new Channel(channelName, channelId, thumbURL));										
				}
				dismiss();				
			}			
		});

		DownloadHelper.downloadChannelThumb(context, channelId, "0",
				new DownloadHelper.ThumbPostExecuteListener(){
			@Override
			public void onPostExecute(String thumbUrl, String baseId) {								
				setImageUrl(thumbUrl);
			}			
		});				
				
	}

	/**
	 * Stores the URL for the OK handler first, then loads it into the image view; any exception
	 * while displaying is ignored.
	 */
	private void setImageUrl(String ytThumbUrl){
		try {
			thumbURL = ytThumbUrl;
			ImageView iv = findViewById(R.id.videoitem_image);			
			ImageLoader.getInstance().displayImage(ytThumbUrl, iv);			
		} catch (Exception e) {}
	}


	public interface DialogOkListener{
		public void onOkClick(Channel theChannel);
	}

}

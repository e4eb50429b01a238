/*
 * Dialog for saving a video to favorites under a category: it shows the video's date, title,
 * channel and thumbnail, and offers existing category names from the "favorites" list as
 * autocomplete suggestions. On OK it passes the typed category and the video to the listener.
 * Cancel and OK both dismiss the dialog, and OK does so after calling the listener.
 */
package rgv.project.youtubesearch.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import rgv.project.youtubesearch.R;
import rgv.project.youtubesearch.VideoListItem;
import rgv.project.youtubesearch.bases.BaseList;

public class AddToFavDialog extends Dialog {

	Context context;
	VideoListItem vitem;
	private DialogOkListener okListener;
	AutoCompleteTextView textView;
	

	public AddToFavDialog(Context _context, VideoListItem _vitem, DialogOkListener _okListener) {
		super(_context);

		context = _context;
		vitem = _vitem;
		okListener = _okListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.addtofavlayout);

		// Vitem Info
		((TextView) findViewById(R.id.videoitem_date)).setText(vitem.published);
		((TextView) findViewById(R.id.videoitem_title)).setText(vitem.title);
		((TextView) findViewById(R.id.videoitem_channel)).setText(vitem.channeltitle);
		ImageView iv = findViewById(R.id.videoitem_image);
		ImageLoader.getInstance().displayImage(vitem.thumburl, iv);
		// Auto Complete Suggesion
		textView = findViewById(R.id.autocomplete_category);  
		// Suggestions are read once when the dialog is created, so categories added later appear
		// only the next time it opens.
		BaseList base = new BaseList(context, "favorites");
		ArrayList<String> cats = base.readCategories();
		String[] catsArr = cats.toArray(new String[0]);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,catsArr);
		textView.setAdapter(adapter);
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
					// The category is passed exactly as typed, including an empty string if
					// nothing was entered.
					okListener.onOkClick(textView.getText().toString(), vitem);
					
				}
				dismiss();
				
			}
			
		});
		
		textView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// This click handler and the focus handler both open the dropdown only when the
				// field is empty, so the full category list is offered before anything is typed.
				if(textView.getText().toString().equals(""))
				textView.showDropDown();
			}
			
		});
		textView.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				TextView text = (TextView)view;
				if(hasFocus && text.getText().toString().equals(""))
				textView.showDropDown();
				
			}
			
		});
		
	}
	


	public interface DialogOkListener{
		public void onOkClick(String category, VideoListItem vitem);
	}

}

/*
 * Builds and shows the app's AlertDialogs from resource ids: yes/no questions, single-choice
 * lists, a text-entry dialog, plain messages and icon menus. Icon menus pair each entry of a
 * string array with the image at the same position in one of the static id arrays. They wrap each
 * pair in a MenuListItem, show the list through MenuDialogAdapter and pass the tapped position to
 * the caller's listener as which. Every method builds its dialog and shows it at once, and no
 * dialog state is kept between calls.
 */
package rgv.project.youtubesearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;

import rgv.project.youtubesearch.adapters.MenuDialogAdapter;
import rgv.project.youtubesearch.adapters.MenuListItem;

class AlertDialogListHelper {

	/**
	 * Image sets for the icon menus, each read by position next to a string array, so the image
	 * count decides how many entries appear and must not exceed the strings' count.
	 */
	static int[] menu_video_btn_list_images = {R.mipmap.ic_play, R.mipmap.ic_description,
		R.mipmap.ic_favorites, R.mipmap.ic_channel, R.mipmap.ic_share, R.mipmap.ic_channels};
	static int[] menu_intent_url_images = { R.mipmap.ic_play, 
		R.mipmap.ic_favorites };
	static int[] menu_channel_btn_list_images = { R.mipmap.ic_play,
		R.mipmap.ic_favorites, R.mipmap.ic_share };
	static int[] menu_channels_list_images = { R.mipmap.ic_channel, R.mipmap.ic_delete,
		R.mipmap.ic_channel_notfy };
	static int[] menu_favorites_btn_list_images = {R.mipmap.ic_play, R.mipmap.ic_description, R.mipmap.ic_channel,
		R.mipmap.ic_channels, R.mipmap.ic_share, R.mipmap.ic_delete};
	static int[] menu_favorites_category_btn_list_images = { R.mipmap.ic_delete };
	static int[] menu_channel_view_images = { R.mipmap.ic_channel_notfy, R.mipmap.update };

	/**
	 * Main-menu icons, paired with R.array.menulist by the one-argument showmenuAlert.
	 */
	private static int[] menu_main_images = { R.mipmap.ic_settings, R.mipmap.ic_favorites,
		R.mipmap.ic_channel, R.mipmap.ic_channel_notfy };

	/**
	 * Cancel only dismisses; OK hands the click to okListener, and the positive button also closes
	 * the dialog.
	 */
	static void showAlertQues(Context context, int title, int message, DialogInterface.OnClickListener okListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("OK", okListener);

		builder.show();

	}

	/**
	 * The string-array item at index selected starts checked; tapping any item reports its index
	 * to okListener and then closes the dialog, so the list has no OK button.
	 */
	static void showArrayAlert(Context context, int titleId, int arrayId, int selected, final DialogInterface.OnClickListener okListener){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setSingleChoiceItems(arrayId, selected, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				okListener.onClick(dialog, which);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.cancel();
			}
		});
		builder.setCancelable(true);
		builder.setTitle(titleId);
		builder.show();

	}

	/**
	 * Receives the field's text when OK is pressed in showTextEditDialog.
	 */
	public interface EditTextDialogListener {
		void onSetText(String s);
	}

	/**
	 * Opens the dialog with an empty field.
	 */
	static void showTextEditDialog(Context context, int alertDialogTitle, EditTextDialogListener listener) {
		showTextEditDialog(context, alertDialogTitle, "", listener);
	}

	static void showTextEditDialog(Context context, int alertDialogTitle, String value, EditTextDialogListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final EditText et;

		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Without an inflater service no dialog appears and listener is never called.
		if (li == null) {
			return;
		}

		View customview = li.inflate(R.layout.textdialoglayout, null);

		// et is final so the OK callback can read the field's text at click time; a null field
		// here would throw on setText.
		et = customview.findViewById(R.id.et1);

		et.setText(value);
		builder.setView(customview);

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel never reaches the listener; only OK passes the current text, which may be
				// empty.
				listener.onSetText(et.getText().toString());
			}
		});
		builder.setCancelable(true);
		builder.setTitle(alertDialogTitle);
		builder.show();

	}

	/**
	 * Resolves the string-array and title resources, then uses the String overload.
	 */
	static void showAlertWithImages(Context context, int arrayElementsId, int [] images, int titleId, DialogInterface.OnClickListener listener) {


		showAlertWithImages(context, context.getResources().getStringArray(arrayElementsId),
				images, context.getResources().getString(titleId), listener);

	}

	static void showAlertWithImages(Context context, String [] elems, int [] images, String title, DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		ArrayList<MenuListItem> items = new ArrayList<>();
		// The loop runs over images, so extra strings are dropped and fewer strings than images
		// throws ArrayIndexOutOfBoundsException; e.g. the 3 ids of menu_channel_btn_list_images
		// with 5 strings show only the first 3.
		for(int i=0; i < images.length; i++) {
			items.add(new MenuListItem(images[i], elems[i]));
		}

		MenuDialogAdapter adapter = new MenuDialogAdapter(context, items);

		// A tap closes the dialog and passes the row's position to listener as which.
		builder.setAdapter(adapter, listener);
		builder.setCancelable(true);
		builder.setTitle(title);
		builder.show();

	}

	static void showMessageAlert(Context context, int title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Main menu: R.array.menulist labels with menu_main_images.
	 */
	static void showmenuAlert(Context context, DialogInterface.OnClickListener listener) {
		showmenuAlert(context, R.array.menulist, menu_main_images, listener);
	}

	/**
	 * Same icon list as showAlertWithImages, but themed with MyThemeDialog, without a title, and
	 * placed at the top right of the screen.
	 */
	static void showmenuAlert(Context context, int titleArrayId, int [] images, DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyThemeDialog));

		String [] elemeni = context.getResources().getStringArray(titleArrayId);

		ArrayList<MenuListItem> items = new ArrayList<>();
		for(int i=0; i < images.length; i++) {
			items.add(new MenuListItem(images[i], elemeni[i]));
		}

		MenuDialogAdapter adapter = new MenuDialogAdapter(context, items);

		builder.setAdapter(adapter, listener);

		// The dialog is created instead of shown from the builder so its window can be positioned
		// before it appears.
		final AlertDialog dialogMnu = builder.create();
		Window window = dialogMnu.getWindow();

		dialogMnu.setCanceledOnTouchOutside(true);
		builder.setCancelable(true);

		if (window != null) {
			WindowManager.LayoutParams wlp = window.getAttributes();

			// With TOP|RIGHT gravity, y moves the dialog down from the top edge and x moves it in
			// from the right edge.
			wlp.gravity = Gravity.TOP | Gravity.RIGHT;
			wlp.y = context.getResources().getDimensionPixelOffset(R.dimen.menudialogtopoffset); // offset
			Display display1 = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			// Only in ROTATION_90 landscape: x is the display width minus landleftpartwidth, which
			// puts the dialog's right edge that far from the left side; e.g. width 1920 and an
			// offset of 600 give x = 1320.
			if (display1.getOrientation() == Surface.ROTATION_90) {
				wlp.x = display1.getWidth() - context.getResources()
						.getDimensionPixelOffset(R.dimen.landleftpartwidth); // offset from right
			}

			window.setAttributes(wlp);
		}

		dialogMnu.show();

	}



}

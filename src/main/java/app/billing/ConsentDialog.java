/*
 * Builds a configurable alert dialog from keys that the constructor writes into a Bundle and F0
 * reads back: a layout to inflate, an optional ListView, a title, a message and up to three
 * buttons. Button clicks, row taps and cancellation are forwarded to the DialogActionListener that
 * getListener finds, with the tag telling callers which dialog fired. The selected row index is
 * kept under the "choice" key, so a tap is still known at a later button press. The list adapter
 * is held in a static field that all instances share.
 */
package app.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

// 同意用ダイアログクラス（サポートライブラリリスナーを対象）
public class ConsentDialog extends b.m.b.c_2 {
	// リスナインターフェース
	public interface DialogActionListener {
		/**
		 * Each callback receives the tag given to the constructor. The click callbacks also
		 * receive the current choice, or -1 when no row was preset or tapped.
		 */
		public void onCancelled(DialogInterface dialog, String tag);
		public void onPositiveClick(DialogInterface dialog, String tag, int choice);
		public void onItemSelected(DialogInterface dialog, String tag, int choice);
		public void onNegativeClick(DialogInterface dialog, String tag, int choice);
		public void onNeutralClick(DialogInterface dialog, String tag, int choice);
	}

	/**
	 * Because the field is static, constructing another dialog with a list replaces the adapter
	 * that any earlier instance reads in F0. Constructors without a list leave it unchanged.
	 */
	public static BaseAdapter sharedAdapter;	// 全インスタンスで共有するアダプタ

	// コンストラクタ（引数省略）
	public ConsentDialog() { }

	// コンストラクタ
	public ConsentDialog(String tag, String title, String message, int layoutId, String positiveButtonTitle, boolean positiveClose, String negativeButtonTitle, boolean negativeClose, String neutralButtonTitle, boolean neutralClose, int listviewId, int defaultSelectIndex, BaseAdapter adapter, DialogActionListener listener) {
		// キーは共通で使いまわし
		Bundle args = new Bundle();
		args.putString("tag", tag);
		// Null or empty titles, messages and button labels are left out of the bundle, so F0 skips
		// that part of the dialog.
		if (title != null && !title.isEmpty()) {
			args.putString("title", title);
		}
		if (message != null && !message.isEmpty()) {
			args.putString("message", message);
		}
		args.putInt("layout", layoutId);
		if (positiveButtonTitle != null && !positiveButtonTitle.isEmpty()) {
			args.putString("positive", positiveButtonTitle);
		}
		args.putBoolean("positive_close", positiveClose);
		if (negativeButtonTitle != null && !negativeButtonTitle.isEmpty()) {
			args.putString("negative", negativeButtonTitle);
		}
		args.putBoolean("negative_close", negativeClose);
		if (neutralButtonTitle != null && !neutralButtonTitle.isEmpty()) {
			args.putString("neutral", neutralButtonTitle);
		}
		args.putBoolean("neutral_close", neutralClose);
		// A listviewId of -1 means no list, and the choice keys and the adapter are then skipped.
		// A defaultSelectIndex of 2 writes 2 to both default_select and choice. A negative index
		// leaves choice unset, so callbacks report -1.
		if (listviewId != -1) {
			args.putInt("listid", listviewId);
			if (defaultSelectIndex >= 0) {
				args.putInt("default_select", defaultSelectIndex);
				args.putInt("choice", defaultSelectIndex);
			}
			sharedAdapter = adapter;
		}
		x0(args);
	}

	@Override
	public Dialog F0(Bundle savedInstanceState) {
		Activity activity = n();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final Bundle args = g_2;
		if (activity != null && args != null) {
			try {
				// A failure here, such as an unknown layout id or a missing list view, is caught
				// below. The dialog is still created with whatever the builder received before the
				// failure.
				View dialogView = activity.getLayoutInflater().inflate(args.getInt("layout"), null);
				if (args.containsKey("listid")) {	// 任意項目としてリストビューを作成
					ListView listView = dialogView.findViewById(args.getInt("listid"));
					listView.setAdapter(sharedAdapter);
					if (args.containsKey("choice")) {
						listView.setItemChecked(args.getInt("choice"), true);
					}
					listView.setOnItemClickListener(itemClickListener);
				}
				builder.setView(dialogView);
				if (args.containsKey("title")) {
					builder.setTitle(args.getString("title", ""));
				}
				if (args.containsKey("message")) {
					builder.setMessage(args.getString("message", ""));
				}
				if (args.containsKey("positive")) {
					// This null listener is replaced in onShow, because the builder's own button
					// handling would dismiss the dialog on every press regardless of the close
					// flags.
					builder.setPositiveButton(args.getString("positive", ""), null);
				}
				if (args.containsKey("negative")) {
					builder.setNegativeButton(args.getString("negative", ""), null);
				}
				if (args.containsKey("neutral")) {
					builder.setNeutralButton(args.getString("neutral", ""), null);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		final AlertDialog dialog = builder.create();
		if (args != null) {
			// The handlers are installed on show because getButton only returns the buttons once
			// the dialog exists. Setting a View.OnClickListener directly stops the automatic
			// dismiss, so each *_close flag decides whether a press closes the dialog.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(final DialogInterface dialog) {
					if (args.containsKey("positive")) {
						((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The listener is looked up again on every click and is notified
								// before the optional dismiss.
								DialogActionListener listener = getListener();
								if (listener != null) {
									listener.onPositiveClick(dialog, args.getString( "tag", ""), args.getInt("choice", -1));
								}
								if (args.getBoolean("positive_close")) {
									dialog.dismiss();
								}
							}
						});
					}
					if (args.containsKey("negative")) {
						((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								DialogActionListener listener = getListener();
								if (listener != null) {
									listener.onNegativeClick(dialog, args.getString( "tag", ""), args.getInt("choice", -1));
								}
								if (args.getBoolean("negative_close")) {
									dialog.dismiss();
								}
							}
						});
					}
					if (args.containsKey("neutral")) {
						((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								DialogActionListener listener = getListener();
								if (listener != null) {
									listener.onNeutralClick(dialog, args.getString( "tag", ""), args.getInt("choice", -1));
								}
								if (args.getBoolean("neutral_close")) {
									dialog.dismiss();
								}
							}
						});
					}
				}
			});
		}
		return dialog;
	}

	// イベントリスナ（リスナを返す）
	public final ConsentDialog.DialogActionListener getListener() {
		// Uses the object from G() first. When that is null, it falls back to the result of n(),
		// but only if that object implements the interface. Otherwise it returns null, and events
		// are dropped.
		ConsentDialog.DialogActionListener listener = (ConsentDialog.DialogActionListener) G();
		if (listener == null) {
			b.m.b.e_2 activity = n();
			if (activity instanceof ConsentDialog.DialogActionListener) {
				listener = (ConsentDialog.DialogActionListener)activity;
			}
		}
		return listener;
	}

	// キャンセルイベント
	@Override
	public void onCancel(DialogInterface dialog) {
		Bundle args = g_2;
		if (args != null) {
			ConsentDialog.DialogActionListener listener = getListener();
			if (listener != null) {
				listener.onCancelled(dialog, args.getString("tag", ""));
			}
		}
	}

	// 項目選択リスナ
	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle args = g_2;
			if (args != null) {
				// Writing the tap into the same bundle is what lets a later button press report
				// this row. It is also the row that F0 checks again when it builds a dialog from
				// this bundle.
				args.putInt("choice", position);
				ConsentDialog.DialogActionListener listener = getListener();
				if (listener != null) {
					listener.onItemSelected(d0, args.getString("tag", ""), args.getInt("choice", -1));
				}
			}
		}
	};
}

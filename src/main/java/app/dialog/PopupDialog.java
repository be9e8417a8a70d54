/*
 * Shows a message with a single OK button and records in acknowledged whether it was pressed. The
 * public constructor takes a title, message and button text. The static showIfNotConnected uses
 * the private constructor to show a fixed no-connection popup whose dismissal finishes the given
 * activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.BaseActivity;

public class PopupDialog extends Dialog
	{
		Activity activity;
		Resources resources;
		Context context;

		TextView titleView;
		ViewGroup headerView;
		TextView messageView;
		public boolean acknowledged = false;
		Button okButton;

		String title;
		String message;
		String okText;

		public PopupDialog(Activity act, String title, String message, String okText)
			{
				super(act);

				activity = act;
				resources = act.getResources();
				context = act;

				this.title = title;
				this.message = message;
				this.okText = okText;
			}

		private void onOkClicked(View view)
			{
				acknowledged = true;
				dismiss();
			}

		/**
		 * Shows the popup only when the activity's appEnabled flag is false and returns true in
		 * that case, so the caller can stop its own work; otherwise it shows nothing and returns
		 * false.
		 */
		public static boolean showIfNotConnected(BaseActivity activity)
			{
				boolean ok = activity.appEnabled;

				if (!ok)
				{
					PopupDialog popup = new PopupDialog(activity);
					popup.show();
				}

				return !ok;
			}

		@Override
		protected void onCreate(Bundle bundle)
			{
				super.onCreate(bundle);

				requestWindowFeature(Window.FEATURE_NO_TITLE);

				setContentView(R.layout.popup_dialog);

				messageView = (TextView) findViewById(R.id.textview);
				titleView = (TextView) findViewById(R.id.title);
				headerView = (ViewGroup) findViewById(R.id.header);
				okButton = (Button) findViewById(R.id.ok);

				// Unlike ConfirmDialog, any non-null title, including an empty one, is set on the
				// title view.
				if (title == null)
				{
					headerView.setVisibility(View.GONE);
				}
				else
				{
					titleView.setText(title);
				}

				if (okText != null)
				{
					okButton.setText(okText);
				}

				messageView.setText(message);

				okButton.setOnClickListener((view) -> onOkClicked(view));
			}

		private PopupDialog(Activity act)
			{
				super(act);

				activity = act;
				resources = act.getResources();
				context = act;

				// Fixed texts for the no-connection case; onCreate shows them the same way as
				// texts a caller passes in.
				title = "Can not connect to the server!";
				message = "Internet connection is required.";
				okText = "Cancel";

				// closing this popup closes the activity as well
				this.setOnDismissListener(dialogInterface -> finishActivity(act, dialogInterface));
			}

		private static void finishActivity(Activity activity, DialogInterface dialogInterface)
			{
				// Any dismissal, by the button or otherwise, ends the activity passed to the
				// constructor.
				activity.finish();
			}
	}

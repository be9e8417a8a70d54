/*
 * Asks a yes/no question and records the answer in the public confirmed field, which becomes true
 * only when OK is pressed; both buttons close the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import info.thana.dictionarychinese.R;

public class ConfirmDialog extends Dialog
	{
		Activity activity;
		Resources resources;
		Context context;

		TextView titleView;
		ViewGroup headerView;
		TextView messageView;
		/**
		 * Stays false if the dialog is closed by back or an outside touch, since only onOkClicked
		 * sets it true.
		 */
		public boolean confirmed = false;
		Button okButton;
		Button cancelButton;

		String title;
		String message;
		String okText;

		public ConfirmDialog(Activity act, String title, String message, String okText)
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
				confirmed = true;
				dismiss();
			}

		private void onCancelClicked(View view)
			{
				confirmed = false;
				dismiss();
			}

		@Override
		protected void onCreate(Bundle bundle)
			{
				super.onCreate(bundle);

				requestWindowFeature(Window.FEATURE_NO_TITLE);

				setContentView(R.layout.confirm_dialog);

				messageView = (TextView) findViewById(R.id.textview);
				titleView = (TextView) findViewById(R.id.title);
				headerView = (ViewGroup) findViewById(R.id.header);
				okButton = (Button) findViewById(R.id.ok);
				cancelButton = (Button) findViewById(R.id.cancel);

				// A null title hides the whole header. An empty title keeps the header with the
				// layout's own text, and any other title replaces that text.
				if (title == null)
				{
					headerView.setVisibility(View.GONE);
				}
				else if (!title.equals(""))
				{
					titleView.setText(title);
				}

				// A null okText leaves the layout's button label unchanged.
				if (okText != null)
				{
					okButton.setText(okText);
				}

				messageView.setText(message);

				okButton.setOnClickListener((view) -> onOkClicked(view));
				cancelButton.setOnClickListener((view) -> onCancelClicked(view));
			}
	}

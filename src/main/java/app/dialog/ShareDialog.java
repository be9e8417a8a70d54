/*
 * A dialog without a title bar whose three buttons each store a code in choice and then dismiss
 * it. The button listeners are attached in onCreate, so choice changes only after the dialog has
 * been shown and a button tapped.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import info.thana.dictionarychinese.R;

/**
 * Asks how to share the app. The caller reads choice after the dialog is dismissed: 1 share a
 * link, 2 send an invite, 0 when it was closed without a choice.
 */
public class ShareDialog extends Dialog
	{
		Activity activity;
		Resources resources;
		Context context;

		/**
		 * Closing the dialog any other way, such as with the back key, leaves this at its last
		 * value, which is 0 for a new dialog.
		 */
		public int choice = 0;
		Button shareButton;
		Button inviteButton;
		Button cancelButton;

		public ShareDialog(Activity act)
			{
				super(act);

				activity = act;
				resources = act.getResources();
				context = act;
			}

		private void onShareClicked(View view)
			{
				choice = 1;
				dismiss();
			}

		private void onInviteClicked(View view)
			{
				choice = 2;
				dismiss();
			}

		private void onCancelClicked(View view)
			{
				// Set explicitly so that reusing a dialog after an earlier choice does not hand
				// back the old code.
				choice = 0;
				dismiss();
			}

		@Override
		protected void onCreate(Bundle bundle)
			{
				super.onCreate(bundle);

				// Must come before setContentView; Android rejects window features requested after
				// content has been added.
				requestWindowFeature(Window.FEATURE_NO_TITLE);

				setContentView(R.layout.share_dialog);

				shareButton = (Button) findViewById(R.id.share);
				inviteButton = (Button) findViewById(R.id.invite);
				cancelButton = (Button) findViewById(R.id.cancel);

				shareButton.setOnClickListener((view) -> onShareClicked(view));
				inviteButton.setOnClickListener((view) -> onInviteClicked(view));
				cancelButton.setOnClickListener((view) -> onCancelClicked(view));
			}
	}

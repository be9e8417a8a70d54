/*
 * Offers the image sources in a spinner, stores the user's choice with PrefsStore.setIm and then
 * closes; PictureDialog reloads its search when this dialog is dismissed.
 */
package app.dialog;

import app.dictionary.text.PrefsStore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.adapter.SpinnerAdapter;

import info.thana.dictionarychinese.R;

public class PictureOptionDialog extends Dialog
	{
		Activity activity;
		Resources resources;
		Context context;

		Spinner spinner;
		SpinnerAdapter adapter;
		String[] sourceNames;
		/**
		 * Becomes true after the first onItemSelected call, so only later calls count as the
		 * user's choice.
		 */
		Boolean spinnerReady = false;

		public PictureOptionDialog(Activity act)
			{
				super(act);

				activity = act;
				resources = act.getResources();
				context = act;
			}

		@Override
		protected void onCreate(Bundle bundle)
			{
				super.onCreate(bundle);

				requestWindowFeature(Window.FEATURE_NO_TITLE);

				setContentView(R.layout.picture_option_dialog);

				spinner = (Spinner) findViewById(R.id.option_spinner);

				sourceNames = resources.getStringArray(R.array.image_sources);
				adapter = new SpinnerAdapter(context, sourceNames);
				spinner.setAdapter(adapter);

				int index = PrefsStore.getIm();
				// Shows the stored source as the starting choice.
				spinner.setSelection(index);

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
							{
								// the first call comes from the initial selection, not from the user
								if (spinnerReady)
								{
									PrefsStore.setIm(position);
									dismiss();
								}

								// Set after the check, so the first call only arms the listener
								// and neither stores nor closes.
								spinnerReady = true;
							}

						@Override
						public void onNothingSelected(AdapterView<?> parent)
							{
							}
					});
			}
	}

/*
 * Shows a web image search for a suggestion's label in a dialog with a progress bar. The source
 * comes from the stored PrefsStore.getIm value: 0 and 1 each pick a search site, and any other
 * value is reset to 0 without loading. On wide screens an inline spinner changes the source and
 * reloads. On narrow ones a button opens PictureOptionDialog, and dismissing that dialog reloads
 * with whatever it stored. When no network is available, a fixed message is loaded into the view.
 */
package app.dialog;

import app.dictionary.text.PrefsStore;
import app.dictionary.text.ProgressWebViewClient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.adapter.SpinnerAdapter;

import app.util.ScreenSize;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

public class PictureDialog extends Dialog
	{
		Activity activity;
		Resources resources;
		Context context;

		TextView titleView;
		ImageView sourceButton;
		WebView webView;
		ProgressBar progressBar;
		Spinner sourceSpinner;
		SpinnerAdapter sourceAdapter;
		String[] sourceNames;
		ViewGroup spinnerContainer;

		SuggestionItem suggestion;

		public PictureDialog(Activity act, SuggestionItem w)
			{
				super(act);

				activity = act;
				resources = act.getResources();
				context = act;

				suggestion = w;
			}

		private void onSourceButtonClicked(View view)
			{
				final Dialog sourceDialog;

				sourceDialog = new PictureOptionDialog(activity);

				sourceDialog.setOnDismissListener(dialogInterface -> onOptionDismissed(dialogInterface));

				sourceDialog.show();
			}

		// loads the image search for the word from the selected source
		private void loadImageSearch()
			{
				String url = null;

				// Only 0 and 1 build a URL. Any other stored value is reset to 0 and this call
				// loads nothing, so the view keeps its previous page.
				switch (PrefsStore.getIm())
				{
					case 0:
					{
						String country;

						// The suggestion's text is upper-cased and appended after the literal
						// "country" in the cr parameter, so a text of "cn" gives cr=countryCN; the
						// label is URI-encoded as the query.
						country = suggestion.text.toUpperCase();
						url = "https://www.google.com/search?q=" + Uri.encode(suggestion.label) + "&tbm=isch" + "&cr=country" + country;

						break;
					}
					case 1:
					{
						url = "https://yandex.com/images/search?text=" + Uri.encode(suggestion.label);

						break;
					}
					default:
					{
						PrefsStore.setIm(0);

						break;
					}
				}

				if (url != null)
				{
					webView.loadUrl(url);
				}
			}

		@Override
		@SuppressLint("SetJavaScriptEnabled")
		protected void onCreate(Bundle bundle)
			{
				super.onCreate(bundle);

				requestWindowFeature(Window.FEATURE_NO_TITLE);

				setContentView(R.layout.picture_dialog);

				Window window = getWindow();
				WindowManager wm = window.getWindowManager();

				float density = PrefsStore.getDensity(wm);

				ScreenSize ss = PrefsStore.computeScaledSize(wm, 30);

				// Width gets 5 added and height loses 30 before both are scaled by density.
				window.setLayout((int) (density * (ss.getWidth() + 5)), (int) (density * (ss.getHeight() - 30)));

				sourceButton = (ImageView) findViewById(R.id.button);
				titleView = (TextView) findViewById(R.id.textview);
				progressBar = (ProgressBar) findViewById(R.id.progressbar);
				sourceSpinner = (Spinner) findViewById(R.id.option_spinner);
				spinnerContainer = (ViewGroup) findViewById(R.id.option_spinnerf);

				webView = (WebView) findViewById(R.id.webview);
				// The progress client is given 200 multiplied by the screen density.
				webView.setWebViewClient(new ProgressWebViewClient(progressBar, (int) (200 * PrefsStore.getDensity(wm))));
				webView.setVisibility(View.VISIBLE);

				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);

				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

				titleView.setText(suggestion.label);

				sourceButton.setOnClickListener((view) -> onSourceButtonClicked(view));

				// Wide screens, checked against 480, get the inline spinner; narrow ones get the
				// button that opens PictureOptionDialog.
				if (PrefsStore.isWideScreen(wm, 480))
				{
					spinnerContainer.setVisibility(View.VISIBLE);
					sourceButton.setVisibility(View.GONE);

					sourceSpinner = (Spinner) findViewById(R.id.option_spinner);

					sourceNames = resources.getStringArray(R.array.image_sources);
					sourceAdapter = new SpinnerAdapter(context, sourceNames);
					sourceSpinner.setAdapter(sourceAdapter);

					int index = PrefsStore.getIm();

					// A stored value above 1 is reset to 0, both in the preference and in the
					// position shown.
					if (index > 1)
					{
						index = 0;
						PrefsStore.setIm(index);
					}

					sourceSpinner.setSelection(index);

					// No direct load follows, because the first page comes from this listener: a
					// Spinner reports its initial selection to it, which PictureOptionDialog also
					// expects.
					sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
								{
									PrefsStore.setIm(position);
									loadImageSearch();
								}

							@Override
							public void onNothingSelected(AdapterView<?> parent)
								{
								}
						});
				}
				else
				{
					spinnerContainer.setVisibility(View.GONE);
					sourceButton.setVisibility(View.VISIBLE);

					loadImageSearch();
				}

				if (!App.isNetworkAvailable(activity))
				{
					webView.loadDataWithBaseURL("", "No Internet connection!", "text/html", "UTF-8", "");
				}
			}

		/**
		 * Reloads when the option dialog closes, whether or not its value changed.
		 */
		private void onOptionDismissed(DialogInterface dialogInterface)
			{
				loadImageSearch();
			}
	}

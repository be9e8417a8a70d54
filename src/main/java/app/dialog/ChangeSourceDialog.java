/*
 * Shows the caller's list of SelectableItem sources as a single-choice list under two flags, one
 * for the current source and one for the second source. A tap runs onSourceSelected, which marks
 * only the item whose index equals the tapped position, records that position in selectedIndex and
 * sets changed. It then closes the dialog from a new thread after a 200 ms pause. The items'
 * selected fields are changed in place in the list the caller passed in.
 */
package app.dialog;

import app.dictionary.text.Language;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.SelectableItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.ColoredArrayAdapter;

import app.util.ScreenSize;

import info.thana.dictionarychinese.R;

import java.util.List;

public class ChangeSourceDialog extends Dialog
	{
		Activity activity;
		Resources resources;
		Context context;

		TextView titleView;
		ViewGroup headerView;
		TextView textView;
		ListView listView;
		/**
		 * Adapter position of the last tapped source; stays 0 if nothing is tapped.
		 */
		public int selectedIndex = 0;
		ColoredArrayAdapter adapter;

		String currentSource, secondSource;
		ImageView firstFlag, secondFlag;
		List<SelectableItem> sources;

		public boolean changed;

		public ChangeSourceDialog(Activity act, List<SelectableItem> sources, String currentSource, String secondSource)
			{
				super(act);

				activity = act;
				resources = act.getResources();
				context = act;

				this.sources = sources;
				this.currentSource = currentSource;
				this.secondSource = secondSource;

				changed = false;
			}

		private void onSourceSelected(AdapterView<?> parent, View v, int position, long id)
			{
				changed = true;

				for (SelectableItem item : sources)
				{
					// Relies on each item's index matching its list position; if no index matches,
					// no item is marked.
					item.selected = (item.index == position);
				}

				selectedIndex = position;

				adapter.notifyDataSetChanged();

				Thread t;

				// close after a short delay so the new selection is visible
				t = new Thread()
					{
						@Override
						public void run()
							{
								try
								{
									// Sleeps 200 ms on the new thread and then dismisses; an
									// interrupt skips the dismiss and only prints the stack trace.
									Thread.sleep(200);
									dismiss();
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
					};
				t.start();
			}

		@Override
		protected void onCreate(Bundle bundle)
			{
				String flagName;
				int resId;

				super.onCreate(bundle);

				requestWindowFeature(Window.FEATURE_NO_TITLE);

				setContentView(R.layout.change_source_dialog);

				Window window = getWindow();
				WindowManager wm = window.getWindowManager();

				float density = PrefsStore.getDensity(wm);

				ScreenSize ss = PrefsStore.computeLayoutSize(wm, 40);

				// Sized like the language list dialog: the computed size times density, with 20
				// taken off the height.
				window.setLayout((int) (density * ss.getWidth()), (int) (density * (ss.getHeight() - 20)));

				textView = (TextView) findViewById(R.id.textview);
				titleView = (TextView) findViewById(R.id.title);
				headerView = (ViewGroup) findViewById(R.id.header);

				firstFlag = (ImageView) findViewById(R.id.flag1);
				secondFlag = (ImageView) findViewById(R.id.flag2);

				// A source of "all" shows no flag.
				if (currentSource.equals("all"))
				{
					firstFlag.setVisibility(View.GONE);
				}
				else
				{
					firstFlag.setVisibility(View.VISIBLE);
					flagName = Language.normalizeCode(currentSource);
					resId = resources.getIdentifier(flagName, "drawable", context.getPackageName());
					firstFlag.setImageResource(resId);
				}

				if (secondSource.equals("all"))
				{
					secondFlag.setVisibility(View.GONE);
				}
				else
				{
					secondFlag.setVisibility(View.VISIBLE);
					flagName = Language.normalizeCode(secondSource);
					resId = resources.getIdentifier(flagName, "drawable", context.getPackageName());
					secondFlag.setImageResource(resId);
				}

				listView = (ListView) findViewById(R.id.listview);
				adapter = new ColoredArrayAdapter(context, R.layout.center_listitem, sources);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener((parent, view, position, id) -> onSourceSelected(parent, view, position, id));
			}
	}

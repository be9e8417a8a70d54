/*
 * Shows a single-choice list of languages read from the pref_lang_list_values array, under one
 * flag for the initial language and one for the current choice. onCreate builds a RecordEntry per
 * code, checks the one matching currentLang (or English when none matches) and hands the list to a
 * FlagListAdapter. A tap runs onLanguageSelected, which moves the check mark, updates the second
 * flag and closes the dialog. Callers read the public changed and selectedLang fields after it is
 * dismissed.
 */
package app.dialog;

import app.dictionary.text.Language;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.RecordEntry;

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

import app.adapter.FlagListAdapter;

import app.util.ScreenSize;

import info.thana.dictionarychinese.R;

import java.util.ArrayList;
import java.util.List;

public class ChangeLangDialog extends Dialog
	{
		Activity activity;
		Resources resources;
		Context context;

		TextView titleView;
		ViewGroup headerView;
		TextView textView;
		ListView listView;
		/**
		 * Stays "en" until the user taps an entry; the English fallback in onCreate changes only
		 * currentLang, not this field.
		 */
		public String selectedLang = "en";
		FlagListAdapter adapter;

		String initialLang, currentLang;
		List<RecordEntry> items;
		ImageView firstFlag, secondFlag;
		/**
		 * Set to true only in onLanguageSelected, so a dialog closed any other way reports false.
		 */
		public boolean changed;

		public ChangeLangDialog(Activity act, String initialLang, String currentLang)
			{
				super(act);

				activity = act;
				resources = act.getResources();
				context = act;

				this.initialLang = initialLang;
				this.currentLang = currentLang;

				changed = false;
			}

		private void onLanguageSelected(AdapterView<?> parent, View v, int position, long id)
			{
				changed = true;

				// Walks every entry. The one whose index equals the tapped position is checked and
				// reaches continue before the uncheck below, and every other entry is unchecked.
				// Because onCreate numbers entries 0, 1, 2 in list order, index matches the
				// adapter position.
				for (RecordEntry entry : items)
				{
					if (entry.index == position)
					{
						entry.checked = true;
						currentLang = entry.note;
						selectedLang = entry.note;

						// The "all" entry has no flag, so the second flag is hidden instead of
						// loaded.
						if (entry.note.equals("all"))
						{
							secondFlag.setVisibility(View.GONE);
							continue;
						}
						else
						{
							secondFlag.setVisibility(View.VISIBLE);
						}

						// Flag drawables are found by name at run time from the normalized code;
						// getIdentifier returns 0 when no drawable has that name.
						String flagName = Language.normalizeCode(currentLang);
						int resId = resources.getIdentifier(flagName, "drawable", context.getPackageName());
						secondFlag.setImageResource(resId);
						continue;
					}

					entry.checked = false;
				}

				// Redraws the check marks before the dialog closes.
				adapter.notifyDataSetChanged();

				dismiss();
			}

		@Override
		protected void onCreate(Bundle bundle)
			{
				String[] values;
				boolean found;
				RecordEntry item;

				super.onCreate(bundle);

				requestWindowFeature(Window.FEATURE_NO_TITLE);

				setContentView(R.layout.change_lang_dialog);

				Window window = getWindow();
				WindowManager wm = window.getWindowManager();

				float density = PrefsStore.getDensity(wm);

				ScreenSize ss = PrefsStore.computeLayoutSize(wm, 40);

				// The computed size is multiplied by density, so it is used as dp, with 20 taken
				// off the height.
				window.setLayout((int) (density * ss.getWidth()), (int) (density * (ss.getHeight() - 20)));

				textView = (TextView) findViewById(R.id.textview);
				titleView = (TextView) findViewById(R.id.title);
				headerView = (ViewGroup) findViewById(R.id.header);

				firstFlag = (ImageView) findViewById(R.id.flag1);
				secondFlag = (ImageView) findViewById(R.id.flag2);

				// Same "all" rule as in onLanguageSelected: there is no flag for the full set.
				if (initialLang.equals("all"))
				{
					firstFlag.setVisibility(View.GONE);
				}
				else
				{
					firstFlag.setVisibility(View.VISIBLE);
					String flagName = Language.normalizeCode(initialLang);
					int resId = resources.getIdentifier(flagName, "drawable", context.getPackageName());
					firstFlag.setImageResource(resId);
				}

				if (currentLang.equals("all"))
				{
					secondFlag.setVisibility(View.GONE);
				}
				else
				{
					secondFlag.setVisibility(View.VISIBLE);
					String flagName = Language.normalizeCode(currentLang);
					int resId = resources.getIdentifier(flagName, "drawable", context.getPackageName());
					secondFlag.setImageResource(resId);
				}

				values = resources.getStringArray(R.array.pref_lang_list_values);

				items = new ArrayList<>();

				int index = 0;

				found = false;

				for (String code : values)
				{
					// The index stored here is the entry's list position, which onLanguageSelected
					// compares with the tapped position.
					item = new RecordEntry(index, initialLang, code, Language.getLocalizedName(resources, code));

					if (code.equals(currentLang))
					{
						item.checked = true;
						found = true;
					}

					items.add(item);
					++index;
				}

				// fall back to English when the current language is not in the list
				if (!found)
				{
					// Only currentLang moves to English here; selectedLang keeps its own value.
					for (RecordEntry entry : items)
					{
						if (entry.note.equals("en"))
						{
							entry.checked = true;
							currentLang = entry.note;
							break;
						}
					}
				}

				listView = (ListView) findViewById(R.id.listview);
				adapter = new FlagListAdapter(context, R.layout.flags_listitem, items);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener((parent, view, position, id) -> onLanguageSelected(parent, view, position, id));
			}
	}

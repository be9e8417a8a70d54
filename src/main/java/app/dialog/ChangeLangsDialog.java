/*
 * Lets the user pick up to three languages from a grid of flags and stores them as three indexed
 * preferences under currentLang. The constructor reads the saved three into lang1 to lang3.
 * onCreate builds a TextEntry per code and marks the saved ones as done. Each tap runs
 * onItemToggled, which keeps selectedSlots in step with the selected entries and redraws the three
 * slot flags. OK calls saveSelections, which writes each slot and falls back to the saved value
 * for an empty one. The dialog can be closed without OK only while at least one item is selected.
 */
package app.dialog;

import app.dictionary.text.Language;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.TextEntry;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.FlagGridAdapter;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChangeLangsDialog extends Dialog
	{
		Activity activity;
		Resources resources;

		TextView titleView;
		ViewGroup headerView;
		TextView countText;
		GridView gridView;
		/**
		 * Set by OK, and also set by onItemToggled to true whenever at least one item is selected
		 * and to false when none is.
		 */
		public boolean confirmed = false;
		FlagGridAdapter adapter;
		Button okButton;

		String currentLang;
		String lang1, lang2, lang3;

		/**
		 * Maps slot numbers 0, 1 and 2 to the entry shown in that slot; no other keys are ever
		 * put.
		 */
		HashMap<Integer, TextEntry> selectedSlots;

		List<TextEntry> items;
		ImageView flagView;
		ImageView slot1Flag, slot2Flag, slot3Flag;

		public ChangeLangsDialog(Activity act, String currentLang)
			{
				super(act);

				activity = act;
				resources = act.getResources();

				selectedSlots = new HashMap<>();

				this.currentLang = currentLang;

				lang1 = PrefsStore.getIndexedString(0, currentLang);
				lang2 = PrefsStore.getIndexedString(1, currentLang);
				lang3 = PrefsStore.getIndexedString(2, currentLang);

				// Starts not cancelable, so the user cannot leave before choosing at least one
				// language.
				setCancelable(false);
			}

		private void onOkClicked(View view)
			{
				confirmed = true;
				dismiss();
				// Runs after dismiss within the same call, so it still sees the slots as last set.
				saveSelections();
			}

		private void onItemToggled(AdapterView<?> parent, View v, int position, long id)
			{
				String flagName;
				int resId;
				TextEntry displaced;
				TextEntry item = items.get(position);

				// Counts the selections made before this tap; the add branch uses the count to
				// pick the next free slot.
				int count = 0;
				for (TextEntry entry : items)
				{
					if (entry.selected)
					{
						++count;
					}
				}

				// Deselecting rebuilds the slots from scratch in grid order, so the remaining
				// picks are packed into slots from 0 upward. For example, with grid order A, B, C
				// all selected and B removed, A goes to slot 0 and C to slot 1.
				if (item.selected)  // already checked
				{
					item.selected = false;
					selectedSlots.clear();
					int n = 0;
					for (TextEntry entry : items)
					{
						if (entry.selected)
						{
							selectedSlots.put(n, entry);
							++n;
						}
					}

					count = selectedSlots.size();
				}
				else
				{
					// Scrolls the grid to the tapped item.
					gridView.setSelection(position);

					item.selected = true;
					// With 0, 1 or 2 already selected, the new item takes the next slot.
					switch (count)
					{
						case 0:
						{
							selectedSlots.put(0, item);
							count = 1;
							break;
						}
						case 1:
						{
							selectedSlots.put(1, item);
							count = 2;
							break;
						}
						case 2:
						{
							selectedSlots.put(2, item);
							count = 3;
							break;
						}
						default:
						{
							// all slots taken: shift the selections down and drop the last one
							displaced = selectedSlots.put(0, item);
							// put returns the previous value, so each call pushes the old occupant
							// one slot on: the new item goes to 0, old 0 to 1, old 1 to 2, and old
							// 2 comes back as displaced and is deselected. For example, slots A,
							// B, C plus D give D, A, B, and C is unselected.
							displaced = selectedSlots.put(1, displaced);
							displaced = selectedSlots.put(2, displaced);
							if (displaced != null)
							{
								displaced.selected = false;
							}
							break;
						}
					}
				}

				// With no selection, OK is hidden and the dialog cannot be cancelled; any
				// selection shows OK and allows closing.
				if (count < 1)
				{
					okButton.setVisibility(View.INVISIBLE);
					setCancelable(false);
					confirmed = false;
				}
				else
				{
					confirmed = true;
					okButton.setVisibility(View.VISIBLE);
					setCancelable(true);
				}

				// First resets all three slot flags to the saved languages at 40% opacity; the
				// loop below then overwrites each filled slot with its chosen flag at full
				// opacity.
				slot1Flag.setAlpha(0.4f);
				slot2Flag.setAlpha(0.4f);
				slot3Flag.setAlpha(0.4f);

				flagName = Language.normalizeCode(lang1);
				resId = resources.getIdentifier(flagName, "drawable", App.getAppContext().getPackageName());
				slot1Flag.setImageResource(resId);

				flagName = Language.normalizeCode(lang2);
				resId = resources.getIdentifier(flagName, "drawable", App.getAppContext().getPackageName());
				slot2Flag.setImageResource(resId);

				flagName = Language.normalizeCode(lang3);
				resId = resources.getIdentifier(flagName, "drawable", App.getAppContext().getPackageName());
				slot3Flag.setImageResource(resId);

				for (int key : selectedSlots.keySet())
				{
					TextEntry entry = selectedSlots.get(key);
					if (entry != null)
					{
						flagName = Language.normalizeCode(entry.tag);
						resId = resources.getIdentifier(flagName, "drawable", App.getAppContext().getPackageName());
						switch (key)
						{
							case 0:
								slot1Flag.setImageResource(resId);
								slot1Flag.setAlpha(1f);
								break;
							case 1:
								slot2Flag.setImageResource(resId);
								slot2Flag.setAlpha(1f);
								break;
							case 2:
								slot3Flag.setImageResource(resId);
								slot3Flag.setAlpha(1f);
								break;
						}
					}
				}

				updateCountText();

				adapter.notifyDataSetChanged();
			}

		/**
		 * Writes slots 0 to 2 in order. An empty slot rewrites the language saved when the dialog
		 * opened, so saving never clears a preference.
		 */
		public void saveSelections()
			{
				TextEntry entry;
				for (int i = 0; i < 3; ++i)
				{
					entry = selectedSlots.get(i);
					if (entry != null)
					{
						PrefsStore.setIndexedString(i, currentLang, entry.tag);
					}
					else
					{
						switch (i)
						{
							case 0:
								PrefsStore.setIndexedString(i, currentLang, lang1);
								break;
							case 1:
								PrefsStore.setIndexedString(i, currentLang, lang2);
								break;
							case 2:
								PrefsStore.setIndexedString(i, currentLang, lang3);
								break;
						}
					}
				}
			}

		public void updateCountText()
			{
				// Replaces the "[0]" placeholder in the select_upto text with the number of filled
				// slots, for example 2 after two selections.
				String str = resources.getString(R.string.select_upto);
				countText.setText(str.replace("[0]", String.valueOf(selectedSlots.size())));
			}

		@Override
		protected void onCreate(Bundle bundle)
			{
				String flagName;
				int resId;
				String[] values;
				TextEntry item;

				super.onCreate(bundle);

				requestWindowFeature(Window.FEATURE_NO_TITLE);

				setContentView(R.layout.change_langs_dialog);

				countText = (TextView) findViewById(R.id.textview);
				titleView = (TextView) findViewById(R.id.title);
				headerView = (ViewGroup) findViewById(R.id.header);
				okButton = (Button) findViewById(R.id.ok);

				flagView = (ImageView) findViewById(R.id.flag);

				slot1Flag = (ImageView) findViewById(R.id.flag1);
				slot2Flag = (ImageView) findViewById(R.id.flag2);
				slot3Flag = (ImageView) findViewById(R.id.flag3);

				flagName = Language.normalizeCode(currentLang);
				resId = resources.getIdentifier(flagName, "drawable", App.getAppContext().getPackageName());
				flagView.setImageResource(resId);

				values = resources.getStringArray(R.array.pref_lang_list_values);

				items = new ArrayList<>();

				for (String code : values)
				{
					item = new TextEntry(code, Language.getLocalizedName(resources, code));

					// Saved languages are marked done and shown dimmed in their slots, but they
					// are not put in selectedSlots, so the count starts at 0.
					if (code.equals(lang1))
					{
						flagName = Language.normalizeCode(item.tag);
						resId = resources.getIdentifier(flagName, "drawable", App.getAppContext().getPackageName());
						slot1Flag.setImageResource(resId);
						slot1Flag.setAlpha(0.4f);
						item.done = true;
					}

					if (code.equals(lang2))
					{
						flagName = Language.normalizeCode(item.tag);
						resId = resources.getIdentifier(flagName, "drawable", App.getAppContext().getPackageName());
						slot2Flag.setAlpha(0.4f);
						item.done = true;
						slot2Flag.setImageResource(resId);
					}

					if (code.equals(lang3))
					{
						flagName = Language.normalizeCode(item.tag);
						resId = resources.getIdentifier(flagName, "drawable", App.getAppContext().getPackageName());
						slot3Flag.setAlpha(0.4f);
						item.done = true;
						slot3Flag.setImageResource(resId);
					}

					items.add(item);
				}

				gridView = (GridView) findViewById(R.id.gridview);
				adapter = new FlagGridAdapter(activity, R.layout.flag_grid_item, items);
				gridView.setAdapter(adapter);

				okButton.setOnClickListener(view -> onOkClicked(view));

				gridView.setOnItemClickListener((parent, view, position, id) -> onItemToggled(parent, view, position, id));

				updateCountText();
			}
	}

/*
 * Shows a vertical list of dictionary words in one of two modes and remembers where the user was.
 * Mode 0 lists DictionaryFacade.getEntryList and saves its place with PrefsStore's Wzs value. Any
 * other mode lists getRecentEntries and uses Wqs. onCreate loads the list once, onCreateView binds
 * it to the adapter and restores the saved position, and onPause stores the first visible row
 * back.
 */
package app.fragment;

import app.adapter.WordAdapter;
import app.data.DictionaryFacade;
import app.dictionary.text.DividerDecoration;
import app.dictionary.text.PrefsStore;
import app.model.WordEntry;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.BaseActivity;

import java.util.List;

public class WordListFragment extends Fragment {

	/**
	 * 0 selects the full entry list and anything else the recent entries. The mode also picks
	 * which saved scroll position is used.
	 */
	int mode;

	public static WordListFragment newInstance(int position) {
		WordListFragment fragment = new WordListFragment();
		Bundle args = new Bundle();
		args.putInt(argKey, position);
		fragment.setArguments(args);
		return fragment;
	}

	BaseActivity activity;
	LinearLayoutManager layoutManager;
	WordAdapter adapter;
	RecyclerView recyclerView;

	View rootView;
	static String argKey;
	/**
	 * Loaded once in onCreate, so the list reflects the data at creation. The adapter and the
	 * click handlers index this same list.
	 */
	List<WordEntry> words;
	WordEntry selectedWord;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mode = args.getInt(argKey);
		}

		// The host must be a BaseActivity; it supplies night mode, text size, hideKeyboard and
		// translateTo.
		activity = (BaseActivity)getActivity();

		if(mode ==0)
			words = DictionaryFacade.getEntryList();
		else
			words = DictionaryFacade.getRecentEntries();

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_words, container, false);
		recyclerView = rootView.findViewById(R.id.list);
		int drawableID;

		// Night mode 1 gets a black background and the matching divider; any other value uses
		// white.
		if (activity.nightMode == 1) {
			drawableID = R.drawable.divider2;
			recyclerView.setBackgroundColor(Color.BLACK);
		} else {
			drawableID = R.drawable.divider;
			recyclerView.setBackgroundColor(Color.WHITE);
		}

		layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		adapter = new WordAdapter(activity,words,mode);
		adapter.setDisplayOptions(activity.textSizeMode, activity.nightMode);
		recyclerView.setAdapter(adapter);

		Drawable divider = ContextCompat.getDrawable(activity, drawableID);

		DividerDecoration dividerDecoration = new DividerDecoration(divider);
		recyclerView.addItemDecoration(dividerDecoration);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Only downward scrolls of more than 10 pixels per callback hide the keyboard;
				// small or upward movements leave it shown.
				if(dy>10)
					activity.hideKeyboard();
			}
		});

		adapter.setOnWordClickListener(new WordAdapter.WordClickListener() {
			@Override
			public void onItemClick(View v, int pos) {
				// Null entries are skipped, so clicking one opens nothing.
				selectedWord = words.get(pos);
				if (selectedWord != null)
					App.openWordNewTask(activity,selectedWord.headword);
			}

			@Override
			public void onPinyinClick(View v, int pos) {
				WordEntry item = words.get(pos);
				activity.translateTo(item.headword, "zh-cn");

			}

			// Long clicks are accepted and do nothing.
			@Override
			public void onItemLongClick(View v, int pos) {

			}
		});

		int scrollPos;

		if(mode ==0)
		    scrollPos = PrefsStore.getWzs();
		else
		    scrollPos = PrefsStore.getWqs();

		// A saved position past the end of the current list is ignored, and the list starts at the
		// top. For example, 50 is ignored when only 30 recent entries remain.
		if(scrollPos < words.size())
		    layoutManager.scrollToPosition(scrollPos);

		return rootView;

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the top visible row under the key for the current mode, for the next onCreateView
		// to restore.
		int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();

		if(mode ==0)
			PrefsStore.setWzs(firstVisiblePos);
		else
			PrefsStore.setWqs(firstVisiblePos);
	}

}

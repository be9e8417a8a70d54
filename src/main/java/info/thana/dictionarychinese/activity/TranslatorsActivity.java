/*
 * Shows a looked-up word as three translation tabs, each a WebView that loads a dictionary URL
 * built from the source language and that tab's target language, both kept in PrefsStore. onCreate
 * detects the source language from the launch suggestion, builds three Sections with loadSections
 * and hands that same list to a FragmentStateAdapter whose fragments reload their chosen entry on
 * every resume. Three dialogs (dictionary source, one tab's target, all targets) save the choice,
 * rebuild the matching Section and make the tab's cached fragment reload. onResume rebuilds
 * sections from preferences, refreshes tab titles and may request an interstitial that
 * onBackPressed shows.
 */
package info.thana.dictionarychinese.activity;

import app.dictionary.text.Language;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.ProgressWebViewClient;
import app.dictionary.text.Section;
import app.dictionary.text.SelectableItem;
import app.dictionary.text.TranslationEntry;
import app.dictionary.text.AdsHelper;
import app.lookup.LookupBaseActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.dialog.ChangeLangDialog;
import app.dialog.ChangeLangsDialog;
import app.dialog.ChangeSourceDialog;
import app.dialog.PictureDialog;
import app.dialog.PopupDialog;


import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslatorsActivity extends LookupBaseActivity implements View.OnClickListener,View.OnLongClickListener {

	/**
	 * Detected from the suggestion's label in onCreate; when it stays null the activity finishes
	 * at once.
	 */
	private Language language;

	/**
	 * Three sections indexed by tab position 0 to 2; the adapter keeps a reference to this same
	 * list, not a copy.
	 */
	private ArrayList<Section> sections;
	private TranslationPagerAdapter pagerAdapter;
	private ViewPager2 viewPager;
	/**
	 * Registered in onStart and removed in onStop; on each page selection it saves the tab and
	 * shows the dictionary count.
	 */
	ViewPager2.OnPageChangeCallback pageChangeCallback;
	TextView wordView;
	ImageView backButton;
	ImageView speakButton;
	ImageView pictureButton;
	ImageView changeLangButton;

	ImageButton langButton;
	ImageButton sourceButton;
	private ProgressBar progressBar;
	private TabLayout tabLayout;
	/**
	 * Also used as the Snackbar action, so tapping "change" opens the same dialog as the source
	 * button.
	 */
	private View.OnClickListener changeSourceListener;
	/**
	 * Read from the "w" extra of the launch intent; its label is the word shown and looked up.
	 */
	SuggestionItem suggestion;
	Resources resources;

	Intent launchIntent;
	private String word;

	/**
	 * Turns each section into a TranslationFragment page; its sections field is the list passed
	 * in, so index-wise changes made through the activity's list show up here as well.
	 */
	private static class TranslationPagerAdapter extends FragmentStateAdapter {
		public List<Section> sections;
		private final String word;
		private final String sourceLanguage;
		/**
		 * Caches each fragment it creates, keyed by adapter position. The activity searches this
		 * map to reach the live fragment for a tab after a dialog closes; a fragment restored by
		 * the pager adds itself when its view is created.
		 */
		public Map<Integer, TranslationFragment> fragments = new HashMap<>();

		public TranslationPagerAdapter(FragmentActivity fragmentActivity, String title, String sl, List<Section> sections) {
			super(fragmentActivity);

			this.word = title;
			this.sourceLanguage = sl;
			this.sections = sections;
		}

		@Override
		public Fragment createFragment(int position) {
			Section section = this.sections.get(position);

			// Always returns a new fragment and records it for its position, so a later lookup
			// through the map finds the same instance the pager shows.
			TranslationFragment fragment = TranslationFragment.newInstance(position, word, sourceLanguage, section);
			fragments.put(position, fragment);

			return fragment;
		}

		/**
		 * Joins the display name of the source code and of the section's title (its target
		 * language) with an arrow.
		 */
		public CharSequence getTabTitle(int position) {
			Section titleObject = sections.get(position);
			return Language.getDisplayName(  this.sourceLanguage ) + " ➞ " +  Language.getDisplayName( titleObject.title );
		}

		/**
		 * Same format as getTabTitle but for a target not yet held in a section, used right after
		 * a dialog picks a new target.
		 */
		public CharSequence getTitleForLanguage(String language) {
			return Language.getDisplayName(  this.sourceLanguage ) + " ➞ " +  Language.getDisplayName(  language );
		}

		@Override
		public int getItemCount() {
			return this.sections.size();
		}
	}

	/**
	 * One tab page. Its position, source language and word come from its arguments, but the
	 * section lives only in a field, so a fragment recreated by the system gets its section
	 * rebuilt in onCreate.
	 */
	public static class TranslationFragment extends Fragment {

		private String word = null;
		private String sourceLanguage = null;
		private Section section = null;
		View rootView = null;
		private WebView webView;

		public int position = 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Registering here lets a fragment restored by the pager, which never passes through
			// createFragment, still be found by the activity's map searches.
			rootView = inflater.inflate(R.layout.fragment_translator, container, false);
			TranslatorsActivity activity = (TranslatorsActivity) requireActivity();
			if (activity.pagerAdapter != null) {
				activity.pagerAdapter.fragments.put(position, this);
			}

			// Every page shares the activity's single progress bar, so loading in any tab drives
			// the same bar.
			ProgressBar loader = activity.progressBar;

			this.webView = rootView.findViewById(R.id.webView);
			WebSettings settings = webView.getSettings();
			settings.setDomStorageEnabled(true);

			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

			webView.setWebViewClient(new ProgressWebViewClient(loader));
			webView.setVisibility(View.VISIBLE);
			return rootView;
		}

		/**
		 * Position goes under "sm", source language under "sl" and word under "w"; the section is
		 * set directly and is not stored in the bundle, so it is lost if the system recreates the
		 * fragment.
		 */
		public static TranslationFragment newInstance(int source, String title, String sl, Section section) {
			TranslationFragment fragment = new TranslationFragment();
			Bundle args = new Bundle();
			args.putInt("sm", source);
			args.putString("sl", sl);
			args.putString("w", title);
			fragment.setArguments(args);

			fragment.section = section;
			return fragment;
		}

		@Override
		public void onDestroy() {
			// Counts fragment destructions in PrefsStore; the activity's onResume reads this count
			// through getWcn to set the odds of an interstitial.
			PrefsStore.incrementWcn();
			super.onDestroy();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle bundle = getArguments();
			if (bundle != null) {
				position = bundle.getInt("sm");
				sourceLanguage = bundle.getString("sl");
				word = bundle.getString("w");
			}

			// A null section means the fragment was recreated rather than built by newInstance;
			// createSection rebuilds it from preferences and also stores it in the activity's
			// list.
			TranslatorsActivity activity = (TranslatorsActivity) getActivity();
			if (activity != null) {
				if (section == null) {
					section = activity.createSection(position);
				}
			}
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

		@Override
		public void onDetach() {
			super.onDetach();
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onResume() {
			// Each resume reloads the page, so returning to the activity reloads the dictionary
			// URL even when nothing changed.
			super.onResume();

			if (webView != null)
			{
				webView.onResume();
			}

			reload();
		}

		/**
		 * Saves the target under "lang1", "lang2" or "lang3" for positions 0, 1 or 2 (other
		 * positions save nothing), then loads whichever dictionary id PrefsStore remembers for
		 * this source, target and position. It requires section to be set, because loadDictionary
		 * reads section.entries.
		 */
		public void selectLanguage(String selectedLang) {
			// reload entry in selected language
			BaseActivity activity = (BaseActivity) getActivity();

			if (activity != null) {
				SharedPreferences.Editor editor = activity.prefs.edit();
				if (position == 0) {
					editor.putString("lang1", selectedLang);
				} else if (position == 1) {
					editor.putString("lang2", selectedLang);
				} else if (position == 2) {
					editor.putString("lang3", selectedLang);
				}
				editor.apply();

				String keyedString = PrefsStore.getKeyedString(sourceLanguage, selectedLang, position);

				// load correct dictionary
				loadDictionary(keyedString);
			}
		}

		/**
		 * Uses the section's title as the target language; before a section exists it does
		 * nothing.
		 */
		public void reload() {
			if (section != null) {

				String keyedString = PrefsStore.getKeyedString(sourceLanguage, section.title, position);

				// load correct dictionary
				loadDictionary(keyedString);
			}
		}

		/**
		 * Finds the entry whose id equals dict by a linear scan; on a match it builds the URL,
		 * remembers the id for this source, target and position, and loads it. If no id matches,
		 * no URL is built and nothing is remembered.
		 */
		public void loadDictionary(String dict) {
			String result = "";

			TranslationEntry selectedItem = null;
			for (TranslationEntry entry : section.entries) {
				if (entry.id.equals(dict)) {
					selectedItem = entry;
					break;
				}
			}

			if (selectedItem != null) {

				selectedItem.buildUrl(sourceLanguage, section.title, word);

				PrefsStore.setKeyedString(selectedItem.id, sourceLanguage, section.title, position);

				result = selectedItem.url;

				// Uppercases the region in Chinese codes anywhere in the URL, e.g.
				// "...tl=zh-cn..." becomes "...tl=zh-CN...".
				result = result.replace("zh-cn", "zh-CN");
				result = result.replace("zh-tw", "zh-TW");
			}


			if (this.webView!=null) {
				this.webView.loadUrl(result);
			}
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

	}

	/**
	 * Entry lists for tabs 0, 1 and 2, replaced each time that tab's target language is rebuilt.
	 */
	private List<TranslationEntry> firstEntries = null;
	private List<TranslationEntry> secondEntries = null;
	private List<TranslationEntry> thirdEntries = null;
	/**
	 * Decided afresh in onResume; when true, onResume requests an interstitial if none is loaded.
	 */
	Boolean showInterstitial = false;
	/**
	 * Set by the load callback and shown in onBackPressed; a failed load sets it back to null.
	 */
	InterstitialAd interstitialAd = null;

	/**
	 * Reads the three target languages stored for the raw language code, builds entry lists for
	 * the normalized code and puts them in a new list. It must run before the adapter is built in
	 * onCreate, because the adapter keeps whatever list it is given.
	 */
	public void loadSections() {

		String sourceLang = language.getNormalizedCode();



		sections = new ArrayList<>();

		String lang1 = PrefsStore.getIndexedString( 0 , language.code);
		String lang2 = PrefsStore.getIndexedString( 1 , language.code);
		String lang3 = PrefsStore.getIndexedString( 2 , language.code);

		firstEntries = TranslationEntry.forLanguages(sourceLang, lang1 );
		secondEntries = TranslationEntry.forLanguages(sourceLang, lang2);
		thirdEntries = TranslationEntry.forLanguages(sourceLang, lang3);

		Section section1 = new Section( firstEntries,  lang1);
		sections.add(section1);

		Section section2 = new Section(secondEntries, lang2);
		sections.add(section2);

		Section section3 = new Section(thirdEntries, lang3);
		sections.add(section3);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();


	}


	private void showChangeLangsDialog(String firstLanguage ) {
		Dialog d = new ChangeLangsDialog( this, firstLanguage );
		// The dismiss handler gets the same source code so it can reread the saved targets for it.
		d.setOnDismissListener( di -> this.onChangeLangsDismissed(firstLanguage, di));
		d.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.launchIntent = this.getIntent();
		// Language detection depends on this extra; without it language stays null and the check
		// below finishes the activity.
		this.suggestion = launchIntent.getParcelableExtra( "w" );
		if (this.suggestion != null) {
			word = suggestion.label;
			language = Language.detect(word, null);
		}

		// The language is only set from the suggestion, so past this check the suggestion is
		// non-null and suggestion.label is read without a check.
		if (language == null ) {
			finish();
			return;
		}

		// Defaults to true, which shows the back button; false hides it and shows a home button
		// that restarts MainActivity in a new task.
		boolean isFromMain = launchIntent.getBooleanExtra( "m0", true );
		setContentView(R.layout.activity_translators );

		resources = this.getResources();

		this.backButton = findViewById(R.id.back_button);


		if (isFromMain)
		{
			this.backButton.setOnClickListener(this::onBackButtonClick);
		} else {

			this.backButton.setVisibility(View.GONE);

			ImageButton fb = findViewById(R.id.home_button);
			fb.setVisibility(View.VISIBLE);
			fb.setOnClickListener(this::onHomeButtonClick);
		}

		// Must come before the adapter is built at the line creating TranslationPagerAdapter,
		// which takes this.sections by reference.
		this.loadSections();
		this.wordView = findViewById( R.id.textview );
		coordinatorLayout = findViewById( R.id.coordinator );

		this.langButton = findViewById( R.id.lang_button );
		this.sourceButton = findViewById( R.id.source_button );

		this.changeLangButton = findViewById( R.id.change_lang_button );
		this.pictureButton = findViewById( R.id.picture_button );
		this.speakButton = findViewById( R.id.speak_button );


		wordView.setText( suggestion.label );
		this.setTitle( word );

		this.progressBar = findViewById(R.id.progressBar);

		ViewPager2 viewPager2 = findViewById(R.id.view_pager);

		this.pagerAdapter = new TranslationPagerAdapter(this, word, language.getNormalizedCode(), this.sections );
		viewPager2.setAdapter(pagerAdapter );
		this.viewPager = viewPager2;


		TabLayout tabLayout = findViewById(R.id.tabs);

		this.tabLayout = tabLayout;

		TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, this.viewPager, this::configureTab );

		mediator.attach();

		// Restores the last viewed tab; the size check skips a saved index that is not below the
		// three sections.
		int currentTab = PrefsStore.getCurrentTab();

		if (  currentTab < this.sections.size() ) {
			this.viewPager.setCurrentItem(currentTab, false);
		}

		// Created here but registered only in onStart, so the restoring setCurrentItem above
		// neither saves the tab nor shows a Snackbar.
		this.pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);

				PrefsStore.setCurrentTab( position );

				showDictionaryCount(position);


			}
		};

		this.changeSourceListener = this::showChangeSourceDialog;

		this.sourceButton.setOnClickListener( this.changeSourceListener );
		this.langButton.setOnClickListener(this::showChangeLangDialog);
		this.changeLangButton.setOnClickListener( this::onChangeLangsClick );
		this.pictureButton.setOnClickListener( this::showPictureDialog );
		this.speakButton.setOnClickListener( this );

		this.bindViews();
	}

	/**
	 * The two flags clear the current task, so back navigation from MainActivity does not return
	 * here.
	 */
	private void onHomeButtonClick(View view) {

		Intent i = new Intent( this, MainActivity.class);
		i.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK ) ;
		this.startActivity( i );
		finish();
	}

	/**
	 * Shows a Snackbar only when the tab has zero or several dictionaries; with exactly one
	 * nothing is shown. With 3 entries the text is the source name, an arrow, the target name, "
	 * 3" and the dict_available string. It is styled with the theme's accent color, full width at
	 * the bottom with white text, and when changeSourceListener is set it gets a "change" action
	 * and a 3500 ms duration replacing LENGTH_LONG.
	 */
	public void showDictionaryCount(int position) {
		Section section = sections.get( position );
		int size = section.entries.size();
		if ( size == 0 || size > 1 ) {

			String resources = this.resources.getString( R.string.dict_available );

			CharSequence count = Language.getDisplayName( this.language.getNormalizedCode() ) + " ➞ " + Language.getDisplayName( section.title ) + " "  + size + resources;
			Snackbar snackbar = Snackbar.make(coordinatorLayout, count, Snackbar.LENGTH_LONG);

			TypedValue typedValue = new TypedValue();

			this.theme.resolveAttribute( R.attr.accentColor, typedValue, true );

			int accentColor = typedValue.data;

			View sbView = snackbar.getView();

			ViewGroup.LayoutParams params = sbView.getLayoutParams();

			if (params instanceof CoordinatorLayout.LayoutParams) {

				CoordinatorLayout.LayoutParams params1 = (CoordinatorLayout.LayoutParams) params;
				params1.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
				params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
				sbView.setLayoutParams(params1);


			} else if (params instanceof FrameLayout.LayoutParams) {

				FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) params;
				fparams.gravity = Gravity.BOTTOM | Gravity.NO_GRAVITY;
				fparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				sbView.setLayoutParams(fparams);
			}


			sbView.setBackgroundColor(accentColor);// change Snackbar's background color;
			if ( this.changeSourceListener != null) {
				snackbar.setAction( R.string.change, this.changeSourceListener  );
				snackbar.setActionTextColor(Color.WHITE );

				snackbar.setDuration( 3500 );
			}
			TextView textView = sbView.findViewById(R.id.snackbar_text);
			if (textView != null) {
				textView.setTextColor(Color.WHITE);
			}

			snackbar.show();
		}
	}

	/**
	 * Called from a recreated fragment's onCreate to rebuild the section for its position. A
	 * missing language falls back to "en" with a popup; the target comes from PrefsStore;
	 * positions other than 1 and 2 fill firstEntries. If sections is still null it is loaded first
	 * so the set call has a list to write into.
	 */
	protected Section createSection(int source){

		if ( language == null || language.code == null) {
			language = new Language( "en" );
			Dialog d = new PopupDialog( this, "Invalid language!", "The source language is not supported.", "OK" );
			d.show();
		}

		String targetLang = PrefsStore.getIndexedString( source, language.code);


		List<TranslationEntry> entries;

		if (source ==1 ) {
			this.secondEntries = TranslationEntry.forLanguages( language.getNormalizedCode(), targetLang);
			entries = this.secondEntries;
		} else if (source ==2) {
			this.thirdEntries = TranslationEntry.forLanguages( language.getNormalizedCode(), targetLang);
			entries = this.thirdEntries;
		} else {
			this.firstEntries = TranslationEntry.forLanguages( language.getNormalizedCode(), targetLang);
			entries = this.firstEntries;
		}


		Section newEntry = new Section( entries, targetLang );

		if (sections == null) {
			this.loadSections();
		}

		this.sections.set( source, newEntry );

		return newEntry;
	}

	/**
	 * A loaded interstitial is shown before the normal back handling runs; back still finishes the
	 * activity either way.
	 */
	@Override
	public void onBackPressed() {
		// The interstitial is only shown once it has loaded in onResume, and AdsHelper.adsEnabled is
		// cleared before it is shown.
		if (interstitialAd != null ) {
			AdsHelper.adsEnabled = false;
			interstitialAd.show( this );
		}

		super.onBackPressed();

	}

	/**
	 * Ignores views that are not ImageViews. For speak_button an English source passes the word
	 * with "en" to translateTo, any other source passes its detected code; for speak_button2 the
	 * text of lookupTextView is detected, with English routed to translateAsync instead.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}

		if (view instanceof ImageView) {

			boolean isEnglish = language.code.equalsIgnoreCase( "en" );


			int id = view.getId();

			if (id == R.id.speak_button2) {

				String w = this.lookupTextView.getText().toString();

				Language detected = Language.detect( w, null );

				if (detected.code.equalsIgnoreCase( "en" ) ){
					super.translateAsync( w );
				}
				else if (detected.code.equalsIgnoreCase( "zh-cn" ) ){
					super.translateTo( w, "zh-cn");
				} else {
					super.translateTo( w, detected.code );
				}


			}


			else if (id == R.id.speak_button) {


				if (isEnglish) {

					super.translateTo( word, "en" );
				}
				else {

					final Language detected =  Language.detect( word, null );
					super.translateTo( word, detected.code );
				}

			} else if (id == R.id.back_button) {

				this.onBackPressed();
			}
		}
	}

	/**
	 * Returns true for every view, so each long click is consumed and does nothing else.
	 */
	@Override
	public boolean onLongClick(View view)
	{
		return true;
	}

	private void onBackButtonClick(View v) {

		this.onBackPressed();
	}

	/**
	 * Called by TabLayoutMediator for each tab when attached, giving the initial titles from the
	 * sections.
	 */
	private void configureTab(TabLayout.Tab tab, int position) {

		tab.setText( this.pagerAdapter.getTabTitle( position ) );
	}


	/**
	 * The remembered dictionary id is read for the tab saved in PrefsStore, while the listed
	 * entries come from the pager's current item; the two match whenever the page callback has
	 * saved the visible tab. Each entry's selected flag is updated and its list index becomes the
	 * SelectableItem's index, which the dismiss handler maps back through the same list.
	 */
	private void showChangeSourceDialog(View v) {

		int source = PrefsStore.getCurrentTab();

		String currentDict = PrefsStore.getKeyedString(this.language.getNormalizedCode(), this.sections.get( source ).title , source );

		int currentTab = viewPager.getCurrentItem();

		List<TranslationEntry> entries = this.sections.get(currentTab).entries;
		List<SelectableItem> entries1 = new ArrayList<>();

		int l=0;
		for (TranslationEntry e : entries) {
			boolean selected = e.id.equals( currentDict );

			e.selected =selected;

			entries1.add( new SelectableItem(e.id, l, selected ) );

			l++;
		}

		String sourceLang = PrefsStore.getIndexedString(currentTab, language.code );
		Dialog d = new ChangeSourceDialog( this, entries1, language.code, sourceLang );
		d.setOnDismissListener( dialogInterface -> onChangeSourceDismissed(entries, dialogInterface ) );
		d.show();
	}

	/**
	 * selectedIndex indexes the entries list captured when the dialog opened. Only a fragment
	 * cached for the current tab is updated; loadDictionary both loads the dictionary and
	 * remembers it through setKeyedString.
	 */
	private void onChangeSourceDismissed(List<TranslationEntry> entries, DialogInterface dialogInterface) {

		ChangeSourceDialog dialog = (ChangeSourceDialog) dialogInterface;

		if (dialog.changed) {
			// new selection
			TranslationEntry dict = entries.get( dialog.selectedIndex );

			int currentTab = viewPager.getCurrentItem();

			// search current instantiated fragment
			TranslationFragment fragment = null;
			for (int fragI : pagerAdapter.fragments.keySet()) {
				TranslationFragment fragment1 = pagerAdapter.fragments.get( fragI );
				if (fragment1 != null) {
					if (fragment1.position == currentTab) {
						fragment = fragment1;
						break;
					}
				}
			}

			if (fragment != null) {
				fragment.loadDictionary(dict.id);
			}
		}
	}

	private void showChangeLangDialog(View v) {

		// Passes the visible tab's current target so the dialog can start from it.
		String source = PrefsStore.getIndexedString( this.viewPager.getCurrentItem(), language.code );

		Dialog d = new ChangeLangDialog( this, language.getNormalizedCode(), source );
		d.setOnDismissListener( dialogInterface -> onChangeLangDismissed( dialogInterface) );
		d.show();
	}

	private void showPictureDialog(View v) {

		new PictureDialog( this, suggestion ).show();
	}

	/**
	 * On a change, the new target is saved for the visible tab, its section and entries are
	 * rebuilt, the Snackbar and tab title are refreshed, and the fragment reloads with the
	 * dictionary remembered for the new pair. If no fragment is cached for that tab, only the
	 * saved target changes here.
	 */
	private void onChangeLangDismissed(DialogInterface dialogInterface) {
		ChangeLangDialog dialog = (ChangeLangDialog) dialogInterface;

		if (dialog.changed) {
			// new selection
			String dict = dialog.selectedLang;

			int currentTab = viewPager.getCurrentItem();

			// switch correct dictionary
			PrefsStore.setIndexedString( currentTab, language.code, dict );


			// find existing fragment and trigger an update
			TranslationFragment fragment = null;
			for (int fragI : pagerAdapter.fragments.keySet()) {
				TranslationFragment fragment1 = pagerAdapter.fragments.get( fragI );
				if (fragment1 != null) {
					if (fragment1.position == currentTab) {
						fragment = fragment1;
						break;
					}
				}
			}

			if (fragment != null) {

				// The three branches differ only in which entry field they refill. this.sections
				// and pagerAdapter.sections are the same list, so the second set replaces the
				// first at that index; the fragment gets its own Section over the same entries.
				int source = fragment.position;

				// search dictionaries
				if (source == 0) {
					this.firstEntries = TranslationEntry.forLanguages( language.getNormalizedCode(), dict );
					Section section1 = new Section( this.firstEntries, dict );
					this.sections.set(source,  section1 );

					Section section2 = new Section( this.firstEntries, dict );
					this.pagerAdapter.sections.set( source, section2 );

					fragment.section = new Section( this.firstEntries, dict );
				} else if (source == 1) {
					this.secondEntries = TranslationEntry.forLanguages( language.getNormalizedCode(), dict );
					Section section1 = new Section( this.secondEntries, dict );
					this.sections.set(source,  section1 );

					Section section2 = new Section( this.secondEntries, dict );
					this.pagerAdapter.sections.set( source, section2 );

					fragment.section = new Section( this.secondEntries, dict );
				} else if (source == 2) {
					this.thirdEntries = TranslationEntry.forLanguages( language.getNormalizedCode(), dict );
					Section section1 = new Section( this.thirdEntries, dict );
					this.sections.set(source,  section1 );

					Section section2 = new Section( this.thirdEntries, dict );
					this.pagerAdapter.sections.set( source, section2 );

					fragment.section = new Section( this.thirdEntries, dict );
				}


				showDictionaryCount(source);

				TabLayout.Tab tabAt = tabLayout.getTabAt( source );

				if (tabAt != null) {

					this.setTabTitle( tabAt, dict );

				}

				// Also writes the "langN" preference for this position before loading.
				fragment.selectLanguage(dict);
			}
		}
	}

	public void setTabTitle(TabLayout.Tab tabAt, String dict) {

		tabAt.setText( this.pagerAdapter.getTitleForLanguage( dict ) );
	}

	private void onChangeLangsClick(View v) {

		showChangeLangsDialog( language.code );
	}

	/**
	 * Rebuilds all three tabs from the targets the dialog saved for firstLanguage. Each section is
	 * replaced in the list, a cached fragment at that key gets the new section and reloads, and
	 * each tab title is reset; only the visible tab shows the dictionary count.
	 */
	private void onChangeLangsDismissed(String firstLanguage, DialogInterface dialogInterface) {

		ChangeLangsDialog dialog = (ChangeLangsDialog) dialogInterface;

		// When confirmed, saveSelections runs first because the loop below rereads every target language
		// from PrefsStore for firstLanguage.
		if (dialog.confirmed) {
			// new source language selected

			dialog.saveSelections();

			int currentTab = viewPager.getCurrentItem();

			// search current instantiated fragment
			TranslationFragment fragment = null;
			for (int fragI : pagerAdapter.fragments.keySet()) {
				TranslationFragment fragment1 = pagerAdapter.fragments.get( fragI );
				if (fragment1 != null) {
					if (fragment1.position == currentTab) {
						fragment = fragment1;
						break;
					}
				}
			}

			List<TranslationEntry> entries;

			for (int source=0 ; source < 3 ; source++) {

				String targetLang = PrefsStore.getIndexedString( source, firstLanguage );

				if (source ==0 ) {
					this.firstEntries = TranslationEntry.forLanguages(firstLanguage, targetLang);
					entries = this.firstEntries;
				} else if (source ==1 ) {
					this.secondEntries = TranslationEntry.forLanguages(firstLanguage, targetLang);
					entries = this.secondEntries;

				} else if (source ==2) {
					this.thirdEntries = TranslationEntry.forLanguages( firstLanguage, targetLang);
					entries = this.thirdEntries;
				} else {
					entries = null;
				}

				Section newEntry = new Section(entries, targetLang);
				this.sections.set(source, newEntry);
				pagerAdapter.sections.set( source, newEntry );

				// Cached fragments are looked up by map key, which equals the position they were
				// created for. Only a position present in the map is updated.
				if (pagerAdapter != null && pagerAdapter.fragments != null && pagerAdapter.fragments.containsKey(source)) {
					TranslationFragment fragment1 = pagerAdapter.fragments.get( source );
					if (fragment1 != null) {
						fragment1.section =  newEntry;
						fragment1.selectLanguage(targetLang);
					}
				}

				// Limits the Snackbar to the visible tab so three changes do not stack three
				// messages.
				if (fragment != null && fragment.position == source){
					this.showDictionaryCount(source);
				}

				TabLayout.Tab tabAt = tabLayout.getTabAt( source );
				if (tabAt != null) {

					setTabTitle(tabAt, targetLang);

				}
			}
		}

	}

	/**
	 * When showIfNotConnected returns true the popup is left to handle it and the whole refresh,
	 * including the ad decision, is skipped.
	 */
	@Override
	public void onResume(){
		super.onResume();

		if ( PopupDialog.showIfNotConnected( this ) ) {
			return;
		}


		if ( language == null || language.code == null) {
			language = new Language( "en" );
			Dialog d = new PopupDialog( this, "Invalid language!", "The source language is not supported.", "OK" );
			d.show();
		}


		// Each cached fragment gets a fresh section built from the saved target for its position,
		// with any position other than 0 or 1 treated as 2; only the visible tab's fragment is
		// then reloaded through selectLanguage.
		int currentTab = viewPager.getCurrentItem();

		String lang1 = PrefsStore.getIndexedString( 0, language.code);
		String lang2 = PrefsStore.getIndexedString( 1, language.code);
		String lang3 = PrefsStore.getIndexedString( 2, language.code);

		TranslationFragment fragment = null;
		for (int fragI : pagerAdapter.fragments.keySet()) {
			TranslationFragment fragment1 = pagerAdapter.fragments.get( fragI );
			if (fragment1 != null) {

				if (fragment1.position == currentTab) {
					fragment = fragment1;
				}

				if (fragment1.position == 0) {
					this.firstEntries = TranslationEntry.forLanguages(language.getNormalizedCode(), lang1);
					Section newEntry = new Section(this.firstEntries, lang1);
					this.sections.set(fragment1.position, newEntry);
					pagerAdapter.sections.set( fragment1.position, newEntry );

					fragment1.section = new Section( this.firstEntries, lang1);
				} else if (fragment1.position == 1) {
					this.secondEntries = TranslationEntry.forLanguages(language.getNormalizedCode(), lang2);
					Section newEntry = new Section(this.secondEntries, lang2);
					this.sections.set(fragment1.position, newEntry);
					pagerAdapter.sections.set( fragment1.position, newEntry );

					fragment1.section = new Section( this.secondEntries, lang2);
				} else {
					this.thirdEntries = TranslationEntry.forLanguages(language.getNormalizedCode(), lang3);
					Section newEntry = new Section(this.thirdEntries, lang3);
					this.sections.set(2, newEntry);
					pagerAdapter.sections.set( 2, newEntry );

					fragment1.section = new Section( this.thirdEntries, lang3);
				}
			}
		}

		if (fragment != null) {
			// search dictionaries

			if (fragment.position == 0) {
				fragment.selectLanguage( lang1 );
			} else if (fragment.position == 1) {
				fragment.selectLanguage(lang2);
			} else if (fragment.position == 2) {
				fragment.selectLanguage( lang3 );
			}

		}

		// Lets the pager pick up the replaced sections before the three tab titles are reset from
		// the saved targets.
		pagerAdapter.notifyDataSetChanged();

		TabLayout.Tab tabAt = tabLayout.getTabAt( 0 );
		if (tabAt != null) {

			this.setTabTitle( tabAt, lang1  );
		}

		TabLayout.Tab tabAt2 = tabLayout.getTabAt( 1 );
		if (tabAt2 != null) {

			this.setTabTitle( tabAt2, lang2  );
		}

		TabLayout.Tab tabAt3 = tabLayout.getTabAt( 2 );
		if (tabAt3 != null) {

			this.setTabTitle( tabAt3, lang3  );
		}


		// A source language not yet marked as displayed opens the all-targets dialog automatically
		// on every resume until that changes.
		boolean isSourceDisplayed = PrefsStore.isSourceDisplayed( language.code );

		if (!isSourceDisplayed) {
			showChangeLangsDialog( language.code );
		}


		AdsHelper.initAds();
		// Without adsEnabled, no interstitial is ever requested. Otherwise, once set to true the flag
		// stays true for the life of this activity.
		if (!adsEnabled)
		{
			showInterstitial = false;
		}
		else {
			// A label of exactly 7 characters or longer than 12 always sets the flag. Otherwise
			// the counter picks the bar a draw from App.randomInt(0, 100) must fall below: up to
			// 128 no draw, then 10, 16, 21, 25, 28, 30 and 32 as wcn passes 128, 1024, 2048, 3072,
			// 4096, 7500 and 15000. For wcn 2500 the draw must be below 21.
			int wcn = PrefsStore.getWcn();

			if ( suggestion.label != null && ( ( suggestion.label.length() == 7) || (suggestion.label.length() > 12 ))) {

				showInterstitial = true;
			} else if ( wcn > 128 ) {
				if ( wcn > 1024 ) {
					if (wcn > 2048) {
						if (wcn > 3072) {
							if (wcn > 4096) {
								if (wcn > 7500) {
									if (wcn > 15000) {
										if (App.randomInt( 0, 100 ) < 32) {
											showInterstitial = true;
										}
									} else{
										if (App.randomInt( 0, 100 ) < 30) {
											showInterstitial = true;
										}
									}
								}else {
									if (App.randomInt( 0, 100 ) < 28) {
										showInterstitial = true;
									}
								}
							}else {
								if ( App.randomInt( 0, 100 ) < 25) {
									showInterstitial = true;
								}
							}
						}else {
							if ( App.randomInt( 0, 100 ) < 21) {

								showInterstitial = true;
							}
						}
					} else {
						if ( App.randomInt( 0, 100 ) < 16) {

							showInterstitial = true;
						}
					}
				} else {
					if ( App.randomInt( 0, 100 ) < 10) {

						showInterstitial = true;
					}
				}
			}
		}

		if (showInterstitial)
		{

			// An ad already loaded is kept rather than requested again; after a failed load the
			// field is null, so the next resume that sets the flag requests again.
			if (interstitialAd == null) {

				AdRequest adRequest = new AdRequest.Builder().build();

				InterstitialAd.load(
						this,
						"ca-app-pub-0000000000000000/0000000000",
						adRequest,
						new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(InterstitialAd ad) {
								interstitialAd = ad;
							}

							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								interstitialAd = null;
							}
						}
				);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with the removal in onStop so the callback is only active while the activity is
		// started.
		this.viewPager.registerOnPageChangeCallback(this.pageChangeCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		this.viewPager.unregisterOnPageChangeCallback(this.pageChangeCallback);
	}
}

/*
 * Drives a character composition browser made of a component list, a list of partner components
 * for the chosen component, and a grid of matching characters with a header row. Picking a
 * component starts two executor tasks, a character search and a partner lookup, and each task
 * posts its result back to the main thread through a Handler, where the shared lists are refilled
 * and the adapters are notified. While busy is set, further clicks only show a wait dialog, and a
 * completed layout of either list clears it. The static lists are shared between worker tasks and
 * the UI, and the split into single and multi partners is guarded by the class lock. The sort
 * checkbox saves its state and reorders both the components and the results.
 */
package app.fragment;

import app.adapter.ComponentAdapter;
import app.adapter.ComponentAdapter2;
import app.adapter.HanziAdapter;
import app.data.DictionaryFacade;
import app.data.FavoriteStore;
import app.dialog.PopupDialog;
import app.dictionary.text.DividerDecoration;
import app.dictionary.text.PrefsStore;
import app.dictionary.text.ThreadPools;
import app.model.AcademicEntry;
import app.model.CharacterInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.GridRecyclerView;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.MainActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class DictionaryFragment extends Fragment {

	GridRecyclerView gridView;
	public HanziAdapter gridAdapter;
	public List<CharacterInfo> results;
	public List<AcademicEntry> components;


	public ComponentAdapter componentAdapter;

	public ComponentAdapter2 compoundAdapter;
	public static List<CharacterInfo> allWords;


	CheckBox sortCheckBox;
	ViewGroup resultContainer;

	public static List<AcademicEntry> multiComponents;

	RecyclerView componentList, compoundList;

	MainActivity activity;

	ExecutorService executor;

	boolean hskMode=false;

	View rootContainer;
	public static List<AcademicEntry> singleComponents;
	/**
	 * Set when a click starts a search and cleared when either list's layout manager completes a
	 * layout; while it is set, clicks show a wait dialog.
	 */
	boolean busy=false;

	/**
	 * The grid's previous scroll delta, used so that repeated scroll events with the same delta do
	 * not hide the keyboard again.
	 */
	int lastDy=0;
	TableRow characterRow;
	/**
	 * The chosen component and partner are kept so that onResume and refresh can run the same
	 * search again.
	 */
	AcademicEntry selectedComponent=null;
	AcademicEntry selectedPartner=null;
	float density;
	int spacing;

	Drawable frameDrawable,selectedFrameDrawable;
	int soundColor;

	public static DictionaryFragment newInstance(){
		DictionaryFragment fragment=new DictionaryFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}


	View.OnClickListener onItemClick;
	/**
	 * Registers this fragment with the activity as composeFragment, which onDetach clears again;
	 * spacing is 4 dp, so density 2.0 gives 8 px.
	 */
	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=(MainActivity) getActivity();
		if(activity!=null){
			activity.composeFragment=this;
		}
		density=activity.getResources().getDisplayMetrics().density;
		spacing=(int)(4.0f*density);
		SharedPreferences preferences=activity.getSharedPreferences(DictionaryFacade.prefsFileName,0);
		hskMode=preferences.getBoolean("hsk",false);
		soundColor = androidx.core.content.ContextCompat.getColor(activity, R.color.sound);

		onItemClick=this::onEntryClick;
		frameDrawable=androidx.core.content.ContextCompat.getDrawable(activity,R.drawable.rect_frame);
		selectedFrameDrawable=androidx.core.content.ContextCompat.getDrawable(activity,R.drawable.rect_frame2);
	}

	/**
	 * Rebuilds the header row with one cell for each of letter and level that DictionaryFacade
	 * resolves, so there are at most two cells. Each cell holds the hanzi and bold pinyin side by
	 * side above a small meaning line.
	 */
	public void showCharacters(String letter,String level){
		characterRow.removeAllViews();
		List<CharacterInfo> list=new ArrayList<>();

		CharacterInfo character= DictionaryFacade.findCharacter(letter);
		if(character!=null){
			list.add(character);
		}
		if(level!=null){
			character= DictionaryFacade.findCharacter(level);
			if(character!=null){
				list.add(character);
			}
		}
		TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(spacing/2,spacing,spacing/2,spacing);
		int count=list.size();
		for (int i = 0; i < count; i++) {
			CharacterInfo character1 = list.get(i);
			LinearLayout layout=new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout hoz=new LinearLayout(activity);
			hoz.setOrientation(LinearLayout.HORIZONTAL);
			hoz.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.addView(hoz);

			TextView textView0 =new TextView(activity);

			textView0.setTag(character1);
			textView0.setTextColor(Color.BLACK);
			textView0.setText(character1.hanzi);
			// The keyed tag sets the click mode apart from the default tag, which holds the entry:
			// "-" opens the word in onEntryClick, and "+" on the pinyin translates it.
			textView0.setTag(R.string.tag_key_2, "-");
			textView0.setOnClickListener(onItemClick);
			textView0.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			textView0.setPadding(0,spacing,0,spacing);

			hoz.addView(textView0);

			LinearLayout.LayoutParams favoriteParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			favoriteParam.setMargins((int) (12.0f*density), 0,0,0);

			TextView textView1 =new TextView(activity);

			textView1.setLayoutParams(favoriteParam);
			textView1.setTextColor(soundColor);
			textView1.setText(character1.pinyin);
			textView1.setTag(R.string.tag_key_2, "+");
			textView1.setTag(character1);
			textView1.setOnClickListener(onItemClick);
			textView1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			textView1.setTypeface(Typeface.DEFAULT_BOLD);
			textView1.setPadding(0,spacing,0,spacing);
			hoz.addView(textView1);


			TextView textView2 =new TextView(activity);
			textView2.setTextColor(Color.BLACK);
			textView2.setText(character1.meaning);
			textView2.setTag(character1);
			textView2.setTag(R.string.tag_key_2, "-");
			textView2.setOnClickListener(onItemClick);
			textView2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			textView2.setGravity(Gravity.CENTER_HORIZONTAL);
			textView2.setPadding(0,0,0,spacing);
			textView2.setTextSize(12.0f);
			layout.addView(textView2);

			// A single cell gets full spacing on every side. With two cells the outer edges get
			// full spacing and the inner edges half, so with spacing 8 the gap between cells is 4
			// + 4 = 8.
			if(count==1){
				TableRow.LayoutParams params2= new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				params2.setMargins(spacing,spacing,spacing,spacing);
				layout.setLayoutParams(params2);
			}else {
				if(i==0){
					TableRow.LayoutParams params2= new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
					params2.setMargins(spacing,spacing,spacing/2,spacing);
					layout.setLayoutParams(params2);
				}else if(i==count-1){
					TableRow.LayoutParams params2=new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
					params2.setMargins(spacing/2,spacing,spacing,spacing);
					layout.setLayoutParams(params2);
				}else {
					layout.setLayoutParams(params);
				}
			}
			characterRow.addView(layout);
		}
		// The whole result area is hidden when neither letter nor level resolves to a character.
		if(count>0){
			resultContainer.setVisibility(View.VISIBLE);
		}else{
			resultContainer.setVisibility(View.GONE);
		}

	}
	/**
	 * Only the component adapter is restyled; a night value of 1 gives a black background and any
	 * other value gives gray.
	 */
	public void applyTheme(int theme,int night) {
		componentAdapter.setDisplayStyle(theme,night);
		componentAdapter.notifyDataSetChanged();
		if(night==1){
			rootContainer.setBackgroundColor(Color.BLACK);
		}else{
			rootContainer.setBackgroundColor(Color.GRAY);
		}
	}
	@Nullable @Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The lists are recreated on every view creation, which resets the static lists, and the
		// adapters below are bound to these new instances.
		rootContainer= inflater.inflate(R.layout.fragment_component,container,false);
		results=new ArrayList<>();
		allWords=new ArrayList<>();
		components=new ArrayList<>();
		multiComponents=new ArrayList<>();
		singleComponents=new ArrayList<>();

		resultContainer=rootContainer.findViewById(R.id.container);
		characterRow=rootContainer.findViewById(R.id.row);

		componentList=rootContainer.findViewById(R.id.list1);
		compoundList=rootContainer.findViewById(R.id.list2);
		sortCheckBox=rootContainer.findViewById(R.id.checkbox);

		// The saved sort state is restored before the listener is attached, so restoring it does
		// not trigger onSortToggled.
		sortCheckBox.setChecked(PrefsStore.isSpn());

		sortCheckBox.setOnCheckedChangeListener(this::onSortToggled);
		Drawable divider=ContextCompat.getDrawable(activity,activity.nightMode==1?R.drawable.divider2:R.drawable.divider);
		DividerDecoration divider1=new DividerDecoration(divider);
		// Each list gets its own layout manager, and any completed layout of either list clears
		// busy, which opens the lists to the next click.
		LinearLayoutManager listLayoutManager= new LinearLayoutManager(activity, RecyclerView.VERTICAL,false){
			@Override
			public void onLayoutCompleted(RecyclerView.State state) {
				super.onLayoutCompleted(state);
				busy=false;

			}
		};
		componentList.setLayoutManager(listLayoutManager);

		LinearLayoutManager listLayoutManager2 =new LinearLayoutManager(activity, RecyclerView.VERTICAL,false){
			@Override
			public void onLayoutCompleted(RecyclerView.State state) {
				super.onLayoutCompleted(state);
				busy=false;

			}
		};
		compoundList.setLayoutManager(listLayoutManager2);

		componentList.addItemDecoration(divider1);
		compoundList.addItemDecoration(divider1);
		componentList.setItemAnimator(new DefaultItemAnimator());
		compoundList.setItemAnimator(new DefaultItemAnimator());
		componentAdapter =new ComponentAdapter(activity, components);
		componentAdapter.setDisplayStyle(activity.textSizeMode, activity.nightMode);
		componentAdapter.showDesc =sortCheckBox.isChecked();

		compoundAdapter=new ComponentAdapter2(activity,multiComponents);
		compoundAdapter.setStyle(activity.textSizeMode,activity.nightMode);
		componentList.setAdapter(componentAdapter);
		// Scrolling down by more than 15 px in one event hides the keyboard.
		componentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView,dx,dy);
				if(dy>15){
					activity.hideKeyboard();
				}
			}
		});
		compoundList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView,dx,dy);
				if(dy>15){
					activity.hideKeyboard();
				}
			}
		});
		compoundList.setAdapter(compoundAdapter);

		componentAdapter.setListener(new ComponentAdapter.OnComponentClickListener() {
			@Override
			public void onItemLongClick(View view, int position) {
			}

			@Override
			public void onItemClick(View view, int position) {
				// The grid is emptied on every click, before the busy check.
				clearResults();
				activity.hideKeyboard();
				if(busy){
					new PopupDialog(activity,"Busy","Please wait...","Wait").show();
				}else{
					// The size check skips a position that no longer exists after the list has
					// been refilled.
					if(components.size()>position){
						busy=true;
						selectedComponent =components.get(position);
						selectedPartner =null;
						// Starts two background tasks, the characters for the component alone and
						// its partner components, and clears the partner selection.
						search(selectedComponent.text,null);
						loadComponents(selectedComponent.text);
						compoundAdapter.selectedPosition =-1;
					}
				}
			}
		});

		compoundAdapter.setListener(new ComponentAdapter2.ComponentListener() {
			@Override
			public void onItemLongClicked(View view, int position) {
			}

			@Override
			public void onItemClicked(View view, int position) {
				activity.hideKeyboard();
				if(busy){
					new PopupDialog(activity,"Busy!","Please wait...","Wait").show();
				}else{
					if(multiComponents.size()>position){
						busy=true;
						selectedPartner =multiComponents.get(position);
						// The partner list is only filled after a component click, and that click
						// sets selectedComponent.
						search(selectedComponent.text, selectedPartner.text);
					}
				}
			}
		});

		gridView=rootContainer.findViewById(R.id.gridView);
		gridAdapter =new HanziAdapter(results,activity.textSizeMode);
		gridView.setAdapter(gridAdapter);

		RecyclerView.OnScrollListener scrollListener= new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				// The keyboard is hidden only on a nonzero delta that differs from the previous
				// one.
				if(dy != 0){
					if(lastDy!=dy){
						activity.hideKeyboard();
					}
				}
				lastDy=dy;
			}
		};
		gridView.addOnScrollListener(scrollListener);

		// Every callback position indexes into results, the list this adapter was built with.
		gridAdapter.listener =new HanziAdapter.HanziListener() {

			@Override
			public void onTagKeyClick(int position) {
				activity.hideKeyboard();
				CharacterInfo entry= results.get(position);
				activity.translateTo(entry.hanzi, "zh-cn");
			}

			@Override
			public void onPinyinClick(int position) {
				CharacterInfo entry= results.get(position);
				activity.hideKeyboard();
				activity.translateTo(entry.hanzi, "zh-cn");
			}

			@Override
			public void onTypingClick(int position) {
				activity.hideKeyboard();
				CharacterInfo entry= results.get(position);
				activity.appendQueryText(entry.hanzi);
			}

			@Override
			public void onWebTap(int position) {
				activity.hideKeyboard();
				CharacterInfo entry= results.get(position);
				App.openWordAndRecord(activity, entry.hanzi);
				// Sets the in-memory flag so the cell redraws; openWordAndRecord has already added
				// it to FavoriteStore.
				entry.marked = 1;
				gridAdapter.notifyItemChanged(position);
			}

			@Override
			public void onRankClick(int position) {
				activity.hideKeyboard();
				CharacterInfo entry= results.get(position);
				App.openZiListById(activity,entry.rank);
			}

			// Toggles marked between 1 and 0 and mirrors the change in FavoriteStore before
			// redrawing the cell.
			@Override
			public void onMarkClick(int position) {
				CharacterInfo entry= results.get(position);
				if(entry.marked == 1){
					entry.marked = 0;
					FavoriteStore.remove(entry.hanzi);
				}else{
					entry.marked = 1;
					FavoriteStore.add(entry.hanzi);
				}
				gridAdapter.notifyItemChanged(position);
			}
		};

		// The pool is created once per instance and shut down in onDestroy.
		if(executor==null){
			executor= ThreadPools.createPool();
		}
		// A null letter loads the top-level component list rather than partners.
		loadComponents(null);

		return  rootContainer;
	}
	private static int strokeCountOf(CharacterInfo character){
		return character.strokeCount;
	}
	/**
	 * Orders by ascending stroke count, the same order that the comparingInt form in onSortToggled
	 * gives.
	 */
	private static int compareStrokes(CharacterInfo a,CharacterInfo b){
		return Integer.compare(a.strokeCount,b.strokeCount);
	}
	/**
	 * Collator.getInstance uses the default locale, so the order of sortKey follows that locale's
	 * collation rules.
	 */
	private static int comparePinyin(CharacterInfo a,CharacterInfo b){
		return Collator.getInstance().compare(a.sortKey,b.sortKey);
	}
	private static int compareComponentNames(AcademicEntry a, AcademicEntry b){
		return Collator.getInstance().compare(a.sortKey,b.sortKey);
	}
	private static int compareEntriesByPinyin(CharacterInfo a, CharacterInfo b){
		return Collator.getInstance().compare(a.sortKey,b.sortKey);
	}

	/**
	 * Sorts by descending count: counts 5 and 2 give -1 * compare(5, 2) = -1, so 5 comes first.
	 */
	private static int compareByCount(AcademicEntry a, AcademicEntry b){
		return -1*Integer.compare(a.count,b.count);
	}

	/**
	 * Saves the setting, then reorders: when checked, components by name and results by sortKey;
	 * when unchecked, components by descending count and results by stroke count. The selected
	 * component is remembered by reference before sorting, and its new index is looked up
	 * afterwards so the highlight follows it.
	 */
	private void onSortToggled(CompoundButton button,boolean isChecked) {
		activity.hideKeyboard();
		PrefsStore.setSpn(isChecked);
		componentAdapter.showDesc =isChecked;
		AcademicEntry entry=null;
		if(componentAdapter.selectedIndex !=-1){
			entry= components.get(componentAdapter.selectedIndex);
		}
		if(isChecked){
			Collections.sort(components, DictionaryFragment::compareComponentNames);
			Collections.sort(results, DictionaryFragment::compareEntriesByPinyin);
		}else{
			Collections.sort(components, DictionaryFragment::compareByCount);
			// Comparator.comparingInt is used only from API 24; older versions use the plain
			// comparator, which gives the same order.
			if(Build.VERSION.SDK_INT>=24){
				Collections.sort(results,Comparator.comparingInt(DictionaryFragment::strokeCountOf));
			}else{
				Collections.sort(results, DictionaryFragment::compareStrokes);
			}
		}
		gridAdapter.notifyDataSetChanged();
		if(entry!=null){
			for (int i = 0; i < components.size(); i++) {
				if(entry == components.get(i)){
					componentAdapter.selectedIndex = i;
				}
			}
		}else{
			componentAdapter.selectedIndex = -1;
		}
		componentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Stops the pool created in onCreateView; tasks still queued at that point are not
		// expected to post results.
		ThreadPools.shutdownService(executor);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// Drops the activity's back reference so it no longer calls into a detached fragment.
		activity=(MainActivity) getActivity();
		if(activity!=null){
			activity.composeFragment=null;
		}
		super.onDetach();
	}
	public void clearResults() {
		results.clear();
		gridAdapter.notifyDataSetChanged();
		resultContainer.setVisibility(View.GONE);
	}
	private void searchWords(String letter, String level) {
		Handler handler=new Handler(Looper.getMainLooper());
		// queryWords takes level before letter, the reverse of this method's parameter order.
		executor.execute(()-> queryWords(level,letter,handler));
	}
	public void search(String letter,String level) {
		searchWords(letter, level);
	}
	private void loadComponents(String letter) {
		Handler handler=new Handler(Looper.getMainLooper());
		executor.execute(()-> queryComponents(letter,handler));
	}
	/**
	 * Runs on the executor. With no letter it loads the top-level phrases by the saved sort flag;
	 * otherwise it loads the partners of letter, and only then is the result marked as compound.
	 */
	private void queryComponents(String letter,Handler handler) {
		boolean compound=false;
		List<AcademicEntry> list;
		if(letter==null){
			list= DictionaryFacade.getPhrasesByFlag(PrefsStore.isSpn());
		}else {
			compound=true;list= DictionaryFacade.findPhrases(letter);
		}
		boolean finalCompound = compound;
		handler.post(()-> showComponents(finalCompound,list));
	}
	/**
	 * Runs on the main thread. Compound results are split by count into multi and single partners,
	 * while top-level results replace components as they are.
	 */
	private void showComponents(boolean isCompound,List<AcademicEntry> list) {
		if(isCompound){
			synchronized (DictionaryFragment.class) {
				multiComponents.clear();
				singleComponents.clear();
				for (AcademicEntry s: list) {
					if(s.count>1){
						multiComponents.add(s);
					}else{
						singleComponents.add(s);
					}
				}
			}
			// The marker entry stands for all single partners and is added only when there are at
			// least two of them.
			if(singleComponents.size()>1){
				// Placeholder entry that stands for all single components together
				AcademicEntry entry=new AcademicEntry();
				entry.text ="\u2731";
				multiComponents.add(entry);
			}

			compoundAdapter.notifyDataSetChanged();
			if(multiComponents.size()>0){
				compoundList.setVisibility(View.VISIBLE);

			}else{
				compoundList.setVisibility(View.GONE);
			}
		}else{
			components.clear();
			components.addAll(list);
			componentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the reload flag is set, the last component search runs again, with its partner if
		// one was chosen. The flag is then cleared, and the theme is reapplied on every resume.
		if(App.reloadComposePage){
			if(selectedComponent!=null){
				if(selectedPartner!=null){
					searchWords(selectedComponent.text, selectedPartner.text);
				}else{
					searchWords(selectedComponent.text, null);
				}
			}
			App.reloadComposePage=false;
		}
		applyTheme(activity.textSizeMode,activity.nightMode);
	}

	/**
	 * MainActivity calls this when the page is shown while App.reloadComposePage is set: the last
	 * search runs again, as in onResume, and the flag is cleared.
	 */
	public void refresh() {
		// Unlike onResume, the flag is cleared here whether or not a component was chosen.
		if(selectedComponent!=null){
			searchWords(selectedComponent.text, selectedPartner!=null?selectedPartner.text:null);
		}
		App.reloadComposePage=false;
	}

	private void queryWords(String level, String letter, Handler handler) {
		List<CharacterInfo> list;
		if(level!=null){
			// Keeps each character from the last component search whose components contain the
			// text of any single partner, skipping the marker entry itself.
			if("\u2731".equals(level)){
				list=new ArrayList<>();
				List<AcademicEntry> singles;
				synchronized (DictionaryFragment.class) {
					singles=new ArrayList<>(singleComponents);
				}
				for (CharacterInfo entry: allWords) {
					for (AcademicEntry pn: singles) {
						String s= pn.text;
						if(s.equals("\u2731")){
							continue;
						}
						if(entry.components !=null){
							if(entry.components.contains(s)){
								list.add(entry);
							}
						}
					}
				}
			}else {
				list = DictionaryFacade.searchCharacters(letter, level);
				Set<String> favSet = FavoriteStore.getAll();
				for (CharacterInfo entry: list) {
					if (favSet.contains(entry.hanzi)) {
						entry.marked = 1;
					}
				}
			}
		}else{
			list = DictionaryFacade.getCharacterList(letter);
			Set<String> favSet = FavoriteStore.getAll();
			for (CharacterInfo entry: list) {
				if (favSet.contains(entry.hanzi)) {
					entry.marked = 1;
				}
			}
			allWords.clear();
			allWords.addAll(list);
		}

		List<CharacterInfo> found = list;
		handler.post(()-> showResults(found,letter,level));
	}

	/**
	 * Runs on the main thread: it copies the entries into results and sorts by sortKey only when
	 * the checkbox is checked, otherwise keeping the query order. It then rebuilds the header row
	 * for the same letter and level.
	 */
	private void showResults(List<CharacterInfo> entries,String letter,String level) {
		results.clear();
		results.addAll(entries);
		if(sortCheckBox.isChecked()){
			Collections.sort(results, DictionaryFragment::comparePinyin);
		}

		gridAdapter.notifyDataSetChanged();

		showCharacters(letter,level);
	}
	/**
	 * The keyed tag set in showCharacters picks the action: "+" translates the hanzi, and any
	 * other value opens the word and records it.
	 */
	private void onEntryClick(View view) {
		String mode = (String) view.getTag(R.string.tag_key_2);

		CharacterInfo entry = (CharacterInfo) view.getTag();
		if(mode.equals("+")){
			activity.translateTo(entry.hanzi, "zh-cn");
		}else{
			App.openWordAndRecord(activity, entry.hanzi);
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
	}

}

/*
 * Sets up a fragment's display settings from its arguments and its hosting CompoundsActivity.
 * onCreate reads the word and a list index from the arguments, and the index picks which of the
 * activity's two lists becomes items. It then picks colors and drawables by the activity's night
 * mode and derives text size and padding from the saved text size setting.
 */
package app.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DictionaryFacade;

import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.CompoundsActivity;

import java.util.List;

public class CompoundsFragment extends Fragment {

	String word;
	float density;
	int textColor;
	int dimColor;
	int soundColor;
	List<String> items;
	int textSize;
	int padding;
	int listIndex;
	Drawable backgroundDrawable,buttonDrawable;
	RecyclerView recyclerView;


	CompoundsActivity activity;
	int theme;

	/**
	 * The instance created is a CompoundListFragment, and the word and index travel in the
	 * arguments under keys "w" and "i", where onCreate reads them back.
	 */
	public static CompoundsFragment newInstance(int index, String word) {
		CompoundsFragment fragment=new CompoundListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("w", word);
		bundle.putInt("i", index);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (CompoundsActivity) getActivity();
		Bundle bundle = this.getArguments();
		if(bundle!=null) {
			word = bundle.getString("w");
			listIndex = bundle.getInt("i");
			// Index 0 takes the activity's direct list and any other index takes its indirect
			// list; items stays null when there are no arguments.
			if(listIndex ==0){
				items = activity.directList;
			}else {
				items = activity.indirectList;
			}
		}
		density =getResources().getDisplayMetrics().density;

		int x= activity.prefs.getInt(DictionaryFacade.textSizeKey,1);
		theme = activity.nightMode;

		if(theme ==1){
			buttonDrawable=ContextCompat.getDrawable(activity,R.drawable.button_np2);
			textColor= ContextCompat.getColor(activity,R.color.white);
			dimColor= ContextCompat.getColor(activity,R.color.gray0);
			backgroundDrawable=new ColorDrawable(Color.BLACK);
		}else {
			buttonDrawable=ContextCompat.getDrawable(activity,R.drawable.button_np);
			textColor= ContextCompat.getColor(activity,R.color.black);
			dimColor= ContextCompat.getColor(activity,R.color.gray5);
			backgroundDrawable=new ColorDrawable(Color.WHITE);
		}
		soundColor = ContextCompat.getColor(activity, R.color.sound);
		textSize = 20;
		// Setting 0 gives 18, 1 gives 21 and any other value gives 26; with no saved setting the
		// default 1 gives 21.
		if (x == 0) {
			textSize = 18;
		} else if (x == 1) {
			textSize = 21;
		} else {
			textSize = 26;
		}
		// The text size is divided by 3 in integers, scaled by density, then reduced by 2: size 21
		// at density 2.0 gives 7 * 2.0 - 2 = 12 px.
		padding = (int)(((int)(textSize/3) *density)) -2;
	}

}

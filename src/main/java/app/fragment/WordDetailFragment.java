/*
 * Base for the pages of a word screen. create picks the concrete page from a tab index and a
 * language flag, and stores both, with the word, in the arguments. onCreate reads the index and
 * flag back. onCreateView copies the word, its lower-case form, preferences, night mode and
 * display density from the hosting WordActivity into fields, and returns no view itself.
 */
package app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import info.thana.dictionarychinese.Scroll;
import info.thana.dictionarychinese.activity.WordActivity;

public abstract class WordDetailFragment  extends Fragment {

    public int index;
    boolean english;
    protected Scroll scrollView;

    /**
     * Index 0, and any index other than 1 or 2, gives DefinitionFragment when english is true and
     * WordFragment otherwise. Index 1 gives WebLookupFragment or ZiFragment the same way. Index 2
     * gives WebLookupFragment whatever the flag. Because default shares case 0, fragment is never
     * null when setArguments is called.
     */
    public static WordDetailFragment create(int index, String w, boolean english)
    {
        WordDetailFragment fragment = null;

        switch (index)
        {
            case 0:
            default:
                if (english)
                    fragment = new DefinitionFragment();
                else
                    fragment = new WordFragment();

                break;
            case 1:
                if (english)
                    fragment = new WebLookupFragment();
                else
                    fragment = new ZiFragment();

                break;
            case 2:
                fragment = new WebLookupFragment();
                break;
        }

        Bundle args = new Bundle();
        args.putString("w", w);
        args.putBoolean("e", english);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    View view;
    String word = null;
    String lowerWord;
    int themeMode;
    WordActivity activity;
    SharedPreferences prefs;
    /**
     * Static, so the last value written by any instance is shared by all of them.
     */
    static protected float density;
    protected ViewGroup container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {

            index = args.getInt("index");
            english = args.getBoolean("e");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The host must be a WordActivity; the word is read from it.
        activity = (WordActivity) getActivity();

        word = activity.word;

        // lowerWord stays null when the activity has no word.
        if(word != null)
            lowerWord = word.toLowerCase();

        prefs = activity.prefs;
        themeMode = activity.nightMode;
        density = getResources().getDisplayMetrics().density;

        return null;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Public no-argument constructor used when Android recreates the fragment.
     */
    public WordDetailFragment()
    {

    }
}

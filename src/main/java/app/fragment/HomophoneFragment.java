/*
 * Shows one of two homophone word lists held by the hosting HomophoneActivity in a vertical
 * RecyclerView, styled by the app's night-mode and text-size settings. newInstance stores a list
 * index as argument "i". onCreate reads it to pick the list and works out theme colours and sizes.
 * onCreateView builds the list with HomophoneAdapter and a divider, then scrolls to a position
 * kept in PrefsStore. onDetach writes the first visible position back to the same PrefsStore slot,
 * so each of the two lists keeps its own scroll position between visits.
 */
package app.fragment;

import app.dictionary.text.DividerDecoration;
import app.dictionary.text.PrefsStore;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HomophoneAdapter;

import app.data.DictionaryFacade;

import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.HomophoneActivity;

import java.util.List;

public class HomophoneFragment extends Fragment {
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    HomophoneAdapter adapter;
    HomophoneActivity activity;
    List<String> words;
    int mode;
    int themeSetting;
    int fontSizeSetting;
    Drawable buttonBackground;
    Drawable itemBackground;
    int textColor;
    int hintColor;
    int soundColor;
    float density;
    int fontSize;
    int itemPadding;

    /**
     * The index becomes argument "i": 0 selects the pinyin list and any other value the frequency
     * list, and it also picks which saved scroll slot is used.
     */
    public static HomophoneFragment newInstance(int index) {
        HomophoneFragment f1 = new HomophoneFragment();
        Bundle args = new Bundle();
        args.putInt("i", index);
        f1.setArguments(args);
        return f1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the host to be a HomophoneActivity, whose lists and settings are read
        // below.
        activity = (HomophoneActivity) getActivity();

        Bundle arguments = getArguments();
        // Without arguments, mode stays 0 and words stays unset, so the fragment should be created
        // through newInstance.
        if (arguments != null) {
            mode = arguments.getInt("i");
            switch (mode) {
                case 0:
                    words = activity.pinyinHomophones;
                    break;
                case 1:
                default:
                    words = activity.frequencyHomophones;
                    break;
            }
        }
        density = getResources().getDisplayMetrics().density;

        // The text size setting defaults to 1, the middle size, when nothing is stored under the
        // key.
        fontSizeSetting = activity.prefs.getInt(DictionaryFacade.textSizeKey, 1);
        themeSetting = activity.nightMode;

        // Only a theme value of 1 gets the dark resources; every other value falls through to the
        // light ones.
        if (themeSetting == 1) {
            buttonBackground = ContextCompat.getDrawable(activity, R.drawable.button_np2);
            textColor = ContextCompat.getColor(activity, R.color.white);
            hintColor = ContextCompat.getColor(activity, R.color.gray0);
            itemBackground = new ColorDrawable(0xFF000000);
        } else {
            buttonBackground = ContextCompat.getDrawable(activity, R.drawable.button_np);
            textColor = ContextCompat.getColor(activity, R.color.black);
            hintColor = ContextCompat.getColor(activity, R.color.gray5);
            itemBackground = new ColorDrawable(0xFFFFFFFF);
        }
        soundColor = ContextCompat.getColor(activity, R.color.sound);

        // 0 maps to 18, 1 to 20, and any other value to 24.
        if (fontSizeSetting == 0) {
            fontSize = 18;
        } else if (fontSizeSetting == 1) {
            fontSize = 20;
        } else {
            fontSize = 24;
        }
        // fontSize / 3 is integer division done before scaling, so with fontSize 20 and density
        // 2.0 this gives 6 * 2.0 - 2 = 10 pixels.
        itemPadding = (int)(fontSize / 3 * density) - 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homophone, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        adapter = new HomophoneAdapter(words, activity);
        // The third argument is 4 dp converted to pixels and truncated, for example 11 at density
        // 2.75.
        adapter.setDisplayOptions(fontSizeSetting, themeSetting, (int)(4 * density), density);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        Drawable dividerDrawable = ContextCompat.getDrawable(activity, R.drawable.divider);
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerDecoration(dividerDrawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
        if (themeSetting == 1) {
            recyclerView.setBackgroundColor(0xFF000000);
        } else {
            recyclerView.setBackgroundColor(0xFFFFFFFF);
        }

        // restore the last saved scroll position of this list
        int recentPosition;
        if (mode == 0) {
            recentPosition = PrefsStore.getHo1();
        } else {
            recentPosition = PrefsStore.getHo2();
        }
        // A stored position at or beyond the current list length is ignored, which leaves the list
        // at the top.
        if (recentPosition < words.size()) {
            layoutManager.scrollToPosition(recentPosition);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // layoutManager is only set in onCreateView, so a fragment detached before its view was
        // built saves nothing.
        if (layoutManager != null) {
            int recentPosition = layoutManager.findFirstVisibleItemPosition();
            if (mode == 0) {
                PrefsStore.setHo1(recentPosition);
            } else {
                PrefsStore.setHo2(recentPosition);
            }
        }
    }
}

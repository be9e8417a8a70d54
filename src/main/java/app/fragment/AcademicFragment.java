/*
 * Shows every academic phrase from DictionaryFacade in a vertical RecyclerView and keeps the
 * reader's place between visits. onCreate reads the keyword argument and loads the phrases.
 * onCreateView builds the list with the host's night mode and text size, then scrolls to the index
 * that PrefsStore kept. onDetach writes the first visible index back to PrefsStore. The host must
 * be a BaseActivity, because it is cast and its settings are read while the view is built.
 */
package app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SynonymAdapter;
import app.data.DictionaryFacade;
import app.dictionary.text.PrefsStore;
import app.model.AcademicEntry;

import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.BaseActivity;

import java.util.List;

public class AcademicFragment extends Fragment {

    View rootView;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    String keyword;
    SynonymAdapter adapter;

    float density = 1;
    public List<AcademicEntry> items;

    BaseActivity activity;

    /**
     * Stores the keyword in the argument bundle under "w", which onCreate reads back, so the value
     * survives re-creation of the fragment.
     */
    public static AcademicFragment newInstance(String keyword) {
        AcademicFragment fragment = new AcademicFragment();
        Bundle args = new Bundle();
        args.putString("w", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    public AcademicFragment() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            keyword = getArguments().getString("w");
        }
        // The cast needs a BaseActivity host, because onCreateView later reads nightMode and
        // textSizeMode from it and calls hideKeyboard.
        activity = (BaseActivity) getActivity();
        items = DictionaryFacade.getAllPhrases();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_academic, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        density = getResources().getDisplayMetrics().density;
        if (activity.nightMode == 1) {
            recyclerView.setBackgroundColor(Color.BLACK);

        } else {
            recyclerView.setBackgroundColor(Color.WHITE);

        }
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new SynonymAdapter(items, activity, 0, null);
        adapter.configure(activity.textSizeMode, activity.nightMode, density);
        recyclerView.setAdapter(adapter);

        // restore the saved scroll position
        int p = PrefsStore.getAcad();
        // The bound check skips a stored index that no longer fits; for example, 120 saved while
        // only 100 phrases load now leaves the list at the top.
        if (p < items.size()) layoutManager.scrollToPosition(p);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only a downward move of more than 10 pixels in one callback hides the keyboard,
                // so small jitter and upward scrolls leave it open.
                if (dy > 10) activity.hideKeyboard();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        // The null check covers a detach before onCreateView ran, when there is no layout manager
        // and so no position to save.
        super.onDetach();
        // remember the scroll position
        if (layoutManager != null) PrefsStore.setAcad(layoutManager.findFirstVisibleItemPosition());
    }
}

/*
 * Lists compound words from the inherited items list in a vertical RecyclerView, with
 * CharacterAdapter2 calling back into this fragment for taps. Plain taps and long taps both add
 * the word to the adapter's markedWords and to FavoriteStore, then rebind that row. A plain tap
 * also opens the word through App and sets four App reload flags, and a long tap hands the word to
 * TranslatorsActivity. A pinyin tap asks the activity to translate the word.
 */
package app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CharacterAdapter2;
import app.data.DictionaryFacade;
import app.data.FavoriteStore;
import app.dictionary.text.DividerDecoration;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.SuggestionItem;
import info.thana.dictionarychinese.activity.TranslatorsActivity;

public class CompoundListFragment extends CompoundsFragment implements CharacterAdapter2.CharacterListener {

    CharacterAdapter2 adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_compound_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // The adapter gets the same items list that the callbacks below index by position, so a
        // position from the adapter names the same word here.
        adapter = new CharacterAdapter2(items, activity);
        adapter.setStyles(activity.textSizeMode, theme, textColor, dimColor, soundColor, padding);
        // Registering this fragment routes all three row callbacks to the methods below.
        adapter.setListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        Drawable dividerDrawable = ContextCompat.getDrawable(activity, R.drawable.divider);
        DividerDecoration dividerDecoration = new DividerDecoration(dividerDrawable);
        recyclerView.addItemDecoration(dividerDecoration);

        // Only theme 1 gives a black background; every other value gives white.
        if(theme==1){
            recyclerView.setBackgroundColor(Color.BLACK);
        }else{
            recyclerView.setBackgroundColor(Color.WHITE);
        }
        return view;
    }

    @Override
    public void onItemClicked(final int position) {
        String word=items.get(position);
        adapter.markedWords.add(word);
        FavoriteStore.add(word);
        App.openWordAndRecord(activity, word);
        // These four flags are set on every tap, after the word has been opened.
        App.reloadComposePage = true;
        App.reloadVocabularyPage = true;
        App.reloadPinyinPage = true;
        App.reloadRadicalPage = true;
        // Rebinds only the tapped row, after markedWords has changed.
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onPinyinClicked(final int position) {
        String word=items.get(position);
        activity.translateTo(word, "zh-cn");
    }

    @Override
    public void onItemLongClicked(final int position) {
        String word=items.get(position);

        // The SuggestionItem carries the word in label and the language code in text, and travels
        // in the intent under "w".
        SuggestionItem itemx = new SuggestionItem();
        itemx.label=word;

        adapter.markedWords.add(word);

        Intent i = new Intent(activity, TranslatorsActivity.class);
        // text carries the source language. It is "en" when the search key built from the word is
        // English, otherwise "zh-cn".
        if(DictionaryFacade.buildSearchKey(itemx.label).isEnglish){
            itemx.text="en";
        }else{
            itemx.text="zh-cn";
        }
        i.putExtra("w", itemx);
        startActivity(i);

        // Here the favorite is stored and the row rebound after the translator activity is
        // started, while onItemClicked stores the favorite before opening the word.
        FavoriteStore.add(word);
        adapter.notifyItemChanged(position);
    }
}

/*
 * Shows either the upgrade panel or the affix list, depending on a purchase flag that onCreate
 * reads once. onCreateView returns early for the locked case. Otherwise it copies each cursor row
 * into items, and both the adapter and the click listener share that list. The adapter fixes text
 * size and colours from the activity's textSizeMode and nightMode when it is created, so a later
 * change shows only once the view is rebuilt.
 */
package info.thana.dictionarychinese.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DictionaryFacade;
import app.dictionary.text.DividerDecoration;
import app.model.AffixEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.AffixActivity;
import info.thana.dictionarychinese.activity.AffixesActivity;
import info.thana.dictionarychinese.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of all affixes (DictionaryFacade.getWordCursor: _id, affix, type, meaning). A tap opens
 * AffixActivity with the affix id. Without the "affix" purchase an upgrade panel is shown instead.
 */
public class AffixesFragment extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    AffixListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, and click positions index into it, so its
     * contents must stay in step with what the adapter displays.
     */
    final List<AffixEntry> items = new ArrayList<>();
    BaseActivity activity;
    /**
     * Read only in onCreate, so a purchase made while this fragment lives is not seen by a later
     * onCreateView.
     */
    boolean unlocked;

    public static AffixesFragment newInstance() {
        AffixesFragment fragment = new AffixesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host activity to be a BaseActivity; any other host fails here with a
        // ClassCastException.
        activity = (BaseActivity) getActivity();
        // Mode 0 is private access, and a missing key gives false, so the list stays locked until
        // the flag is stored as true.
        unlocked = activity.getSharedPreferences(DictionaryFacade.prefsFileName, 0).getBoolean("affix", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_affixes, container, false);
        recyclerView = rootView.findViewById(R.id.list);
        // nightMode 1 gives a black background; any other value gives white.
        recyclerView.setBackgroundColor(activity.nightMode == 1 ? Color.BLACK : Color.WHITE);

        // The early return skips loading and the adapter entirely, leaving recyclerView, adapter
        // and items untouched.
        if (!unlocked) {
            recyclerView.setVisibility(View.GONE);
            rootView.findViewById(R.id.frame_layout).setVisibility(View.VISIBLE);
            Button button = rootView.findViewById(R.id.upgrade);
            button.setOnClickListener(v -> App.openUpgrade(activity, "affix"));
            return rootView;
        }

        // The same fragment instance can build its view again, for example when it comes back from
        // the back stack, and without the clear its rows would be appended a second time.
        items.clear();
        Cursor cursor = DictionaryFacade.getWordCursor();
        // A null cursor leaves the list empty rather than failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AffixEntry entry = new AffixEntry();
                // Each column is looked up by name, and a missing column throws
                // IllegalArgumentException.
                entry.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                entry.affix = cursor.getString(cursor.getColumnIndexOrThrow("affix"));
                entry.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                entry.meaning = cursor.getString(cursor.getColumnIndexOrThrow("meaning"));
                items.add(entry);
            }
            cursor.close();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new AffixListAdapter(items, activity.textSizeMode, activity.nightMode);
        recyclerView.setAdapter(adapter);
        int divider = activity.nightMode == 1 ? R.drawable.divider2 : R.drawable.divider;
        recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(activity, divider)));
        adapter.listener = new AffixesActivity.ItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(activity, AffixActivity.class);
                // Passes the affix's database id, not its list position.
                intent.putExtra("id", items.get(position).id);
                startActivity(intent);
            }

            // Does nothing, but the holder still returns true for a long press, so it is consumed.
            @Override
            public void onItemLongClick(View v, int position) {
            }
        };
        return rootView;
    }

    /**
     * One row an affix: the affix, its type and its meaning.
     */
    static class AffixListAdapter extends RecyclerView.Adapter<AffixListAdapter.Holder> {
        /**
         * The fragment's own items list, not a copy.
         */
        final List<AffixEntry> items;
        final int textSizeMode;
        final int nightMode;
        AffixesActivity.ItemListener listener;

        AffixListAdapter(List<AffixEntry> items, int textSizeMode, int nightMode) {
            this.items = items;
            this.textSizeMode = textSizeMode;
            this.nightMode = nightMode;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.affixes_listitem, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            AffixEntry entry = items.get(position);
            holder.affixView.setText(entry.getAffixText());
            // Only the affix and meaning views get a size override; the type view keeps the size
            // set in the layout.
            holder.typeView.setText(entry.type);
            holder.meaningView.setText(entry.meaning);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView affixView, typeView, meaningView;

            Holder(View view) {
                super(view);
                affixView = view.findViewById(R.id.title);
                typeView = view.findViewById(R.id.title2);
                meaningView = view.findViewById(R.id.mean1);
                // textSizeMode 0 gives 16sp, 1 gives 19sp and any other value 22sp; the meaning is
                // drawn at 0.8 of that, so 19sp becomes 15.2sp.
                float size = textSizeMode == 0 ? 16f : textSizeMode == 1 ? 19f : 22f;
                affixView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                meaningView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size * 0.8f);
                affixView.setTextColor(nightMode == 1 ? Color.WHITE : Color.BLACK);
                meaningView.setTextColor(nightMode == 1 ? Color.LTGRAY : Color.GRAY);
                // The listener is read at click time, which lets the fragment assign it after
                // setAdapter.
                view.setOnClickListener(v -> {
                    if (listener != null) listener.onItemClick(v, getAdapterPosition());
                });
                view.setOnLongClickListener(v -> {
                    if (listener != null) listener.onItemLongClick(v, getAdapterPosition());
                    // Returning true marks the long press as handled, so no ordinary click follows
                    // it.
                    return true;
                });
            }
        }
    }
}

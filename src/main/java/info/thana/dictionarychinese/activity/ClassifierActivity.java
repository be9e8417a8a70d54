/*
 * Shows one classifier's detail page and the words that use it. onCreate reads the classifier code
 * from the "cl" intent extra, fills the header from DictionaryFacade's entry and character
 * lookups, and lists DictionaryFacade.searchByTranslation results in a RecyclerView through
 * ClassifierAdapter. The adapter sizes and colours rows from the activity's textSizeMode and
 * nightMode and reports row, pinyin and classifier-link taps back through ClassifierListener. A
 * row tap opens the word, a pinyin tap passes the word to translateTo, and a classifier link
 * restarts this activity for that classifier; the header's classifier view opens
 * ClassifiersActivity.
 */
package info.thana.dictionarychinese.activity;

import app.data.DictionaryFacade;
import app.dictionary.text.DividerDecoration;
import app.model.CharacterInfo;
import app.model.ClickableTextSpan;
import app.model.WordEntry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.ArrayList;
import java.util.List;

public class ClassifierActivity extends BaseActivity {

    List<WordEntry> classifiers;
    RecyclerView recyclerView;
    ClassifierAdapter adapter;

    /**
     * Last entry tapped in the list; only onItemClick assigns it.
     */
    WordEntry selected;
    TextView titleView;
    TextView subtitleView;
    TextView pinyinView;
    TextView descView;
    TextView classifierView;
    /**
     * Code read from the "cl" extra; used for every lookup in onCreate and forwarded to
     * ClassifiersActivity.
     */
    String classifierCode;
    private void openClassifiers(View view) {
        // The same "cl" key is forwarded, and CLEAR_TOP reuses an existing ClassifiersActivity in
        // the task rather than adding another on top.
        Intent intent=new Intent(this, ClassifiersActivity.class);
        intent.putExtra("cl",classifierCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classifier);
        recyclerView =  findViewById(R.id.list);
        titleView=findViewById(R.id.text1);
        subtitleView=findViewById(R.id.text2);
        pinyinView=findViewById(R.id.pinyin);
        descView=findViewById(R.id.desc);
        classifierView=findViewById(R.id.cl);


        // Night mode 1 selects the second divider drawable and a black list background; every
        // other value uses the light divider and white background.
        int drawable=R.drawable.divider;
        if (nightMode ==1){
            drawable=R.drawable.divider2;
            recyclerView.setBackgroundColor(Color.BLACK);
        }else{
            recyclerView.setBackgroundColor(Color.WHITE);
        }


        Intent intent=getIntent();
        classifierCode=intent.getStringExtra("cl");

        // entry is dereferenced below without a null check, so findEntry must return an entry for
        // every code this activity is started with. findCharacter may return null, which hides the
        // description and leaves the pinyin header without a click handler.
        WordEntry entry=DictionaryFacade.findEntry(classifierCode);
        CharacterInfo charInfo=DictionaryFacade.findCharacter(classifierCode);

        titleView.setText(entry.headword);
        // The traditional form is hidden when it matches the simplified one. headword must be
        // non-null for this call.
        if (entry.headword.equals(entry.traditional)){
            subtitleView.setVisibility(View.GONE);
        }else{
            subtitleView.setText(entry.traditional);
        }
        pinyinView.setText(entry.pinyin);

        if (charInfo!=null){
            descView.setText(charInfo.getMeaning());
        }else{
            descView.setVisibility(View.GONE);
        }


        // The click callbacks index into this same list by adapter position, so it must stay the
        // list the adapter was built with.
        classifiers=DictionaryFacade.searchByTranslation(classifierCode);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ClassifierAdapter(this, classifiers);
        // textSizeMode becomes the adapter's text size level and nightMode its colour mode. This must
        // run before setAdapter, because each ItemHolder reads textSizeLevel when it is
        // constructed.
        adapter.setStyle(textSizeMode, nightMode);
        recyclerView.setAdapter(adapter);

        Drawable dividerDrawable = ContextCompat.getDrawable(this, drawable);
        DividerDecoration dividerDecoration = new DividerDecoration(dividerDrawable);
        recyclerView.addItemDecoration(dividerDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls of more than 10 pixels in one callback close the keyboard,
                // so small jitter and upward scrolls leave it open.
                if (dy>10) {
                    hideKeyboard();
                }
            }
        });

        adapter.setListener(new ClassifierListener() {
            @Override
            public void onItemClick(View view, int position) {
                selected=classifiers.get(position);
                if (selected!=null) {
                    App.openWord(ClassifierActivity.this, selected.headword);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onPinyinClick(View view, int position) {
                // The pinyin tap passes the row's headword, not its pinyin text, to translateTo
                // with the "zh-cn" code.
                WordEntry entry1=classifiers.get(position);
                ClassifierActivity.this.translateTo(entry1.headword,"zh-cn");
            }

            @Override
            public void onClassifierLinkClick(View view, String text) {
                // A null link text is ignored; otherwise App.pendingWords is emptied when it
                // exists, and a new ClassifierActivity is started with the tapped classifier as
                // its "cl" extra.
                if (text==null){
                    return;
                }

                // CLEAR_TOP closes any activities above an existing ClassifierActivity in the
                // task, so following links does not keep stacking screens above it.
                Intent intent=new Intent(ClassifierActivity.this, ClassifierActivity.class);
                intent.putExtra("cl",text);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (App.pendingWords !=null) {
                    App.pendingWords.clear();
                }
                startActivity(intent);
            }
        });


        // The pinyin header becomes clickable only when character data exists, and it then sends
        // the character's hanzi rather than the entry's headword.
        if (charInfo!=null){
            pinyinView.setOnClickListener((v)->speakExample(charInfo, v));
        }
        titleView.setOnClickListener((v)->openTitle(entry, v));
        subtitleView.setOnClickListener((v)->openSubtitle(entry, v));
        classifierView.setOnClickListener((v)->openClassifiers(v));
    }

    private void speakExample(CharacterInfo entry, View view) {
        translateTo(entry.hanzi,"zh-cn");
    }

    private void openTitle(WordEntry entry, View view) {
        // Title and subtitle open the simplified and traditional forms through openWordAndRecord,
        // while list rows go through App.openWord.
        App.openWordAndRecord(this, entry.headword);
    }

    private void openSubtitle(WordEntry entry, View view) {
        App.openWordAndRecord(this, entry.traditional);
    }

    /**
     * Binds WordEntry rows into hsk_listitem views. Text size is fixed per holder when it is
     * created, while texts, colours and classifier spans are set on each bind; selectedPosition
     * tracks the last tapped row so both the old and the new row are re-bound.
     */
    private static class ClassifierAdapter extends RecyclerView.Adapter<ClassifierAdapter.ItemHolder> {

        private final List<WordEntry> items;
        ClassifierListener listener;
        /**
         * Size level: 0 is small, 1 medium and any other value large; read only in the ItemHolder
         * constructor.
         */
        int textSizeLevel=1;
        /**
         * 1 gives light text for a dark background; any other value gives dark text.
         */
        public int colorMode=0;

        Context context;
        FrameLayout.LayoutParams wordMarginParams;
        FrameLayout.LayoutParams wordParams;
        int highlightColor;

        public ClassifierAdapter(Context context_, List<WordEntry> files_) {
            items = files_;
            context=context_;

            wordParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wordMarginParams= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wordMarginParams.setMargins(0,-14,0, 0);
            wordParams.gravity = Gravity.CENTER;
            wordMarginParams.gravity = Gravity.CENTER;
            // Link colour is resolved once here and used by every classifier span's
            // updateDrawState.
            highlightColor= ContextCompat.getColor(context_, R.color.positive);
        }

        public void setStyle( int textSizeLevel, int colorMode){
            this.colorMode =colorMode;
            this.textSizeLevel =textSizeLevel;
        }

        public class ItemHolder extends RecyclerView.ViewHolder {

            TextView subtitleView;
            TextView meaning1View;
            TextView meaning2View;
            TextView titleView;
            TextView pinyinView;
            TextView classifierView;

            public ItemHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                subtitleView = view.findViewById(R.id.title2);
                pinyinView = view.findViewById(R.id.pinyin);
                meaning1View=view.findViewById(R.id.mean1);
                meaning2View=view.findViewById(R.id.mean2);
                classifierView=view.findViewById(R.id.cl);
                classifierView.setClickable(true);
                classifierView.setMovementMethod(LinkMovementMethod.getInstance());


                view.setOnClickListener(this::handleClick);
                view.setOnLongClickListener(this::handleLongClick);

                // Example: level 1 gives 19sp headword, traditional form and classifiers with 15sp
                // pinyin and meanings; level 0 uses 16 and 13, any other level 22 and 17. A later
                // setStyle does not resize holders already created.
                switch (textSizeLevel){
                    case 0:
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                        classifierView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                        pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                        meaning1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                        meaning2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                        break;
                    case 1:
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
                        classifierView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
                        pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                        meaning1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                        meaning2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                        break;
                    default:
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
                        classifierView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
                        pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                        meaning1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                        meaning2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
                        break;
                }
                pinyinView.setOnClickListener((v)->handlePinyinClick(v));
            }

            private void handleClick(View v) {
                // The row selected before and the row just tapped are both notified so each is
                // re-bound; selectedPosition starts at -1 before any tap.
                int currentItem=getAdapterPosition();
                ClassifierAdapter.this.notifyItemChanged(selectedPosition);
                selectedPosition=currentItem;
                ClassifierAdapter.this.notifyItemChanged(selectedPosition);
                listener.onItemClick(v, currentItem);
            }

            private boolean handleLongClick(View v) {
                int currentItem=getAdapterPosition();
                ClassifierAdapter.this.notifyItemChanged(selectedPosition);
                selectedPosition=currentItem;
                ClassifierAdapter.this.notifyItemChanged(selectedPosition);
                listener.onItemLongClick(v, currentItem);
                return true;
            }

            private void handlePinyinClick(View v) {
                // The position comes from the tag set in onBindViewHolder rather than
                // getAdapterPosition, so it is the position at the holder's last bind.
                listener.onPinyinClick(v, (Integer) v.getTag());
            }
        }

        int selectedPosition=-1;

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            WordEntry entry = items.get(position);

            holder.titleView.setText(entry.headword);
            // The tag carries the bound position for handlePinyinClick.
            holder.pinyinView.setTag(position);

            holder.meaning1View.setText(entry.meaning);
            // A traditional form that is present and differs from the headword is shown in 〔〕
            // brackets; otherwise the pinyin gets a leading ideographic space instead.
            if (entry.traditional!=null && !entry.traditional.equals(entry.headword)) {
                String traditionalText= "〔"+entry.traditional+"〕";
                holder.subtitleView.setText(traditionalText);
                holder.pinyinView.setText(entry.pinyin);
            }else{
                String pinyinText= "　"+entry.pinyin;
                holder.pinyinView.setText(pinyinText);
            }

            // Only these four text views are recoloured; pinyin and classifier views keep their
            // layout colours, and links draw in highlightColor.
            if (colorMode ==1){
                holder.titleView.setTextColor(Color.WHITE);
                holder.subtitleView.setTextColor(Color.WHITE);
                holder.meaning1View.setTextColor(Color.LTGRAY);
                holder.meaning2View.setTextColor(Color.LTGRAY);
            }else {
                holder.titleView.setTextColor(Color.BLACK);
                holder.subtitleView.setTextColor(Color.BLACK);
                holder.meaning1View.setTextColor(Color.GRAY);
                holder.meaning2View.setTextColor(Color.GRAY);
            }

            if (entry.headword.equals(entry.traditional)) {
                holder.subtitleView.setVisibility(View.GONE);
            }else{
                holder.subtitleView.setVisibility(View.VISIBLE);
            }

            // Each classifier becomes a clickable span separated by an ideographic space
            List<String> classifiers=DictionaryFacade.getSuggestions(entry.headword);
            List<ClickableTextSpan> spans=new ArrayList<>();

            StringBuilder builder=new StringBuilder();
            int start=0;
            int end;
            for (String clx:classifiers){
                // Each suggestion is split on '|': when there is a second part it is shown,
                // otherwise the whole string is; for example "a|b" shows b.
                String[] clxParts=clx.split("\\|");
                String classifierHan;
                if (clxParts.length>1){
                    classifierHan=clxParts[1];
                }else{
                    classifierHan=clxParts[0];
                }
                builder.append(classifierHan);
                builder.append("　");

                ClickableTextSpan span=new ClickableTextSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(highlightColor);
                    }

                    @Override
                    public void onClick(View widget) {
                        // word is the span's own field, assigned below before the span is
                        // attached.
                        listener.onClassifierLinkClick(widget, word);
                    }
                };

                int len=classifierHan.length()+1;
                span.start=start;
                start+= len;
                end=start;
                span.end=end;
                span.word=classifierHan;
                spans.add(span);
            }

            // Spans are attached only after the whole text is built, since their offsets index
            // into the final string; SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from growing when text
            // is inserted at its edges.
            SpannableString spannableString=new SpannableString(builder.toString());
            for (ClickableTextSpan span:spans){
                spannableString.setSpan(span, span.start, span.end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.classifierView.setText(spannableString);
       }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the item's XML layout params apply, and attachToRoot is
            // false because RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hsk_listitem, parent, false);
            return new ItemHolder(view);
        }

        /**
         * Holders call listener without a null check, so this must be set before rows can be
         * tapped.
         */
        public void setListener(ClassifierListener listener_){
            listener=listener_;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Callbacks from ClassifierAdapter rows: whole-row click and long click, pinyin click by
     * position, and a classifier link carrying the span's text.
     */
    public interface ClassifierListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
        void onPinyinClick(View v, int position);
        void onClassifierLinkClick(View view, String text);
    }

}

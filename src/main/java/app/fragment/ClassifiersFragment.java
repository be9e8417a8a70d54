/*
 * Shows either a scrolling list of classifier words or a web page about classifiers, depending on
 * the mode passed to newInstance. In list mode, onCreate loads every word from DictionaryFacade
 * and onCreateView builds a ClassifiersAdapter over that same list, then installs a
 * ClassifierClickListener. That listener opens ClassifierActivity for a row or a suggestion, or
 * sends a word to the host's translate helper. Each row shows a headword, traditional form,
 * pinyin, meaning and a line of tappable suggestion labels. Taps travel from the view holder or a
 * span, through the adapter's listener, back to the fragment. Modes 1 to 3 load fixed pages in a
 * WebView, and only when the host is ClassifiersActivity.
 */
package app.fragment;

import app.data.DictionaryFacade;
import app.dictionary.text.DividerDecoration;
import app.dictionary.text.ProgressWebViewClient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.CharacterInfo;
import app.model.ClickableTextSpan;
import app.model.WordEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.BaseActivity;
import info.thana.dictionarychinese.activity.ClassifierActivity;
import info.thana.dictionarychinese.activity.ClassifiersActivity;
import info.thana.dictionarychinese.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ClassifiersFragment extends Fragment {
    RecyclerView recyclerView;
    TextView classifierLink;
    ClassifiersAdapter adapter;
    View rootView;
    /**
     * Word at the last tapped row; it is set just before ClassifierActivity is started for it.
     */
    String selectedClassifier;
    /**
     * Every word from DictionaryFacade.getAllWords, loaded once in onCreate; the adapter and the
     * click callbacks both index this same list by row position.
     */
    List<String> classifiers;
    /**
     * Host activity, cast once in onCreate; it supplies the night and text-size settings and the
     * keyboard and translate helpers used below.
     */
    BaseActivity activity;
    WebView webView;
    /**
     * 0 shows the word list; any other value makes the fragment a web page when hosted by
     * ClassifiersActivity.
     */
    int mode = 0;
    ProgressBar progressBar;

    /**
     * Reopens ClassifiersActivity with an empty "cl" extra; FLAG_ACTIVITY_CLEAR_TOP brings back an
     * instance already in the task and finishes the activities above it, rather than stacking a
     * new copy.
     */
    private void openClassifierList(View view) {
        Intent intent = new Intent(activity, ClassifiersActivity.class);
        intent.putExtra("cl", "");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * The "w" key must match the one read in onCreate. 0 selects the list, and 1 to 3 select a page.
     */
    public static ClassifiersFragment newInstance(int which) {
        ClassifiersFragment fragment = new ClassifiersFragment();
        Bundle args = new Bundle();
        args.putInt("w", which);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must extend BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
        classifiers = DictionaryFacade.getAllWords();

        // Without arguments, mode keeps its default of 0, the list.
        if (getArguments() != null) {
            mode = getArguments().getInt("w");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_classifiers, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        webView = (WebView) rootView.findViewById(R.id.webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Light divider by default; the night-mode check below switches it to divider2.
        int dividerResId = R.drawable.divider;

        // Only under ClassifiersActivity does this branch hide the header and choose between list
        // and web page; under any other host the views keep their layout visibility and only the
        // mode 0 list setup below runs.
        if (activity instanceof ClassifiersActivity) {
            rootView.findViewById(R.id.header).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider).setVisibility(View.GONE);

            if (mode == 0) {
                webView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            else {
                recyclerView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // The pages below get DOM storage and JavaScript, and the WebView draws on a
                // hardware layer; ProgressWebViewClient is given the progress bar so it can show
                // page loading.
                final WebSettings webSettings = webView.getSettings();
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                webView.setWebViewClient(new ProgressWebViewClient(progressBar));

                switch (mode) {
                    case 1:
                        // wikipedia
                        webView.loadUrl("https://en.wikipedia.org/wiki/List_of_Chinese_classifiers");
                        break;
                    case 2:
                        // wikipedia
                        webView.loadUrl("https://en.wikipedia.org/wiki/Chinese_classifier");
                        break;
                    case 3:
                        // youtube
                        webView.loadUrl("https://m.youtube.com/watch?v=X60OHZrNvv4");
                        break;
                    // Any nonzero mode other than 1 to 3 loads an empty URL.
                    default:
                        webView.loadUrl("");
                        break;
                }
            }
        }

        // In every mode the "cl" link reopens the classifier list through openClassifierList.
        classifierLink = (TextView) rootView.findViewById(R.id.cl);
        classifierLink.setOnClickListener(this::openClassifierList);

        // Night mode 1 pairs a black list background with the divider2 drawable; any other value
        // keeps white and the default divider.
        if (activity.nightMode == 1) {
            dividerResId = R.drawable.divider2;
            recyclerView.setBackgroundColor(Color.BLACK);
        }
        else {
            recyclerView.setBackgroundColor(Color.WHITE);
        }

        // The list is built only in mode 0; in web modes adapter stays null and no click listener
        // is installed.
        if (mode == 0) {
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.invalidate();
            progressBar.setVisibility(View.GONE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter holds the same list object as the fragment, so a position passed back to
            // the listener indexes classifiers directly.
            adapter = new ClassifiersAdapter(activity, classifiers);
            // nightMode becomes the adapter's theme. This call must
            // come before setAdapter, because text sizes are applied when each view holder is
            // constructed.
            adapter.setDisplayOptions(activity.textSizeMode, activity.nightMode);
            recyclerView.setAdapter(adapter);

            // dividerResId was settled by the night-mode check above, so the divider matches the
            // background.
            Drawable dd = ContextCompat.getDrawable(activity, dividerResId);
            DividerDecoration dr = new DividerDecoration(dd);
            recyclerView.addItemDecoration(dr);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The recycler view scrolled
                    int scrollY = dy;
                    // dy is the scroll since the last callback, positive toward the end of the
                    // list; only a step of more than 10 pixels that way, under MainActivity, hides
                    // the keyboard.
                    if (scrollY > 10) {
                        if (activity instanceof MainActivity) {
                            activity.hideKeyboard();
                        }
                    }
                }
            });

            adapter.setOnClassifierClickListener(new ClassifierClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Reads the word at the adapter position reported by the view holder.
                    selectedClassifier = classifiers.get(position);

                    if (selectedClassifier != null) {
                        Intent intent = new Intent(activity, ClassifierActivity.class);
                        intent.putExtra("cl", selectedClassifier);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // App.pendingWords is shared across the app; it is emptied before each
                        // classifier page opens and skipped when it was never created.
                        if (App.pendingWords != null) {
                            App.pendingWords.clear();
                        }
                        startActivity(intent);
                    }
                }

                // Left empty: the view holder has already moved the selection and returns true, so
                // a long press is consumed and nothing else happens.
                @Override
                public void onItemLongClick(View view, int position) {

                }

                @Override
                public void onLinkClick(View view, int position) {
                    // A pinyin tap sends the row's word to the host's translate helper with
                    // "zh-cn".
                    String word = classifiers.get(position);
                    activity.translateTo(word, "zh-cn");
                }

                @Override
                public void onTextClick(View view, String originalWord) {
                    // originalWord is the label stored on the tapped suggestion span; a null label
                    // is ignored.
                    if (originalWord == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, ClassifierActivity.class);
                    intent.putExtra("cl", originalWord);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    if (App.pendingWords != null) {
                        App.pendingWords.clear();
                    }
                    startActivity(intent);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Carries row events from the adapter to the fragment: onItemClick and onItemLongClick come
     * from the whole row, onLinkClick from the pinyin view, and onTextClick from a suggestion span
     * with that span's label.
     */
    public interface ClassifierClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
        void onLinkClick(View v, int position);
        void onTextClick(View view, String classifier);
    }

    /**
     * Looks up each word's entry, character meaning and suggestions from DictionaryFacade on every
     * bind; text sizes are fixed per holder when it is built, while colors and visibility are set
     * on every bind.
     */
    public static class ClassifiersAdapter extends RecyclerView.Adapter<ClassifiersAdapter.ClassifierViewHolder> {
        private final List<String> items;
        Context context;
        /**
         * Read only in the view holder constructor: 1 gives medium sizes, 0 smaller ones and any
         * other value larger ones.
         */
        int textSizeMode = 1;
        /**
         * 1 selects light gray meaning text for a dark background; any other value uses gray.
         */
        public int theme = 0;
        ClassifierClickListener listener;
        /**
         * Row last tapped or long-pressed, -1 until then; both the old and the new row are rebound
         * when it moves.
         */
        int selectedPosition = -1;
        /**
         * Color for the suggestion spans, resolved once from R.color.positive.
         */
        int positiveColor;

        FrameLayout.LayoutParams textParams;
        FrameLayout.LayoutParams marginParams;

        public ClassifiersAdapter(Context context, List<String> items) {
            this.items = items;
            this.context = context;

            textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            marginParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            marginParams.setMargins(0, -14, 0, 0);
            textParams.gravity = Gravity.CENTER;
            marginParams.gravity = Gravity.CENTER;
            positiveColor = ContextCompat.getColor(context, R.color.positive);
        }

        /**
         * theme takes effect at the next bind; textSizeMode reaches only holders created after
         * this call.
         */
        public void setDisplayOptions(int textSizeMode, int theme) {
            this.theme = theme;
            this.textSizeMode = textSizeMode;
        }

        @Override
        public void onBindViewHolder(ClassifierViewHolder holder, final int position) {
            String title = items.get(position);
            // The entry is read without a null check, so every word in items needs one; the
            // character record may be missing.
            WordEntry cse = DictionaryFacade.findEntry(title);
            CharacterInfo ae = DictionaryFacade.findCharacter(title);

            // Defaults to empty so that a row without character data clears any meaning left in a
            // recycled view.
            String mean = "";

            holder.title.setText(cse.headword);
            holder.title2.setText(cse.traditional);
            holder.pinyin.setText(cse.pinyin);
            // The row position is stored on the pinyin view at each bind, so onLinkClick gets the
            // current row even after the holder is recycled.
            holder.pinyin.setTag(position);

            if (ae != null) {
                mean = ae.getMeaning();
                holder.mean1.setText(mean);
            }
            else {
                holder.mean1.setText(mean);
            }

            if (theme == 1) {
                holder.mean1.setTextColor(Color.LTGRAY);
                holder.mean2.setTextColor(Color.LTGRAY);
            }
            else {
                holder.mean1.setTextColor(Color.GRAY);
                holder.mean2.setTextColor(Color.GRAY);
            }

            // Traditional text shows only when it differs from the headword; visibility is set
            // both ways because views are reused.
            if (cse.headword.equals(cse.traditional)) {
                holder.title2.setVisibility(View.GONE);
            }
            else {
                holder.title2.setVisibility(View.VISIBLE);
            }
            // A suggestion may hold pipe-separated fields: the label is the second field when
            // there is one, else the whole string, so "x|y|z" shows "y". The pipe is escaped
            // because split takes a regex.
            List<String> classifiers = DictionaryFacade.getSuggestions(cse.headword);

            String text = "";
            int index = 0;

            List<ClickableTextSpan> spans = new ArrayList<>();

            for (String str : classifiers) {
                String[] bits = str.split("\\|");
                String label;

                if (bits.length > 1) {
                    label = bits[1];
                } else {
                    label = bits[0];
                }

                // Every label is followed by a full-width ideographic space (U+3000) that
                // separates it from the next label.
                text += label + "\u3000";
                ClickableTextSpan cs = new ClickableTextSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Drops the link underline and paints the label in positiveColor instead
                        // of the default link color.
                        ds.setUnderlineText(false);
                        ds.setColor(positiveColor);
                    }
                    @Override
                    public void onClick(View view) {
                        // word holds the label assigned below, so a tap reports the shown label,
                        // not the raw suggestion string.
                        listener.onTextClick(view, word);
                    }
                };
                // The span covers the label and its trailing space, hence the +1; for labels 个 and
                // 只 the text is four characters long, with spans from 0 to 2 and from 2 to 4.
                int end = index + label.length() + 1;
                cs.start = index;
                cs.end = end;
                cs.word = label;
                spans.add(cs);
                index = end;
            }

            // Spans are attached once the whole string exists, because SpannableString text cannot
            // change; with no suggestions the text is empty.
            SpannableString span = new SpannableString(text);
            for (ClickableTextSpan cs: spans) {
                span.setSpan(cs, cs.start, cs.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.classifierText.setText(span);
        }

        @Override
        public ClassifierViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.classifiers_listitem, viewGroup, false);
            return new ClassifierViewHolder(v);
        }

        public void setOnClassifierClickListener(ClassifierClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ClassifierViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView title2;
            TextView mean1;
            TextView mean2;
            TextView pinyin;
            TextView classifierText;

            public ClassifierViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                title2 = (TextView) itemView.findViewById(R.id.title2);
                pinyin = (TextView) itemView.findViewById(R.id.pinyin);
                mean1 = (TextView) itemView.findViewById(R.id.mean1);
                mean2 = (TextView) itemView.findViewById(R.id.mean2);
                classifierText = (TextView) itemView.findViewById(R.id.cl);

                // LinkMovementMethod routes touches on this text to its ClickableSpans; without it
                // the suggestion labels would not respond.
                classifierText.setClickable(true);
                classifierText.setMovementMethod(LinkMovementMethod.getInstance());

                this.itemView.setOnClickListener(v -> this.onItemClick(v));
                this.itemView.setOnLongClickListener(v -> this.onItemLongClick(v));

                switch (textSizeMode) {
                case 1: {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0f);
                    title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0f);
                    pinyin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                    classifierText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0f);
                    mean1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                    mean2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                    break;
                }
                case 0: {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    pinyin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                    classifierText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    mean1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                    mean2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                    break;
                }
                default: {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                    title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                    pinyin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
                    classifierText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                    mean1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
                    mean2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
                    break;
                }
                }
                // Pinyin taps go to onLinkClick, which uses the position tag set in
                // onBindViewHolder rather than the adapter position.
                pinyin.setOnClickListener(view -> this.onLinkClick(view));
            }

            /**
             * Rebinds the previously selected row and the tapped row, then tells the listener; a
             * listener must have been set by then.
             */
            private void onItemClick(View view) {
                int position = getAdapterPosition();
                ClassifiersAdapter.this.notifyItemChanged(ClassifiersAdapter.this.selectedPosition);
                ClassifiersAdapter.this.selectedPosition = position;
                ClassifiersAdapter.this.notifyItemChanged(position);
                ClassifiersAdapter.this.listener.onItemClick(view, position);
            }

            /**
             * Same selection update as a tap; returning true marks the long press as handled so no
             * click follows.
             */
            private boolean onItemLongClick(View view) {
                int position = getAdapterPosition();
                ClassifiersAdapter.this.notifyItemChanged(ClassifiersAdapter.this.selectedPosition);
                ClassifiersAdapter.this.selectedPosition = position;
                ClassifiersAdapter.this.notifyItemChanged(position);
                ClassifiersAdapter.this.listener.onItemLongClick(view, position);
                return true;
            }

            private void onLinkClick(View view) {
                int position = (Integer) view.getTag();
                ClassifiersAdapter.this.listener.onLinkClick(view, position);
            }
        }
    }
}

/*
 * Builds a detail page for one affix entry chosen by the intent's id extra. onCreate takes colours
 * from nightMode and a text size from the stored preference, then fetches the entry and its
 * example words from DictionaryFacade. It adds TextViews to the container in a fixed order: the
 * affix text, then a bold header and value for each non-empty field among type, meaning, origin,
 * synonym, antonym and explanation, and last the examples. Each example is tagged with its word,
 * and onClick opens that word in a new task. When no entry is found, the container is hidden.
 */
package info.thana.dictionarychinese.activity;

import app.dictionary.text.SelectionActionCallback;
import app.data.DictionaryFacade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import app.model.AffixEntry;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.List;

public class AffixActivity extends app.lookup.LookupBaseActivity implements android.view.View.OnClickListener {
  LinearLayout container;
  ImageView affixesButton;
  ViewGroup coordinator;
  AffixEntry affix;
  List<String> examples;
  int affixId;
  /**
   * textColorKind and headerColor hold colour resource ids; textColor and headerColorDim hold the
   * resolved colours applied to views.
   */
  int textColorKind;
  int headerColor;
  int textColor;
  int headerColorDim;
  /**
   * Read from the t extra: 0 hides the affixes button, and any other value makes it open
   * AffixesActivity.
   */
  int audioFlag;
  int textSize;
  protected float density;
  Resources resources;
  private void onBackClicked(android.view.View view){
    onBackPressed();
  }
  private void openAffixes(android.view.View view) {
    startActivity(new Intent(this,AffixesActivity.class));
  }
  @Override
  public void onClick(android.view.View view){
    // Only the example views get a tag in this class, so taps on views without a word do nothing.
    final String word = (String) view.getTag();
    if ( word != null )
      App.openWordNewTask(this,word);
  }
  @SuppressLint("SetTextI18n")
  @Override
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_affix);
    container = findViewById(R.id.linearLayout);
    coordinator = findViewById(R.id.coordinator);
    affixesButton = findViewById(R.id.affixes);
    ImageView backButton = findViewById(R.id.back_button);
    backButton.setOnClickListener(this::onBackClicked);
    coordinator.setBackground(App.getThemeDrawable(nightMode));
    // nightMode 1 selects white text and the second header colour; every other value uses the day
    // colours.
    if ( nightMode == 1 ) {
      textColorKind = R.color.white;
      headerColor = R.color.header2;
    } else {
      textColorKind = R.color.black;
      headerColor = R.color.header;
    }
    textColor = ContextCompat.getColor(this,textColorKind);
    headerColorDim = ContextCompat.getColor(this,headerColor);
    resources = getResources();
    this.density = resources.getDisplayMetrics().density;
    // loading Preference
    int size = prefs.getInt(DictionaryFacade.textSizeKey, 1);
    // Sizes 0, 1 and 2 map to 18, 21 and 27; the default of 1 gives 21, and any other stored value
    // leaves textSize at its field default of 0.
    if ( size == 0 )
      this.textSize = 18;
    if ( size == 1 )
      this.textSize = 21;
    if ( size == 2 )
      this.textSize = 27;
    // Margins are pixels scaled from dp, e.g. density 2.0 gives 16 and 8, and density 1.5 gives 12
    // and 6; the casts drop fractions.
    int marginLarge = (int) (8 * density);
    int marginSmall = (int) (4 * density);
    LinearLayout.LayoutParams llp;
    LinearLayout.LayoutParams llp2;
    LinearLayout.LayoutParams llp3;
    Intent intent = getIntent();
    // 0 is used when the id extra is absent.
    this.affixId = intent.getIntExtra("id", 0);
    this.audioFlag = intent.getIntExtra("t",0);
    if ( this.audioFlag == 0 ){
      affixesButton.setVisibility(View.GONE);
    } else {
      affixesButton.setOnClickListener(this::openAffixes);
    }
    // The entry and its examples are both looked up by the same id.
    this.affix = DictionaryFacade.getRadical(affixId);
    this.examples = DictionaryFacade.getWordsAt(affixId);
    // Cleared first so the page holds only the views built below.
    container.removeAllViews();
    if ( this.affix != null ) {
      String val;
      TextView tv;
      // Each field is shown only when it is neither null nor empty; the affix text itself has no
      // header and is drawn at 1.1 times textSize, e.g. 23.1 at size 21.
      val = affix.getAffixText();
      if (val != null) {
        if (val.length() > 0) {
          llp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp3.setMargins(marginLarge, marginLarge, marginLarge, marginLarge);
          llp3.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextIsSelectable(true);
          tv.setCustomSelectionActionModeCallback(new SelectionActionCallback(this, tv));
          tv.setTextSize( this.textSize * 1.1f );
          tv.setTextColor(textColor);
          tv.setText(val);
          tv.setLayoutParams(llp3);
          container.addView(tv);
        }
      }
      // Headers are 0.6 and values 0.8 of textSize, e.g. 12.6 and 16.8 at size 21; the type value
      // is not selectable, unlike meaning, synonym, antonym and explanation.
      val = affix.type;
      if (val != null) {
        if (val.length() > 0) {
          llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp.setMargins(marginLarge, marginSmall, marginLarge, 0);
          llp.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextSize( this.textSize * 0.6f);
          tv.setTextColor(headerColorDim);
          tv.setTypeface(Typeface.DEFAULT_BOLD);
          tv.setText("TYPE");
          tv.setLayoutParams(llp);
          container.addView(tv);
          llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp2.setMargins(marginLarge, 0, marginLarge, marginLarge);
          llp2.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextSize( this.textSize * 0.8f);
          tv.setTextColor(textColor);
          tv.setText(affix.type);
          tv.setLayoutParams(llp2);
          container.addView(tv);
        }
      }
      val = affix.meaning;
      if (val != null) {
        if (val.length() > 0) {
          llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp.setMargins(marginLarge, marginSmall, marginLarge, 0);
          llp.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextSize( this.textSize * 0.6f);
          tv.setTextColor(headerColorDim);
          tv.setTypeface(Typeface.DEFAULT_BOLD);
          tv.setText("MEANING");
          tv.setLayoutParams(llp);
          container.addView(tv);
          llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp2.setMargins(marginLarge, 0, marginLarge, marginLarge);
          llp2.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextIsSelectable(true);
          tv.setCustomSelectionActionModeCallback(new SelectionActionCallback(this, tv));
          tv.setTextSize( this.textSize * 0.8f);
          tv.setTextColor(textColor);
          tv.setText(affix.meaning);
          tv.setLayoutParams(llp2);
          container.addView(tv);
        }
      }
      // The origin value, like the type, gets no custom selection menu.
      val = affix.origin;
      if (val != null) {
        if (val.length() > 0) {
          llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp.setMargins(marginLarge, marginSmall, marginLarge, 0);
          llp.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextSize( this.textSize * 0.6f);
          tv.setTextColor(headerColorDim);
          tv.setTypeface(Typeface.DEFAULT_BOLD);
          tv.setText("ORIGIN");
          tv.setLayoutParams(llp);
          container.addView(tv);
          llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp2.setMargins(marginLarge, 0, marginLarge, marginLarge);
          llp2.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextSize( this.textSize * 0.8f);
          tv.setTextColor(textColor);
          tv.setText(affix.origin);
          tv.setLayoutParams(llp2);
          container.addView(tv);
        }
      }
      val = affix.synonym;
      if (val != null) {
        if (val.length() > 0) {
          llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp.setMargins(marginLarge, marginSmall, marginLarge, 0);
          llp.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextSize( this.textSize * 0.6f);
          tv.setTextColor(headerColorDim);
          tv.setTypeface(Typeface.DEFAULT_BOLD);
          tv.setText("SYNONYM");
          tv.setLayoutParams(llp);
          container.addView(tv);
          llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp2.setMargins(marginLarge, 0, marginLarge, marginLarge);
          llp2.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextIsSelectable(true);
          tv.setCustomSelectionActionModeCallback(new SelectionActionCallback(this, tv));
          tv.setTextSize( this.textSize * 0.8f);
          tv.setTextColor(textColor);
          tv.setText(affix.synonym);
          tv.setLayoutParams(llp2);
          container.addView(tv);
        }
      }
      val = affix.antonym;
      if (val != null) {
        if (val.length() > 0) {
          llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp.setMargins(marginLarge, marginSmall, marginLarge, 0);
          llp.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextSize( this.textSize * 0.6f);
          tv.setTextColor(headerColorDim);
          tv.setTypeface(Typeface.DEFAULT_BOLD);
          tv.setText("ANTONYM");
          tv.setLayoutParams(llp);
          container.addView(tv);
          llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp2.setMargins(marginLarge, 0, marginLarge, marginLarge);
          llp2.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextIsSelectable(true);
          tv.setCustomSelectionActionModeCallback(new SelectionActionCallback(this, tv));
          tv.setTextSize( this.textSize * 0.8f);
          tv.setTextColor(textColor);
          tv.setText(affix.antonym);
          tv.setLayoutParams(llp2);
          container.addView(tv);
        }
      }
      // The emptiness test reads the explanation field, but the text shown comes from
      // getExplanationText; its value is indented by an extra small margin.
      val = affix.explanation;
      if (val != null) {
        if (val.length() > 0) {
          llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp.setMargins(marginLarge, marginSmall, marginLarge, 0);
          llp.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextSize( this.textSize * 0.6f);
          tv.setTextColor(headerColorDim);
          tv.setTypeface(Typeface.DEFAULT_BOLD);
          tv.setText("EXPLANATION");
          tv.setLayoutParams(llp);
          container.addView(tv);
          llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          llp2.setMargins(marginLarge + marginSmall, 0, marginLarge, marginLarge);
          llp2.gravity = Gravity.CENTER_HORIZONTAL;
          tv = new TextView(this);
          tv.setTextIsSelectable(true);
          tv.setCustomSelectionActionModeCallback(new SelectionActionCallback(this, tv));
          tv.setTextSize( this.textSize * 0.8f);
          tv.setTextColor(textColor);
          tv.setText(affix.getExplanationText());
          tv.setLayoutParams(llp2);
          container.addView(tv);
        }
      }
      // examples must not be null; an empty list adds neither the header nor any rows.
      if ( examples.size() > 0 ){
	      llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			      ViewGroup.LayoutParams.WRAP_CONTENT);
	      llp.setMargins(marginLarge, marginSmall, marginLarge, 0);
	      llp.gravity = Gravity.CENTER_HORIZONTAL;
	      tv = new TextView(this);
	      tv.setTextSize( this.textSize * 0.6f);
	      tv.setTextColor(headerColorDim);
	      tv.setTypeface(Typeface.DEFAULT_BOLD);
	      tv.setText("EXAMPLE");
	      tv.setLayoutParams(llp);
	      container.addView(tv);
	      // A single LayoutParams object is shared by every example view, so a change to it
	      // affects all of them.
	      llp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			      ViewGroup.LayoutParams.WRAP_CONTENT);
	      llp2.setMargins(marginLarge, 0, marginLarge, marginSmall);
	      llp2.gravity = Gravity.CENTER_HORIZONTAL;
	      // Examples use the full textSize and keep their word in the tag that onClick reads.
	      for ( String word : examples ) {
			      tv = new TextView(this);
			      tv.setOnClickListener(this);
			      tv.setLayoutParams(llp2);
	          tv.setTextSize( this.textSize );
			      tv.setTextColor(textColor);
			      tv.setText(word);
			      tv.setOnClickListener(this);
			      tv.setTag(word);
			      container.addView(tv);
	      }
      }
      container.setVisibility(View.VISIBLE);
    } else {
      container.setVisibility(View.GONE);
    }
    // Runs whether or not an entry was found.
    bindViews();
  }
}

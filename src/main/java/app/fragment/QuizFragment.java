/*
 * Runs a four-choice quiz for the current level and shows how each answer moves the player between
 * levels. refreshQuestion draws a question from AltPageFlipper and resets the choices. onClick
 * grades the first tap and reports it to AltPageFlipper.onTap. It then colours the choices, picks
 * an arrow icon from advanceTaps or retreatTaps, and schedules loadAd, which brings the next
 * question and may request an interstitial ad. A level grid lets the player jump to another level
 * after a confirm dialog. activity, rootView, level, question, levelGrid, levelAdapter and
 * interstitialAd are inherited fields.
 */
package app.fragment;

import app.data.DictionaryFacade;
import app.dialog.ConfirmDialog;
import app.dialog.PopupDialog;
import app.adapter.LevelAdapter;
import app.dictionary.text.AltPageFlipper;
import app.dictionary.text.PrefsStore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.Locale;

public class QuizFragment extends BaseQuizFragment implements View.OnClickListener {

	TextView questionText, hintText, levelText, choiceA, choiceB, choiceC, choiceD;
	ImageView feedbackImage, resultIcon, heartButton;

	Drawable heartFilledIcon, heartEmptyIcon, upIcon1, upIcon2, upIcon3, upIcon4, upIcon5,
			downIcon1, downIcon2, downIcon3, correctIcon, wrongIcon;

	/**
	 * Base text size: the question is drawn at 1.2 times it, and the hint and choices at 1.0.
	 */
	float textSize;
	/**
	 * position holds the "p" argument read in onCreate.
	 */
	int textColor, hintColor, correctColor, wrongColor,position=0;
	/**
	 * Set by the first choice tap and cleared by refreshQuestion; while it is set, further taps
	 * are ignored.
	 */
	boolean answered;

	public static QuizFragment newInstance(int position) {

		QuizFragment fragment = new QuizFragment();
		Bundle args = new Bundle();
		args.putInt("p", position);
		fragment.setArguments(args);
		return fragment;

	}

	/**
	 * A draw from App.randomInt(0, 100) must fall below this value for an ad to be requested. Each
	 * request lowers it, so requests grow rarer.
	 */
	int adChance = 23;
	private void loadAd() {

		// Moves to the next question whether or not an ad follows. onClick delays this call, so
		// that delay is how long the answer feedback stays before the next question.
		refreshQuestion();
		if (activity.adsEnabled) {
			if (App.randomInt(0, 100) < adChance) {
				AdRequest adRequest1 = new AdRequest.Builder().build();
				InterstitialAd.load(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest1,
						new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
								// Shown as soon as it loads, over the already refreshed question.
								QuizFragment.this.interstitialAd = interstitialAd;
								QuizFragment.this.interstitialAd.show(activity);
							}

							@Override
							public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
								QuizFragment.this.interstitialAd = null;
							}
						});
				// Lowered after each request, not each shown ad: above 11 it drops by 6, from 6 to
				// 11 by 1, and at 5 or below it stays. For example, 23 becomes 17, then 11, then
				// 10, and so on down to 5.
				if(adChance>5) {
					if(adChance>11)
						adChance-=5;
					adChance--;
				}
			}
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// position stays 0 when no arguments were set.
		if (getArguments() != null) {
			position = getArguments().getInt("p");
		}
		// activity must already be set here. Colours and drawables are loaded once and reused for
		// every question.
		textColor = activity.getColor(R.color.black);
		hintColor = activity.getColor(R.color.sound);
		correctColor = activity.getColor(R.color.positive);
		wrongColor = activity.getColor(R.color.red);
		textSize = 18;

		upIcon1 = ContextCompat.getDrawable(activity, R.drawable.up1);
		upIcon2 = ContextCompat.getDrawable(activity, R.drawable.up2);
		upIcon3 = ContextCompat.getDrawable(activity, R.drawable.up3);
		upIcon4 = ContextCompat.getDrawable(activity, R.drawable.up4);
		upIcon5 = ContextCompat.getDrawable(activity, R.drawable.up5);
		downIcon1 = ContextCompat.getDrawable(activity, R.drawable.down1);
		downIcon2 = ContextCompat.getDrawable(activity, R.drawable.down2);
		downIcon3 = ContextCompat.getDrawable(activity, R.drawable.down3);
		correctIcon = ContextCompat.getDrawable(activity, R.drawable.correct);
		wrongIcon = ContextCompat.getDrawable(activity, R.drawable.wrong);

		heartFilledIcon = ContextCompat.getDrawable(activity, R.drawable.ic_heart1);
		heartEmptyIcon = ContextCompat.getDrawable(activity, R.drawable.ic_heart2);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_quiz, container, false);

		feedbackImage = (ImageView) rootView. findViewById(R.id.icon);
		resultIcon = (ImageView) rootView.findViewById(R.id.icon2);

		levelGrid = rootView.findViewById(R.id.gridView);
		levelGrid.setHasFixedSize(true);
		levelAdapter = new LevelAdapter(activity, 0, levelCount, activity.textSizeMode);
		levelGrid.setAdapter(levelAdapter);

		levelAdapter.listener = new LevelAdapter.LevelListener() {
			@Override
			public void onLockedClicked(int position) {
				// Adapter positions are 0-based and levels 1-based, so cell 0 is level 1. Tapping
				// the level stored as PrefsStore.getLv() does nothing.
				position++;
				if(position != PrefsStore.getLv()) {
					// Levels up to PrefsStore.getMlv() can be entered after confirmation. Higher
					// levels only show a locked notice that names the level before them.
					if (position <= PrefsStore.getMlv()) {
						String prompt = String.format(Locale.ENGLISH, "Do you want to go Level %d?", position);
						final int finalPosition = position;
						Dialog dialog = new ConfirmDialog(activity, null, prompt, "Go");
						// The choice is read when the dialog closes, through its confirmed flag,
						// so every dismissal passes through confirmLevel.
						dialog.setOnDismissListener(dialog1 -> confirmLevel(finalPosition, dialog1));
						dialog.show();

					} else {
						String prompt = String.format(Locale.ENGLISH, "You need to complete Level %d for unlocking this Level", position - 1);
						Dialog dialog = new PopupDialog(activity, "LEVEL IS LOCKED", prompt, "Ok");
						dialog.setOnDismissListener(dialog1 -> ignoreDismiss(dialog1));
						dialog.show();
					}
				}
			}

			@Override
			public void onLevelClicked(int position) {
				// Both cell kinds take the same path; the checks in onLockedClicked decide the
				// outcome.
				onLockedClicked(position);

			}

			private void confirmLevel(int position, DialogInterface dialog) {
				// Only a confirmed dialog changes the level. AltPageFlipper is reset to the new
				// level before the next question is drawn from it.
				if(((ConfirmDialog)dialog).confirmed) {
					level = position;
					AltPageFlipper.resetPosition(level);
					refreshQuestion();
					String str = "LEVEL " + level;
					levelText.setText(str);

				}
			}

			// The locked notice needs no action when it closes.
			private void ignoreDismiss(DialogInterface dialog1) {

			}
		};


		heartButton = rootView.findViewById(R.id.heart);
		heartButton.setOnClickListener(this::onHeartClick);

		questionText =  rootView.findViewById(R.id.question);
		hintText =  rootView.findViewById(R.id.hint);
		levelText =  rootView.findViewById(R.id.level);
		choiceA = rootView.findViewById(R.id.c1);
		choiceB =  rootView.findViewById(R.id.c2);
		choiceC = rootView.findViewById(R.id.c3);
		choiceD = rootView.findViewById(R.id.c4);

		questionText.setTextColor(textColor);
		hintText.setTextColor(hintColor);
		hintText.setClickable(true);
		hintText.setOnClickListener(this::onHintClick);
		levelText.setTextColor(textColor);
		choiceA.setTextColor(textColor);
		choiceB.setTextColor(textColor);
		choiceC.setTextColor(textColor);
		choiceD.setTextColor(textColor);

		choiceA.setOnClickListener(this);
		choiceB.setOnClickListener(this);
		choiceC.setOnClickListener(this);
		choiceD.setOnClickListener(this);

		questionText.setTextSize(textSize * 1.2F);
		hintText.setTextSize(textSize * 1.0F);
		choiceA.setTextSize(textSize);
		choiceB.setTextSize(textSize);
		choiceC.setTextSize(textSize);
		choiceD.setTextSize(textSize);

		// The starting level comes from AltPageFlipper, not from the fragment arguments.
		level = AltPageFlipper.currentIndex();

		String str = "LEVEL " + level;
		levelText.setText(str);

		// Must run after the views above are found, since it writes into them.
		refreshQuestion();

		activity.hideKeyboard();

		return rootView;
	}

	private void onHintClick(View view) {

		// Passes the pinyin and word, combined by DictionaryFacade, to the activity's translateTo
		// with zh-cn.
		String s = DictionaryFacade.getCombinedText(question.pinyin, question.word);
		activity.translateTo(s,"zh-cn");
	}

	private void onHeartClick(View view) {

		// Toggles the current word in the bookmark store, swaps the heart icon to match, and
		// reports the change in a snackbar.
		if (DictionaryFacade.isBookmarked(question.word)) {
			DictionaryFacade.removeBookmark(question.word);
			heartButton.setImageDrawable(heartEmptyIcon);
			App.showSnackbar(activity, activity.mainContent, "\"" + question.word + "\" IS REMOVED FROM REVIEW", Snackbar.LENGTH_SHORT, null, null);
		} else {
			DictionaryFacade.addBookmark(question.word);
			heartButton.setImageDrawable(heartFilledIcon);
			if(activity != null)
				App.showSnackbar(activity, activity.mainContent, "\"" + question.word + "\" IS ADDED INTO REVIEW", Snackbar.LENGTH_SHORT, null, null);
		}
	}

	@Override
	public void onClick(View v) {

		if (!(v instanceof TextView)) {
			return;
		}

		// Only the first tap on each question counts.
		if (answered) {
			return;
		}
		answered = true;

		feedbackImage.setVisibility(View.VISIBLE);

		// Milliseconds before loadAd brings the next question. It is 480 after a right answer and
		// 640 after a wrong one, so the highlighted correct choice stays longer.
		int cm = 480;
		TextView selected = (TextView) v;

		boolean correct;
		// question.answerIndex 0..3 maps to choiceA..choiceD. Any other value makes every choice wrong.
		if (v == choiceA)
			correct = (question.answerIndex == 0);
		else if (v == choiceB)
			correct = (question.answerIndex == 1);
		else if (v == choiceC)
			correct = (question.answerIndex == 2);
		else if (v == choiceD)
			correct = (question.answerIndex == 3);
		else
			correct = false;

		// onTap must run before advanceTaps and retreatTaps are read below. It returns true when the
		// level changed.
		boolean changed = AltPageFlipper.onTap(correct);

		resultIcon.setVisibility(View.VISIBLE);
		// The chosen text goes bold and turns the correct or wrong colour. On a wrong answer the
		// correct choice is also bolded and coloured, unless answerIndex is outside 0 to 3.
		selected.setTypeface(Typeface.DEFAULT_BOLD);
		if (correct) {
			selected.setTextColor(correctColor);
			resultIcon.setImageDrawable(correctIcon);
		} else {
			resultIcon.setImageDrawable(wrongIcon);
			cm = 640;
			selected.setTextColor(wrongColor);
			TextView correctView;
			switch (question.answerIndex) {
				case 0:
					correctView = choiceA;
					break;
				case 1:
					correctView = choiceB;
					break;
				case 2:
					correctView = choiceC;
					break;
				case 3:
					correctView = choiceD;
					break;
				default:
					correctView = null;
					break;
			}
			if (correctView != null) {
				correctView.setTextColor(correctColor);
				correctView.setTypeface(Typeface.DEFAULT_BOLD);
			}
		}

		// On a level change the grid is redrawn and the label updated. The arrow and snackbar
		// appear only when advanceTaps or retreatTaps reads 0 after onTap.
		if (changed) {

			levelAdapter.notifyDataSetChanged();

			int prevLevel = level;
			level = AltPageFlipper.currentIndex();
			String str = "LEVEL " + level;
			levelText.setText(str);
			// Hides the arrow after 900 ms, the same delay hideResult uses below.
			new Handler().postDelayed(() -> hideFeedback(), 900);

			if (correct) {

				if(AltPageFlipper.advanceTaps==0) {

					feedbackImage.setImageDrawable(upIcon5);
					App.showSnackbar(activity, activity.mainContent, "LEVEL UP 😎", Snackbar.LENGTH_SHORT, null, null);
				}

			} else {
				if(AltPageFlipper.retreatTaps==0) {
					feedbackImage.setImageDrawable(downIcon3);
					// Avoid snacking at level 1
					if(prevLevel >1)
						App.showSnackbar(activity, activity.mainContent, "LEVEL DOWN 💢", Snackbar.LENGTH_SHORT, null, null);
				}
			}
		}else {

			if(correct) {
				// advanceTaps 1 to 5 selects upIcon1 to upIcon5. Any other count leaves the
				// previous drawable in place.
				switch (AltPageFlipper.advanceTaps) {
					case 1:
						feedbackImage.setImageDrawable(upIcon1);
						break;
					case 2:
						feedbackImage.setImageDrawable(upIcon2);
						break;
					case 3:
						feedbackImage.setImageDrawable(upIcon3);
						break;
					case 4:
						feedbackImage.setImageDrawable(upIcon4);
						break;
					case 5:
						feedbackImage.setImageDrawable(upIcon5);
						break;
				}

			} else {

				// retreatTaps 1 to 3 selects downIcon1 to downIcon3; other counts change nothing.
				switch (AltPageFlipper.retreatTaps) {
					case 1:
						feedbackImage.setImageDrawable(downIcon1);
						break;
					case 2:
						feedbackImage.setImageDrawable(downIcon2);
						break;
					case 3:
						feedbackImage.setImageDrawable(downIcon3);
						break;
				}

				// To avoid icon at level 1 hide it!
				if (level == 1)
					feedbackImage.setVisibility(View.GONE);
			}
		}

		// The next question arrives after cm ms and the icons are hidden at 900 ms, so the new
		// question briefly shows with the arrow still visible.
		new Handler().postDelayed(() -> loadAd(), cm);
		new Handler().postDelayed(() -> hideResult(), 900);
	}

	@Override
	public void onResume() {

		super.onResume();

	}
    
    void hideFeedback()
    {
    	feedbackImage.setVisibility(View.GONE);
    }
    
    /**
     * Runs 900 ms after every answer. resultIcon was already hidden by refreshQuestion; this call
     * also clears the arrow.
     */
    void hideResult()
    {
    	feedbackImage.setVisibility(View.GONE);
    	resultIcon.setVisibility(View.INVISIBLE);
    } 

    /**
     * Draws a new question and undoes onClick's marking. All four choices go back to the default
     * colour and typeface, and answered is cleared so the next tap is graded.
     */
    private void refreshQuestion() {
		resultIcon.setVisibility(View.INVISIBLE);
		question = AltPageFlipper.pickRandomEntry(activity);
		answered = false;
		questionText.setText(question.word);
		hintText.setText(question.pinyin);
		choiceA.setText(question.optionA);
		choiceB.setText(question.optionB);
		choiceC.setText(question.optionC);
		choiceD.setText(question.optionD);
		choiceA.setTextColor(textColor);
		choiceB.setTextColor(textColor);
		choiceC.setTextColor(textColor);
		choiceD.setTextColor(textColor);
		choiceA.setTypeface(Typeface.DEFAULT);
		choiceB.setTypeface(Typeface.DEFAULT);
		choiceC.setTypeface(Typeface.DEFAULT);
		choiceD.setTypeface(Typeface.DEFAULT);

		// While PrefsStore.isAts() is true, each new question is passed to translateTo, as
		// onHintClick does on a tap.
		if(PrefsStore.isAts()) {

			String s = DictionaryFacade.getCombinedText(question.pinyin, question.word);
			activity.translateTo(s,"zh-cn");
		}

		// The heart shows whether the new word is already bookmarked.
		if (DictionaryFacade.isBookmarked(question.word)) {
			heartButton.setImageDrawable(heartFilledIcon);
		} else {
			heartButton.setImageDrawable(heartEmptyIcon);
		}
	}

}

/*
 * Runs a four-choice quiz that draws each question from PageFlipper and shows it with its hint and
 * choices. A tap on a choice is scored through PageFlipper.onTap, which also reports level
 * changes. Icons, colors and snackbars then follow PageFlipper's advanceTaps and retreatTaps
 * counters. A delayed call loads the next question and may request an interstitial ad, and
 * answerPending blocks further taps until that question arrives. A level grid lets the user jump
 * to any level up to PrefsStore.getMlv after confirming in a dialog.
 */
package app.fragment;

import app.dictionary.text.PageFlipper;
import app.dictionary.text.PrefsStore;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.adapter.LevelAdapter;

import app.data.DictionaryFacade;

import app.dialog.ConfirmDialog;
import app.dialog.PopupDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.Locale;

public class QuizFragment3 extends BaseQuizFragment implements View.OnClickListener {
    /**
     * Percent chance, checked against App.randomInt(0, 100), that a new question also requests an
     * interstitial; it shrinks after each request.
     */
    int adChance = 18;
    TextView questionText;
    TextView hintText;
    TextView levelText;
    TextView choice1;
    TextView choice2;
    TextView choice3;
    TextView choice4;
    int textColor;
    int hintColor;
    int accentColor;
    int correctColor;
    int wrongColor;
    float textSize;
    Drawable upIcon1;
    Drawable upIcon2;
    Drawable upIcon3;
    Drawable upIcon4;
    Drawable upIcon5;
    Drawable downIcon1;
    Drawable downIcon2;
    Drawable downIcon3;
    Drawable correctIcon;
    Drawable wrongIcon;
    ImageView feedbackIcon;
    ImageView resultIcon;
    ImageView heartIcon;
    /**
     * Page number taken from the newInstance arguments; it is only stored here.
     */
    int page = 0;
    /**
     * True from a choice tap until updateQuestion runs, so taps made during the feedback delay are
     * ignored.
     */
    boolean answerPending = false;

    /**
     * Despite the name, this always shows the next question first; the ad request runs only when
     * ads are on and the random roll falls under adChance.
     */
    private void loadInterstitialAd() {
        updateQuestion();

        if (activity.adsEnabled && App.randomInt(0, 100) < adChance) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this.activity, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The loaded ad is kept in the inherited field and shown on the activity at
                    // once.
                    QuizFragment3.this.interstitialAd = interstitialAd;
                    interstitialAd.show(QuizFragment3.this.activity);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    QuizFragment3.this.interstitialAd = null;
                }
            });

            // Lower the chance of the next ad request, not below 5.
            if (adChance > 5) {
                // Starting from 18, the value goes to 12 (minus 5, minus 1), then 6, then 5, and
                // stays at 5 because the outer check fails there.
                if (adChance > 10) adChance -= 5;
                adChance--;
            }
        }
    }

    /**
     * Clears both icons after a tap; the result icon becomes INVISIBLE rather than GONE, so it
     * keeps its place in the layout.
     */
    private void hideFeedback() {
        feedbackIcon.setVisibility(View.GONE);
        resultIcon.setVisibility(View.INVISIBLE);
    }

    private void speakHint(View v) {
        // Joins hint and prompt into one text and passes it with the zh-cn language code to the
        // activity's translateTo.
        String dstText2 = DictionaryFacade.getCombinedText(question.hint, question.prompt);
        activity.translateTo(dstText2, "zh-cn");
    }

    /**
     * Clears the pending flag, draws a random entry from PageFlipper, and resets all four choices
     * to normal color and weight, undoing the marks left by the last answer.
     */
    private void updateQuestion() {
        answerPending = false;
        resultIcon.setVisibility(View.INVISIBLE);
        question = PageFlipper.pickRandomEntry();
        questionText.setText(question.prompt);
        hintText.setText(question.hint);

        // Each choice shows its text on the first line and its note on the second.
        SpannableString choice1Text = new SpannableString(question.choice1Text + "\n" + question.note1);
        SpannableString choice2Text = new SpannableString(question.choice2Text + "\n" + question.note2);
        SpannableString choice3Text = new SpannableString(question.choice3Text + "\n" + question.note3);
        SpannableString choice4Text = new SpannableString(question.choice4Text + "\n" + question.note4);

        // The span starts one past the choice text to skip the newline; for choice text of length
        // 3 it covers index 4 to the end, so only the note takes the accent color.
        choice1Text.setSpan(new ForegroundColorSpan(accentColor), question.choice1Text.length() + 1, choice1Text.length(), 0);
        choice2Text.setSpan(new ForegroundColorSpan(accentColor), question.choice2Text.length() + 1, choice2Text.length(), 0);
        choice3Text.setSpan(new ForegroundColorSpan(accentColor), question.choice3Text.length() + 1, choice3Text.length(), 0);
        choice4Text.setSpan(new ForegroundColorSpan(accentColor), question.choice4Text.length() + 1, choice4Text.length(), 0);

        choice1.setText(choice1Text);
        choice2.setText(choice2Text);
        choice3.setText(choice3Text);
        choice4.setText(choice4Text);

        choice1.setTextColor(textColor);
        choice2.setTextColor(textColor);
        choice3.setTextColor(textColor);
        choice4.setTextColor(textColor);
        choice1.setTypeface(Typeface.DEFAULT);
        choice2.setTypeface(Typeface.DEFAULT);
        choice3.setTypeface(Typeface.DEFAULT);
        choice4.setTypeface(Typeface.DEFAULT);

        // Above level 80 the hint is hidden, so higher levels are answered without it.
        if (level > 80) {
            hintText.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the page under the key p, which onCreate reads back.
     */
    public static QuizFragment3 newInstance(int page) {
        QuizFragment3 quizFragment = new QuizFragment3();
        Bundle args = new Bundle();
        args.putInt("p", page);
        quizFragment.setArguments(args);
        return quizFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            page = getArguments().getInt("p");
        }

        // Colors and drawables can be resolved here because the base onCreate has just set
        // activity.
        textColor = activity.getColor(R.color.black);
        hintColor = activity.getColor(R.color.gray2);
        accentColor = activity.getColor(R.color.sound);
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quiz, container, false);

        feedbackIcon = rootView.findViewById(R.id.icon);
        resultIcon = rootView.findViewById(R.id.icon2);

        levelGrid = rootView.findViewById(R.id.gridView);
        levelGrid.setHasFixedSize(true);

        // The adapter covers levelCount levels, which is 128 from the base class.
        levelAdapter = new LevelAdapter(activity, 0, levelCount, activity.textSizeMode);
        levelGrid.setAdapter(levelAdapter);
        // Taps on unlocked and locked cells both end in onLockedClicked, so one set of rules
        // decides the outcome.
        levelAdapter.listener = new LevelAdapter.LevelListener() {
            @Override
            public void onLevelClicked(int index) {
                onLockedClicked(index);
            }

            @Override public void onLockedClicked(int index) {
                // Grid positions are zero-based while levels start at 1, so position 0 is level 1.
                int inputLevel = (index + 1);
                // Tapping the level equal to PrefsStore.getLv3 does nothing.
                if (inputLevel == PrefsStore.getLv3()) {
                    return;
                }
                // Levels up to PrefsStore.getMlv can be reached after confirmation; higher ones
                // show a locked popup that names the level just below.
                if (inputLevel <= PrefsStore.getMlv()) {
                    String title = null;
                    String description = String.format(Locale.ENGLISH,
                            "Do you want to go Level %d?", inputLevel);
                    String primaryAction = "Go";
                    ConfirmDialog dialog = new ConfirmDialog(activity, title, description, primaryAction);
                    // The choice is read on dismiss, which fires for both confirm and cancel, so
                    // onLevelConfirmed checks the confirmed flag.
                    dialog.setOnDismissListener(dialog1 -> onLevelConfirmed(inputLevel, dialog1));
                    dialog.show();
                    return;
                }
                String titleText = "LEVEL IS LOCKED";
                String contentText = String.format(Locale.ENGLISH,
                        "You need to complete Level %d for unlocking this Level", inputLevel - 1);
                String okLabel = "Ok";
                PopupDialog popupDialog = new PopupDialog(activity, titleText, contentText, okLabel);
                popupDialog.show();
            }

            private void onLevelConfirmed(int index, DialogInterface dialog) {
                boolean isConfirmed = ((ConfirmDialog) dialog).confirmed;
                if (isConfirmed) {
                    // PageFlipper is moved to the chosen level before a new question is drawn, so
                    // the question comes from that level.
                    level = index;
                    PageFlipper.resetPosition(level);
                    updateQuestion();
                    String levelDisplace = "LEVEL " + level;
                    levelText.setText(levelDisplace);
                }
            }
        };

        heartIcon = rootView.findViewById(R.id.heart);
        // The heart icon stays hidden on this quiz.
        heartIcon.setVisibility(View.GONE);

        questionText = rootView.findViewById(R.id.question);
        hintText = rootView.findViewById(R.id.hint);
        levelText = rootView.findViewById(R.id.level);
        choice1 = rootView.findViewById(R.id.c1);
        choice2 = rootView.findViewById(R.id.c2);
        choice3 = rootView.findViewById(R.id.c3);
        choice4 = rootView.findViewById(R.id.c4);

        questionText.setTextColor(textColor);
        hintText.setTextColor(hintColor);
        hintText.setClickable(true);
        hintText.setOnClickListener(v -> {
            speakHint(v);
        });

        levelText.setTextColor(textColor);
        choice1.setTextColor(textColor);
        choice2.setTextColor(textColor);
        choice3.setTextColor(textColor);
        choice4.setTextColor(textColor);
        choice1.setOnClickListener(this);
        choice2.setOnClickListener(this);
        choice3.setOnClickListener(this);
        choice4.setOnClickListener(this);

        questionText.setTextSize(textSize);
        hintText.setTextSize(textSize * 0.90f);
        choice1.setTextSize(textSize);
        choice2.setTextSize(textSize);
        choice3.setTextSize(textSize);
        choice4.setTextSize(textSize);

        // The starting level is read from PageFlipper's current index, not from the fragment
        // arguments.
        level = PageFlipper.currentIndex();
        String levelDisplace = "LEVEL " + level;
        levelText.setText(levelDisplace);

        // The first question is drawn only after all views are bound, since updateQuestion writes
        // to them.
        updateQuestion();
        activity.hideKeyboard();
        return rootView;
    }

    @Override public void onClick(View view) {
        // Only one tap per question counts; answerPending stays true until the delayed
        // updateQuestion clears it.
        if (view instanceof TextView && !answerPending) {
            answerPending = true;
            // Delay in milliseconds before the next question; a wrong answer raises it to 640 to
            // leave time to see the correct choice.
            int delayIconHide = 480;
            feedbackIcon.setVisibility(View.VISIBLE);

            TextView tv = (TextView) view;
            boolean isCorrectAnswer = false;
            // Choices map to answerIndex 0 to 3 in order.
            if (view == choice1) {
                isCorrectAnswer = (question.answerIndex == 0);
            } else if (view == choice2) {
                isCorrectAnswer = (question.answerIndex == 1);
            } else if (view == choice3) {
                isCorrectAnswer = (question.answerIndex == 2);
            } else if (view == choice4) {
                isCorrectAnswer = (question.answerIndex == 3);
            }

            // onTap records the result and returns true when the level moved; advanceTaps and
            // retreatTaps are read only after this call.
            boolean levelChanged = PageFlipper.onTap(isCorrectAnswer);
            resultIcon.setVisibility(View.VISIBLE);
            tv.setTypeface(Typeface.DEFAULT_BOLD);

            if (isCorrectAnswer) {
                tv.setTextColor(correctColor);
                resultIcon.setImageDrawable(correctIcon);
            } else {
                delayIconHide = 640;
                resultIcon.setImageDrawable(wrongIcon);
                tv.setTextColor(wrongColor);

                // On a wrong answer the correct choice is also shown in bold and the correct
                // color; an answerIndex outside 0 to 3 marks nothing.
                TextView matchedChoiceView = null;
                switch (question.answerIndex) {
                    case 0: matchedChoiceView = choice1; break;
                    case 1: matchedChoiceView = choice2; break;
                    case 2: matchedChoiceView = choice3; break;
                    case 3: matchedChoiceView = choice4; break;
                }
                if (matchedChoiceView != null) {
                    matchedChoiceView.setTextColor(correctColor);
                    matchedChoiceView.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }

            // The grid is refreshed and the level label read back from PageFlipper, since onTap
            // may have moved the level up or down.
            if (levelChanged) {
                levelAdapter.notifyDataSetChanged();
                int previousLevel = level;
                level = PageFlipper.currentIndex();
                String levelDisplace = "LEVEL " + level;
                levelText.setText(levelDisplace);

                // Hides the feedback icon after 900 ms, the same delay as the hideFeedback call
                // posted below.
                new Handler().postDelayed(this::hideResultIcon, 900);

                if (isCorrectAnswer) {
                    // The level-up snackbar shows only when advanceTaps is 0 after the tap.
                    if (PageFlipper.advanceTaps == 0) {
                        feedbackIcon.setImageDrawable(upIcon5);
                        App.showSnackbar(activity, activity.mainContent, "LEVEL UP \ud83d\ude0e", -1, null, null);
                    }
                } else {
                    // A drop is announced only when retreatTaps is 0, and the snackbar appears
                    // only when the previous level was above 1.
                    if (PageFlipper.retreatTaps == 0) {
                        feedbackIcon.setImageDrawable(downIcon3);
                        if (previousLevel > 1) {
                            App.showSnackbar(activity, activity.mainContent, "LEVEL DOWN \ud83d\udca2", -1, null, null);
                        }
                    }
                }
            } else {
                if (isCorrectAnswer) {
                    // With no level change, the icon shows the current streak: counts 1 to 5 pick
                    // up1 to up5, and any other count keeps the previous drawable.
                    switch (PageFlipper.advanceTaps) {
                        case 1: feedbackIcon.setImageDrawable(upIcon1); break;
                        case 2: feedbackIcon.setImageDrawable(upIcon2); break;
                        case 3: feedbackIcon.setImageDrawable(upIcon3); break;
                        case 4: feedbackIcon.setImageDrawable(upIcon4); break;
                        case 5: feedbackIcon.setImageDrawable(upIcon5); break;
                    }
                } else {
                    // Wrong streaks of 1 to 3 pick down1 to down3, and other counts keep the
                    // previous drawable.
                    switch (PageFlipper.retreatTaps) {
                        case 1: feedbackIcon.setImageDrawable(downIcon1); break;
                        case 2: feedbackIcon.setImageDrawable(downIcon2); break;
                        case 3: feedbackIcon.setImageDrawable(downIcon3); break;
                    }
                    // At level 1 there is no lower level, so no down icon is shown.
                    if (level == 1) {
                        feedbackIcon.setVisibility(View.GONE);
                    }
                }
            }

            // Both delays start at the tap: the next question arrives after 480 or 640 ms, and the
            // icons clear at 900 ms, after the new question is already showing.
            new Handler().postDelayed(this::loadInterstitialAd, delayIconHide);
            new Handler().postDelayed(this::hideFeedback, 900);
        }
    }

    /**
     * Hides only the feedback icon and leaves the result icon to hideFeedback.
     */
    private void hideResultIcon() {
        feedbackIcon.setVisibility(View.GONE);
    }
}

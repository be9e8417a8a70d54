/*
 * Runs a four-choice quiz screen on top of BaseQuizFragment and relies on LevelManager to pick
 * questions, record answers and track the level and streaks. onCreateView builds the level grid
 * and choice views, then calls showQuestion. A tap on a choice goes to onClick, which blocks
 * further taps through the answered flag, colours the tapped and correct choices, records the
 * answer and shows streak or level-change icons. Handler callbacks then run loadAd, which shows
 * the next question and so clears the flag before it may request an interstitial ad. They also run
 * hideIcons. Level changes from the grid go through a confirm dialog.
 */
package app.fragment;

import app.dictionary.text.LevelManager;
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

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.adapter.LevelAdapter;

import app.data.DictionaryFacade;

import app.dialog.ConfirmDialog;
import app.dialog.PopupDialog;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;

import java.util.Locale;

import app.model.Question;

public class QuizFragment2 extends BaseQuizFragment implements View.OnClickListener {
    ImageView feedbackIcon;
    TextView levelText;
    TextView questionText;
    TextView hintText;
    TextView choice1View;
    TextView choice2View;
    TextView choice3View;
    TextView choice4View;
    ImageView feedbackIcon2;

    ImageView heartIcon;

    /**
     * Set from argument "p" in onCreate, and stays 0 when no arguments were given.
     */
    int position = 0;
    /**
     * True from the first tap on a choice until showQuestion loads the next question; onClick
     * ignores taps while it is set.
     */
    private boolean answered = false;
    /**
     * The ad chance checked against App.randomInt(0, 100) in loadAd; it is lowered after each
     * request, down to a floor of 5.
     */
    int adThreshold = 23;
    float questionTextSize;
    int textColor;
    int soundColor;
    int correctColor;
    int wrongColor;
    Drawable levelUp1Icon;
    Drawable levelUp2Icon;
    Drawable levelUp3Icon;
    Drawable levelUp4Icon;
    Drawable levelUp5Icon;
    Drawable levelDown1Icon;
    Drawable levelDown2Icon;
    Drawable levelDown3Icon;
    Drawable correctIcon;
    Drawable wrongIcon;

    /**
     * The "p" key must match the key read back in onCreate.
     */
    public static QuizFragment2 newInstance(int position) {
        QuizFragment2 f2 = new QuizFragment2();
        Bundle args = new Bundle();
        args.putInt("p", position);
        f2.setArguments(args);
        return f2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("p");
        }

        // Colours and drawables are resolved once here and reused for every question; textColor is
        // always black, with no night-mode branch.
        textColor = activity.getColor(R.color.black);
        soundColor = activity.getColor(R.color.sound);
        correctColor = activity.getColor(R.color.positive);
        wrongColor = activity.getColor(R.color.red);
        // Base size in sp for the hint and the choices; the question itself uses 1.2 times this,
        // which is 21.6.
        questionTextSize = 18f;
        levelUp1Icon = ContextCompat.getDrawable(activity, R.drawable.up1);
        levelUp2Icon = ContextCompat.getDrawable(activity, R.drawable.up2);
        levelUp3Icon = ContextCompat.getDrawable(activity, R.drawable.up3);
        levelUp4Icon = ContextCompat.getDrawable(activity, R.drawable.up4);
        levelUp5Icon = ContextCompat.getDrawable(activity, R.drawable.up5);
        levelDown1Icon = ContextCompat.getDrawable(activity, R.drawable.down1);
        levelDown2Icon = ContextCompat.getDrawable(activity, R.drawable.down2);
        levelDown3Icon = ContextCompat.getDrawable(activity, R.drawable.down3);
        correctIcon = ContextCompat.getDrawable(activity, R.drawable.correct);
        wrongIcon = ContextCompat.getDrawable(activity, R.drawable.wrong);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quiz, container, false);

        feedbackIcon = rootView.findViewById(R.id.icon);
        feedbackIcon2 = rootView.findViewById(R.id.icon2);
        levelGrid = rootView.findViewById(R.id.gridView);
        levelGrid.setHasFixedSize(true);
        // The grid adapter gets levelCount and the activity's text-size mode; the listener below
        // handles taps on unlocked and locked cells.
        levelAdapter = new LevelAdapter(activity, 0, levelCount, activity.textSizeMode);
        levelGrid.setAdapter(levelAdapter);
        levelAdapter.listener = new LevelAdapter.LevelListener() {
            @Override
            public void onLevelClicked(int index) {
                // Unlocked cells go through the same check as locked ones, so both paths share the
                // confirm-or-refuse logic.
                onLockedClicked(index);
            }

            @Override
            public void onLockedClicked(int index) {
                // Grid indices are zero-based and levels one-based, so index 0 is Level 1. Tapping
                // the level that PrefsStore.getLv2() returns does nothing.
                int clickedLevel = index + 1;
                if (clickedLevel == PrefsStore.getLv2()) {
                    return;
                }
                // Levels up to PrefsStore.getMlv() get a confirm dialog; a higher level shows a
                // locked message that names the level before it, so tapping Level 5 asks to
                // complete Level 4.
                if (clickedLevel <= PrefsStore.getMlv()) {
                    String message = String.format(Locale.ENGLISH, "Do you want to go Level %d?", clickedLevel);
                    ConfirmDialog cd = new ConfirmDialog(activity, null, message, "Go");
                    // The level changes only once the dialog is dismissed, and only if it was
                    // confirmed.
                    cd.setOnDismissListener(dialogInterface -> confirmLevelChange(clickedLevel, dialogInterface));
                    cd.show();
                } else {
                    String message = String.format(Locale.ENGLISH, "You need to complete Level %d for unlocking this Level", clickedLevel - 1);
                    PopupDialog pd = new PopupDialog(activity, "LEVEL IS LOCKED", message, "Ok");
                    pd.show();
                }
            }

            private void confirmLevelChange(int clickedLevel, DialogInterface dialogInterface) {
                ConfirmDialog cd = (ConfirmDialog) dialogInterface;
                if (cd.confirmed) {
                    // The field and LevelManager are both updated before showQuestion runs and the
                    // label is refreshed, so the fragment and LevelManager hold the same level
                    // when the next question is drawn.
                    level = clickedLevel;
                    LevelManager.setLevel(clickedLevel);
                    showQuestion();
                    String levelDescription = "LEVEL " + String.valueOf(QuizFragment2.this.level);
                    levelText.setText(levelDescription);
                }
            }
        };

        heartIcon = rootView.findViewById(R.id.heart);
        // The heart icon and the hint are hidden for this quiz; showQuestion still fills in the
        // hint text.
        heartIcon.setVisibility(View.GONE);

        questionText = rootView.findViewById(R.id.question);
        hintText = rootView.findViewById(R.id.hint);
        hintText.setVisibility(View.GONE);
        levelText = rootView.findViewById(R.id.level);
        choice1View = rootView.findViewById(R.id.c1);
        choice2View = rootView.findViewById(R.id.c2);
        choice3View = rootView.findViewById(R.id.c3);
        choice4View = rootView.findViewById(R.id.c4);
        questionText.setTextColor(textColor);
        levelText.setTextColor(textColor);
        choice1View.setTextColor(textColor);
        choice2View.setTextColor(textColor);
        choice3View.setTextColor(textColor);
        choice4View.setTextColor(textColor);
        choice1View.setOnClickListener(this);
        choice2View.setOnClickListener(this);
        choice3View.setOnClickListener(this);
        choice4View.setOnClickListener(this);

        questionText.setTextSize(questionTextSize * 1.2f);
        hintText.setTextSize(questionTextSize);
        choice1View.setTextSize(questionTextSize);
        choice2View.setTextSize(questionTextSize);
        choice3View.setTextSize(questionTextSize);
        choice4View.setTextSize(questionTextSize);

        level = LevelManager.getLevel();
        String levelDescription = "LEVEL " + String.valueOf(level);
        levelText.setText(levelDescription);

        showQuestion();
        this.activity.hideKeyboard();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof TextView && !answered) {
            answered = true;
            feedbackIcon.setVisibility(View.VISIBLE);
            // This is the delay before loadAd shows the next question: 480 ms after a right
            // answer, raised to 640 ms after a wrong one while the correct choice is marked.
            int delay = 480;
            boolean correctChoice = false;
            TextView correctView = null;
            TextView clickedView = (TextView)view;
            // These stay empty unless the tapped view is the correct choice, so only a correct
            // answer supplies text for translation.
            String translateCharacters = "";
            String translatePinyin = "";
            if (view == choice1View) {
                if (question.answerIndex != 0) {
                    correctChoice = false;
                } else {
                    correctChoice = true;
                    translateCharacters = question.choiceDetail1;
                    translatePinyin = question.choice1;
                }
            } else if (view == choice2View) {
                if (question.answerIndex != 1) {
                    correctChoice = false;
                } else {
                    correctChoice = true;
                    translateCharacters = question.choiceDetail2;
                    translatePinyin = question.choice2;
                }
            } else if (view == choice3View) {
                if (question.answerIndex != 2) {
                    correctChoice = false;
                } else {
                    correctChoice = true;
                    translateCharacters = question.choiceDetail3;
                    translatePinyin = question.choice3;
                }
            } else if (view == choice4View) {
                if (question.answerIndex != 3) {
                    correctChoice = false;
                } else {
                    correctChoice = true;
                    translateCharacters = question.choiceDetail4;
                    translatePinyin = question.choice4;
                }
            }
            // When the PrefsStore.isAts() setting is on and the answer is correct, the choice
            // detail and choice text are combined by DictionaryFacade.getCombinedText and passed
            // to the activity's translateTo with "zh-cn".
            if (PrefsStore.isAts() && correctChoice) {
                String translateWord = DictionaryFacade.getCombinedText(translateCharacters, translatePinyin);
                activity.translateTo(translateWord, "zh-cn");
            }
            // recordAnswer returns whether this answer changed the level; the streak counters read
            // below are checked after this call.
            boolean levelChange = LevelManager.recordAnswer(correctChoice);

            feedbackIcon2.setVisibility(View.VISIBLE);
            clickedView.setTypeface(Typeface.DEFAULT_BOLD);
            if (correctChoice) {
                clickedView.setTextColor(correctColor);
                feedbackIcon2.setImageDrawable(correctIcon);
            } else {
                feedbackIcon2.setImageDrawable(wrongIcon);
                delay = 640;
                clickedView.setTextColor(wrongColor);
                // On a wrong answer, answerIndex 0 to 3 finds the correct choice and marks it bold
                // in the correct colour beside the tapped one; any other index leaves it unmarked.
                switch (question.answerIndex) {
                    case 0:
                        correctView = choice1View;
                        break;
                    case 1:
                        correctView = choice2View;
                        break;
                    case 2:
                        correctView = choice3View;
                        break;
                    case 3:
                        correctView = choice4View;
                        break;
                }
                if (correctView != null) {
                    correctView.setTextColor(correctColor);
                    correctView.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }

            // After a level change the grid is refreshed and the label is re-read from
            // LevelManager; oldLevel keeps the previous value for the level-down check.
            if (levelChange) {
                levelAdapter.notifyDataSetChanged();
                int oldLevel = level;
                level = LevelManager.getLevel();
                String levelDescription = "LEVEL " + String.valueOf(level);
                levelText.setText(levelDescription);
                // The level icon is hidden after 900 ms, the same delay hideIcons uses below.
                new Handler().postDelayed(() -> hideFeedbackIcon(), 900);
                if (correctChoice) {
                    // level up
                    if (LevelManager.correctStreak == 0) {
                        // The level-up icon and snackbar appear only when correctStreak is 0 after
                        // the change.
                        feedbackIcon.setImageDrawable(levelUp5Icon);
                        App.showSnackbar(activity, activity.mainContent, "LEVEL UP \uD83D\uDE0E", -1, null, null);
                    }
                } else {
                    // level down
                    if (LevelManager.wrongStreak == 0) {
                        // The level-down icon is set only when wrongStreak is 0 after the change.
                        feedbackIcon.setImageDrawable(levelDown3Icon);
                        // No level-down snackbar is shown when the old level was 1.
                        if (oldLevel > 1) {
                            App.showSnackbar(activity, activity.mainContent, "LEVEL DOWN \uD83D\uDCA2", -1, null, null);
                        }
                    }
                }
            } else {
                if (correctChoice) {
                    // Streaks 1 to 5 map to up1 to up5; any other value leaves the drawable the
                    // icon already had.
                    switch (LevelManager.correctStreak) {
                        case 1:
                            feedbackIcon.setImageDrawable(levelUp1Icon);
                            break;
                        case 2:
                            feedbackIcon.setImageDrawable(levelUp2Icon);
                            break;
                        case 3:
                            feedbackIcon.setImageDrawable(levelUp3Icon);
                            break;
                        case 4:
                            feedbackIcon.setImageDrawable(levelUp4Icon);
                            break;
                        case 5:
                            feedbackIcon.setImageDrawable(levelUp5Icon);
                            break;
                    }
                } else {
                    // Wrong streaks 1 to 3 map to down1 to down3, and other values leave the
                    // current drawable in the same way.
                    switch (LevelManager.wrongStreak) {
                        case 1:
                            feedbackIcon.setImageDrawable(levelDown1Icon);
                            break;
                        case 2:
                            feedbackIcon.setImageDrawable(levelDown2Icon);
                            break;
                        case 3:
                            feedbackIcon.setImageDrawable(levelDown3Icon);
                            break;
                    }
                    // At level 1 the down icon is hidden on a wrong answer.
                    if (level == 1) {
                        feedbackIcon.setVisibility(View.GONE);
                    }
                }
            }

            // Both callbacks are posted on a Handler tied to the current thread's looper; loadAd
            // runs first, so the next question appears before the icons clear at 900 ms.
            new Handler().postDelayed(() -> loadAd(), delay);
            new Handler().postDelayed(() -> hideIcons(), 900);
        }
    }

    private void loadAd() {
        // The next question is shown on every call, before any ad check, so this method also moves
        // the quiz forward.
        showQuestion();
        if (!activity.adsEnabled) {
            // no ad
            return;
        }
        // An ad is requested only when the random value is below adThreshold.
        if (App.randomInt(0, 100) >= adThreshold) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous: a loaded ad is stored in the inherited interstitialAd field and
        // shown at once, and a failed load clears that field.
        InterstitialAd.load(activity, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                QuizFragment2.this.interstitialAd = interstitialAd;
                QuizFragment2.this.interstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                QuizFragment2.this.interstitialAd = null;
            }
        });
        // lower the chance of the next ad
        if (adThreshold > 5) {
            // The threshold drops by 6 while above 11 and by 1 from 11 down to 6, whether or not
            // the ad loads: 23, 17, 11, 10, 9, 8, 7, 6, 5, and then it stays at 5.
            if (adThreshold > 11) {
                adThreshold -= 5;
            }
            adThreshold -= 1;
        }
    }

    private void hideFeedbackIcon() {
        feedbackIcon.setVisibility(View.GONE);
    }

    /**
     * feedbackIcon becomes GONE and gives up its layout space, while feedbackIcon2 becomes
     * INVISIBLE and keeps its space.
     */
    private void hideIcons() {
        feedbackIcon.setVisibility(View.GONE);
        feedbackIcon2.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the answered flag, takes the next question from LevelManager.pickQuestion, and builds
     * each choice as its text, a line break and its detail, with the detail in soundColor.
     */
    private void showQuestion() {
        feedbackIcon2.setVisibility(View.INVISIBLE);
        answered = false;
        Question q = LevelManager.pickQuestion();
        question = q;
        questionText.setText(q.text);
        hintText.setText(question.hint);

        SpannableString ss1 = new SpannableString(question.choice1 + "\n" + question.choiceDetail1);
        SpannableString ss2 = new SpannableString(question.choice2 + "\n" + question.choiceDetail2);
        SpannableString ss3 = new SpannableString(question.choice3 + "\n" + question.choiceDetail3);
        SpannableString ss4 = new SpannableString(question.choice4 + "\n" + question.choiceDetail4);

        // The colour starts after the break. For "你" the text is "你\n…", so the span runs from 2
        // to the end and leaves the first line in textColor.
        ss1.setSpan(new ForegroundColorSpan(soundColor), question.choice1.length() + 1, ss1.length(), 0);
        ss2.setSpan(new ForegroundColorSpan(soundColor), question.choice2.length() + 1, ss2.length(), 0);
        ss3.setSpan(new ForegroundColorSpan(soundColor), question.choice3.length() + 1, ss3.length(), 0);
        ss4.setSpan(new ForegroundColorSpan(soundColor), question.choice4.length() + 1, ss4.length(), 0);

        choice1View.setText(ss1);
        choice2View.setText(ss2);
        choice3View.setText(ss3);
        choice4View.setText(ss4);
        // Colours and typefaces are reset here because onClick leaves the tapped and correct
        // choices bold and recoloured.
        choice1View.setTextColor(textColor);
        choice2View.setTextColor(textColor);
        choice3View.setTextColor(textColor);
        choice4View.setTextColor(textColor);
        choice1View.setTypeface(Typeface.DEFAULT);
        choice2View.setTypeface(Typeface.DEFAULT);
        choice3View.setTypeface(Typeface.DEFAULT);
        choice4View.setTypeface(Typeface.DEFAULT);
    }
}

/*
 * Shows and saves the dictionary's display settings: background, text size, accent color, two
 * checkbox options and a text-scale seek bar. onCreateView reads the stored values from the shared
 * preferences file and the PrefsStore scale and accent, puts the widgets in matching states, and
 * only then attaches listeners, so setting up the screen does not write anything back. Each
 * listener writes a single setting as soon as the user changes it. Accent changes set a
 * theme-changed flag and recreate the host activity so the new theme takes effect. The last four
 * accents require unlocked features and otherwise offer the upgrade screen.
 */
package app.fragment;

import app.dictionary.text.PrefsStore;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.data.DictionaryFacade;

import app.dialog.ConfirmDialog;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.BaseActivity;
import info.thana.dictionarychinese.activity.UpgradeActivity;

/**
 * Handles clicks for the rate and upgrade buttons through onClick; every other widget gets its own
 * method reference in setupListeners.
 */
public class UiSettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Preferences opened in onCreateView; every handler that writes a checkbox, text-size or
     * background value edits this same instance.
     */
    SharedPreferences pref;

    /**
     * Host activity stored in onCreate; used as the Context for preferences, colors and dialogs,
     * and recreated when the accent changes.
     */
    BaseActivity activity;
    /**
     * Inflated layout kept so that applyTextColors can look up its labels by id after onCreateView
     * returns.
     */
    View rootView;
    private SeekBar seekBar;
    private CheckBox checkBox1,checkBox2;
    /**
     * radioGroup holds the background choice, radioGroup2 the accent choice and radioGroup3 the
     * text size; handlers read the checked id from these groups.
     */
    private RadioGroup radioGroup2,radioGroup,radioGroup3;
    private RadioButton radioButton1,radioButton2;
    /**
     * Accent buttons C1 to C8 match stored accent indexes 0 to 7, in both updateAccentSelection
     * and the click handlers.
     */
    private RadioButton radioButtonC1,radioButtonC2,radioButtonC3,radioButtonC4,radioButtonC5,radioButtonC6,radioButtonC7,radioButtonC8;
    Button rateButton;
    Button upgradeButton;
    private RadioButton radioTextSize1, radioTextSize2, radioTextSize3;
    /**
     * Container whose background is set to black or white to preview the chosen background.
     */
    private FrameLayout scrollView;

    /**
     * The argument bundle stays empty; the fragment gets all of its state from preferences and
     * PrefsStore, not from arguments.
     */
    public static UiSettingsFragment newInstance() {
        UiSettingsFragment fragment = new UiSettingsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, or this cast throws ClassCastException; the reference
        // is needed before onCreateView runs.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_uisetting, container, false);
        // Mode 0 is Context.MODE_PRIVATE.
        pref = activity.getSharedPreferences(DictionaryFacade.prefsFileName, 0);
        // The defaults set what a fresh install shows: background 0 (white), first checkbox 1
        // (checked), text size 1 (middle button) and the second checkbox off.
        int yn = pref.getInt(DictionaryFacade.backgroundKey, 0);
        int yn2 = pref.getInt(DictionaryFacade.checkBox1Key, 1);
        int yn5 = pref.getInt(DictionaryFacade.textSizeKey, 1);
        boolean yn4 = pref.getBoolean(DictionaryFacade.checkBox5Key,false);


        scrollView = (FrameLayout) rootView.findViewById(R.id.scrollView);
        radioGroup =  rootView.findViewById(R.id.radioGroup);
        radioButton1 = (RadioButton) rootView.findViewById(R.id.radioButton1);
        radioButton2 = (RadioButton) rootView.findViewById(R.id.radioButton2);

        radioGroup2 =  rootView.findViewById(R.id.radioGroup2);
        radioButtonC1 = rootView.findViewById(R.id.radioButtonC1);
        radioButtonC2 = (RadioButton) rootView.findViewById(R.id.radioButtonC2);
        radioButtonC3 = (RadioButton) rootView.findViewById(R.id.radioButtonC3);
        radioButtonC4 = (RadioButton) rootView.findViewById(R.id.radioButtonC4);
        radioButtonC5 = (RadioButton) rootView.findViewById(R.id.radioButtonC5);
        radioButtonC6 = (RadioButton) rootView.findViewById(R.id.radioButtonC6);
        radioButtonC7 = (RadioButton) rootView.findViewById(R.id.radioButtonC7);
        radioButtonC8 = (RadioButton) rootView.findViewById(R.id.radioButtonC8);
        radioGroup3 = rootView.findViewById(R.id.textSizeGroup);
        radioTextSize1 = (RadioButton) rootView.findViewById(R.id.radioTextSize1);
        radioTextSize2 = (RadioButton) rootView.findViewById(R.id.radioTextSize2);
        radioTextSize3 = (RadioButton) rootView.findViewById(R.id.radioTextSize3);

        checkBox1 = (CheckBox) rootView.findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox) rootView.findViewById(R.id.checkBox5);
        rateButton = (Button) rootView.findViewById(R.id.rateButton);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        upgradeButton = (Button) rootView.findViewById(R.id.upgradeButton);
        // onClick compares the clicked view against these button fields, so the fields must be
        // assigned before any click can happen.
        upgradeButton.setOnClickListener(this);

        // Runs before setupListeners. setChecked does not trigger click listeners, so restoring
        // the stored accent here never causes a recreate.
        updateAccentSelection();

        rateButton.setOnClickListener(this);
        checkBox1.setChecked((yn2==1));
        checkBox2.setChecked(yn4);

        // Converts the stored scale into seek bar progress. For example, a scale of 1.0 gives 100
        // - (int)(0.7 * 100) = 30. The progress is set before the change listener is attached, so
        // this call does not write the scale back.
        int value = progressFromScale(PrefsStore.getScale());
        seekBar.setProgress(value);

        radioGroup3 =  rootView.findViewById(R.id.textSizeGroup);

        // Only stored values 0, 1 and 2 check a button. Any other value leaves the text-size group
        // with no button checked.
        if (yn5 == 1) {
            radioGroup3.check(R.id.radioTextSize2);
        }
        else if(yn5 == 2) {
            radioGroup3.check(R.id.radioTextSize3);
        }
        else if(yn5 == 0) {
            radioGroup3.check(R.id.radioTextSize1);
        }

        // Only a stored 1 means black. Any other value, including the default 0, gives the white
        // background and checks radioButton2.
        if (yn == 1) {
            ColorDrawable newBackground = new ColorDrawable(0xff000000);
            scrollView.setBackground(newBackground);
            radioGroup.check(R.id.radioButton1);
        } else {
            ColorDrawable newBackground = new ColorDrawable(Color.WHITE);
            scrollView.setBackground(newBackground);
            radioGroup.check(R.id.radioButton2);
        }
        // Recolors the labels to contrast with the background just applied; see applyTextColors.
        applyTextColors(yn);
        // Listeners are attached last, after every widget already shows its stored state.
        setupListeners();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Each button first tries to open the listing through the store app's URI scheme. If no
        // activity can handle that URI, startActivity throws ActivityNotFoundException, and the
        // same listing is opened as a web page instead.
        if(view==rateButton){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.dictionarychinese")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.example.dictionarychinese")));
            }
        } else if(view==upgradeButton){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.example.thaidict")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.example.thaidict")));
            }
        }
    }

    /**
     * Call only after onCreateView has assigned every widget field, because each one is
     * dereferenced here. All handlers below are click listeners: the click is delivered after the
     * button has already toggled, so isChecked and getCheckedRadioButtonId report the new state.
     */
    public void setupListeners() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float scale = scaleFromProgress(progress);
                PrefsStore.setScale(scale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        checkBox1.setOnClickListener(this::onCheckBoxFirstChanged);
        checkBox2.setOnClickListener(this::onCheckBoxSecondChanged);

        radioTextSize1.setOnClickListener(this::onTextSize1Selected);
        radioTextSize2.setOnClickListener(this::onTextSize2Selected);
        radioTextSize3.setOnClickListener(this::onTextSize3Selected);

        radioButton1.setOnClickListener(this::onBackgroundBlackSelected);
        radioButton2.setOnClickListener(this::onBackgroundWhiteSelected);

        radioButtonC1.setOnClickListener(this::onAccentC1Selected);
        radioButtonC2.setOnClickListener(this::onAccentC2Selected);
        radioButtonC3.setOnClickListener(this::onAccentC3Selected);
        radioButtonC4.setOnClickListener(this::onAccentC4Selected);
        radioButtonC5.setOnClickListener(this::onAccentC5Clicked);
        radioButtonC6.setOnClickListener(this::onAccentC6Clicked);
        radioButtonC7.setOnClickListener(this::onAccentC7Clicked);
        radioButtonC8.setOnClickListener(this::onAccentC8Clicked);
    }

    /**
     * Stores the state as an int, 1 or 0, matching the int read with default 1 in onCreateView.
     */
    private void onCheckBoxFirstChanged(View v) {
        if (checkBox1.isChecked()) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(DictionaryFacade.checkBox1Key, 1);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(DictionaryFacade.checkBox1Key, 0);
            editor.apply();
        }
    }

    /**
     * Unlike the first checkbox, this option is stored as a boolean.
     */
    private void onCheckBoxSecondChanged(View v) {
        if (checkBox2.isChecked()) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(DictionaryFacade.checkBox5Key, true);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(DictionaryFacade.checkBox5Key, false);
            editor.apply();
        }
    }

    /**
     * The stored text size is an index: radioTextSize1 is 0, radioTextSize2 is 1 and
     * radioTextSize3 is 2, the same mapping onCreateView uses to restore it.
     */
    private void onTextSize1Selected(View v) {
        if (radioGroup3.getCheckedRadioButtonId() == R.id.radioTextSize1) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(DictionaryFacade.textSizeKey, 0);
            editor.apply();
            // apply() updates the in-memory preferences at once and writes to disk later, so
            // App.updateTextSize can already read the new index here.
            App.updateTextSize();
        }
    }

    private void onTextSize2Selected(View v) {
        if (radioGroup3.getCheckedRadioButtonId() == R.id.radioTextSize2) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(DictionaryFacade.textSizeKey, 1);
            editor.apply();
            App.updateTextSize();
        }
    }

    private void onTextSize3Selected(View v) {
        if (radioGroup3.getCheckedRadioButtonId() == R.id.radioTextSize3) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(DictionaryFacade.textSizeKey, 2);
            editor.apply();
            App.updateTextSize();
        }
    }

    /**
     * Writes 1, the value onCreateView treats as black, and previews the change on scrollView at
     * once.
     */
    private void onBackgroundBlackSelected(View v) {
        if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton1) {
            ColorDrawable newBackground = new ColorDrawable(0xff000000);
            scrollView.setBackground(newBackground);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(DictionaryFacade.backgroundKey, 1);
            editor.apply();
        }
        // This runs whether or not the check above succeeded.
        applyTextColors(1);
    }

    /**
     * Writes 0, the white value, and recolors the labels only when radioButton2 is the checked
     * button.
     */
    private void onBackgroundWhiteSelected(View v) {
        if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
            ColorDrawable newBackground = new ColorDrawable(Color.WHITE);
            scrollView.setBackground(newBackground);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(DictionaryFacade.backgroundKey, 0);
            editor.apply();
            applyTextColors(0);
        }
    }

    /**
     * Accent indexes 0 to 3 are free to choose. The theme-changed flag is set before recreate(),
     * which destroys this fragment along with the activity and rebuilds both under the new theme.
     */
    private void onAccentC1Selected(View v) {
        if (radioGroup2.getCheckedRadioButtonId() == R.id.radioButtonC1) {
            PrefsStore.setAccentColor(0);
        }
        PrefsStore.setThemeChanged(true);
        activity.recreate();
    }

    private void onAccentC2Selected(View v) {
        if (radioGroup2.getCheckedRadioButtonId() == R.id.radioButtonC2) {
            PrefsStore.setAccentColor(1);
        }
        PrefsStore.setThemeChanged(true);
        activity.recreate();
    }

    private void onAccentC3Selected(View v) {
        if (radioGroup2.getCheckedRadioButtonId() == R.id.radioButtonC3) {
            PrefsStore.setAccentColor(2);
        }
        PrefsStore.setThemeChanged(true);
        activity.recreate();
    }

    private void onAccentC4Selected(View v) {
        if (radioGroup2.getCheckedRadioButtonId() == R.id.radioButtonC4) {
            PrefsStore.setAccentColor(3);
        }
        PrefsStore.setThemeChanged(true);
        activity.recreate();
    }

    /**
     * Accents C5 to C8 (indexes 4 to 7) need unlocked features. Without them, the click has
     * already checked the button in the group, but nothing is saved; a confirm dialog is shown
     * instead.
     */
    private void onAccentC5Clicked(View v) {
        if (activity.hasUnlockedFeatures()) {
            if (radioGroup2.getCheckedRadioButtonId() == R.id.radioButtonC5) {
                PrefsStore.setAccentColor(4);
            }
            PrefsStore.setThemeChanged(true);
            activity.recreate();
        } else {
            Dialog dialog = new ConfirmDialog(activity, "Upgrade required!", "Please purchase at least 1 'Upgrade' to enable all accent colors.", "Upgrade");
            dialog.setOnDismissListener(this::onAccentC5UpgradeDismissed);
            dialog.show();
        }
    }

    /**
     * If the user confirmed, the upgrade screen opens. In either case the radio group is reset to
     * the saved accent, which undoes the check from the locked click.
     */
    private void onAccentC5UpgradeDismissed(DialogInterface dialog) {
        if (((ConfirmDialog) dialog).confirmed) {
            Intent intent = new Intent(activity, UpgradeActivity.class);
            activity.startActivity(intent);
        }
        updateAccentSelection();
    }

    /**
     * Same gate as C5: stores index 5 when unlocked, otherwise offers the upgrade.
     */
    private void onAccentC6Clicked(View v) {
        if (activity.hasUnlockedFeatures()) {
            if (radioGroup2.getCheckedRadioButtonId() == R.id.radioButtonC6) {
                PrefsStore.setAccentColor(5);
            }
            PrefsStore.setThemeChanged(true);
            activity.recreate();
        } else {
            Dialog dialog = new ConfirmDialog(activity, "Upgrade required!", "Please purchase at least 1 'Upgrade' to enable all accent colors.", "Upgrade");
            dialog.setOnDismissListener(this::onAccentC6UpgradeDismissed);
            dialog.show();
        }
    }

    /**
     * Same flow as onAccentC5UpgradeDismissed: open the upgrade screen on confirm, then restore
     * the saved accent check.
     */
    private void onAccentC6UpgradeDismissed(DialogInterface dialog) {
        if (((ConfirmDialog) dialog).confirmed) {
            Intent intent = new Intent(activity, UpgradeActivity.class);
            activity.startActivity(intent);
        }
        updateAccentSelection();
    }

    /**
     * Same gate as C5: stores index 6 when unlocked, otherwise offers the upgrade.
     */
    private void onAccentC7Clicked(View v) {
        if (activity.hasUnlockedFeatures()) {
            if (radioGroup2.getCheckedRadioButtonId() == R.id.radioButtonC7) {
                PrefsStore.setAccentColor(6);
            }
            PrefsStore.setThemeChanged(true);
            activity.recreate();
        } else {
            Dialog dialog = new ConfirmDialog(activity, "Upgrade required!", "Please purchase at least 1 'Upgrade' to enable all accent colors.", "Upgrade");
            dialog.setOnDismissListener(this::onAccentC7UpgradeDismissed);
            dialog.show();
        }
    }

    /**
     * Opens the upgrade screen only when the dialog was confirmed, then puts the saved accent's
     * check back.
     */
    private void onAccentC7UpgradeDismissed(DialogInterface dialog) {
        if (((ConfirmDialog) dialog).confirmed) {
            Intent intent = new Intent(activity, UpgradeActivity.class);
            activity.startActivity(intent);
        }
        updateAccentSelection();
    }

    /**
     * Same gate as C5: stores index 7 when unlocked, otherwise offers the upgrade.
     */
    private void onAccentC8Clicked(View v) {
        if (activity.hasUnlockedFeatures()) {
            if (radioGroup2.getCheckedRadioButtonId() == R.id.radioButtonC8) {
               PrefsStore.setAccentColor(7);
            }
            PrefsStore.setThemeChanged(true);
            activity.recreate();
        } else {
            Dialog dialog = new ConfirmDialog(activity, "Upgrade required!", "Please purchase at least 1 'Upgrade' to enable all accent colors.", "Upgrade");
            dialog.setOnDismissListener(this::onAccentC8UpgradeDismissed);
            dialog.show();
        }
    }

    /**
     * Opens the upgrade screen only when the dialog was confirmed, then puts the saved accent's
     * check back.
     */
    private void onAccentC8UpgradeDismissed(DialogInterface dialog) {
        if (((ConfirmDialog) dialog).confirmed) {
            Intent intent = new Intent(activity, UpgradeActivity.class);
            activity.startActivity(intent);
        }
        updateAccentSelection();
    }

    /**
     * colorIndex uses the background encoding: 1 (black) sets the labels to word_a2, and any other
     * value sets them to word_a. Each view is looked up again in rootView on every call, so this
     * must run only after onCreateView has inflated the layout.
     */
    public void applyTextColors(int colorIndex) {
        if (colorIndex == 1) {
            ((CheckBox) rootView.findViewById(R.id.checkBox1)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((CheckBox) rootView.findViewById(R.id.checkBox5)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((TextView) rootView.findViewById(R.id.textView0)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((TextView) rootView.findViewById(R.id.textView1)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((TextView) rootView.findViewById(R.id.textView4)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioButton1)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioButton2)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((TextView) rootView.findViewById(R.id.textView2)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioTextSize1)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioTextSize2)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioTextSize3)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC1)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC2)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC3)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC4)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC5)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC6)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC7)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC8)).setTextColor(ContextCompat.getColor(activity, R.color.word_a2));
        } else {
            ((CheckBox) rootView.findViewById(R.id.checkBox1)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((CheckBox) rootView.findViewById(R.id.checkBox5)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((TextView) rootView.findViewById(R.id.textView0)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((TextView) rootView.findViewById(R.id.textView1)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioButton1)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioButton2)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((TextView) rootView.findViewById(R.id.textView4)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((TextView) rootView.findViewById(R.id.textView2)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioTextSize1)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioTextSize2)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioTextSize3)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC1)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC2)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC3)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC4)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC5)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC6)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC7)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
            ((RadioButton) rootView.findViewById(R.id.radioButtonC8)).setTextColor(ContextCompat.getColor(activity, R.color.word_a));
        }
    }
    
    /**
     * Checks the button for the stored accent index, 0 to 7. Checking one button in a RadioGroup
     * unchecks the others, so this also clears a locked choice. An index outside 0 to 7 matches no
     * case and leaves the group unchanged.
     */
    private void updateAccentSelection() {
        switch (PrefsStore.getAccentColor()) {
            case 0:
                radioButtonC1.setChecked(true);
                break;
            case 1:
                radioButtonC2.setChecked(true);
                break;
            case 2:
                radioButtonC3.setChecked(true);
                break;
            case 3:
                radioButtonC4.setChecked(true);
                break;
            case 4:
                radioButtonC5.setChecked(true);
                break;
            case 5:
                radioButtonC6.setChecked(true);
                break;
            case 6:
                radioButtonC7.setChecked(true);
                break;
            case 7:
                radioButtonC8.setChecked(true);
                break;
        }
    }

    // The seek bar runs inversely to the scale: progress 0 is scale 1.3, progress 100 is scale 0.3.
    private int progressFromScale(float scale) {
        // The cast truncates toward zero. A scale above 1.3 gives negative progress, and a scale
        // below 0.3 gives progress above 100; setProgress clamps both to the bar's range.
        return 100 - (int) ((scale - 0.3) * 100.0);
    }

    /**
     * Inverse of progressFromScale. For example, progress 30 gives 70 / 100 + 0.3 = 1.0, and
     * progress 0 gives 1.3.
     */
    private float scaleFromProgress(int progress) {
        return (100 - progress) / 100.0F + 0.3F;
    }

}

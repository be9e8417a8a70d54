/*
 * Shows the text-to-speech settings screen: the current engine's label, help text when Chinese or
 * English voice data is missing, and two spinners of voice ids read from the static voice maps in
 * TtsSpeaker. onInit fills both lists, selects the voice stored in PrefsStore, and on a new choice
 * writes it back and asks the activity to speak a sample sentence. onResume calls onInit directly,
 * unless the user has just gone to the system TTS settings. In that case openTtsSettings cleared
 * needsInit and registered this fragment as TtsSpeaker.initListener, so onResume calls
 * TtsSpeaker.recreate instead. onDestroyView clears that listener again.
 */
package app.fragment;

import app.dictionary.text.PrefsStore;
import app.dictionary.text.TtsSpeaker;
import app.dictionary.text.WordPair;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.adapter.SpinnerListAdapter;

import info.thana.dictionarychinese.App;
import info.thana.dictionarychinese.R;
import info.thana.dictionarychinese.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class VoiceSettingFragment extends Fragment implements TextToSpeech.OnInitListener{
    BaseActivity activity;
    Context context;
    View rootView;
    FrameLayout scrollLayout;

    TextView engineText;
    TextView helpText;

    Button googleButton;
    Button settingsButton;

    Spinner enSpinner;
    Spinner cnSpinner;
    CheckBox autoCheckBox;

    SpinnerListAdapter englishAdapter;
    SpinnerListAdapter chineseAdapter;

    List<WordPair> englishVoices;
    List<WordPair> chineseVoices;

    CardView englishBox;
    CardView chineseBox;

    /**
     * Spinner position last recorded for each list. onItemSelected compares against it, so a
     * callback that reports the already recorded position neither saves a preference nor speaks.
     */
    int englishSelected = 0;
    int chineseSelected = 0;

    String englishSample = "Hello, This is my voice";
    String chineseSample = "你好，這是我的聲音";

    /**
     * False only between openTtsSettings and the next onResume or onInit; it picks recreate over a
     * direct onInit in onResume.
     */
    boolean needsInit = true;

    /**
     * Tries the market: scheme first; if no installed app handles it, the catch opens the web
     * store page for the same package id. The second startActivity is not guarded.
     */
    private void openGooglePlay(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tts"));
            startActivity(intent);
        } catch (ActivityNotFoundException exc) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.tts"));
            startActivity(intent);
        }
    }

    /**
     * Clears needsInit before leaving, so that on return onResume rebuilds the speaker for a
     * possibly changed engine instead of reading the old one's voices.
     */
    private void openTtsSettings(View view) {
        needsInit = false;
        TtsSpeaker.initListener = this;
        Intent intent = new Intent();
        intent.setAction("com.android.settings.TTS_SETTINGS");
        startActivity(intent);
    }

    /**
     * Orders Chinese voice ids by substring of the lowercased id: "cn" ids (without "tw") first,
     * then "hk", then ids in no group, then "tw" last; within a group it orders alphabetically.
     * For example, x = "a-tw", y = "b-hk": x contains "tw" and y does not, so it returns 1 and the
     * hk id sorts first. "zh-CN-language" as x always returns -1.
     */
    private static int compareChineseVoices(String x, String y){
        if(x.equals("zh-CN-language")){
            return -1;
        }
        String xx = x.toLowerCase();
        String yy = y.toLowerCase();
        if(xx.contains("tw")){
            if(yy.contains("tw")){
                return xx.compareTo(yy);
            }else {
                return 1;
            }
        }
        if(xx.contains("cn")){
            if(yy.contains("cn") && !yy.contains("tw")){
                return xx.compareTo(yy);
            }else {
                return -1;
            }
        }
        if(xx.contains("hk")){
            if(yy.contains("tw")){
                return -1;
            }
            if(yy.contains("cn")){
                return 1;
            }
            if(yy.contains("hk")){
                return xx.compareTo(yy);
            }
            return -1;
        }
        if(yy.contains("tw")){
            return -1;
        }
        if(yy.contains("cn") || yy.contains("hk")){
            return 1;
        }
        return 0;
    }

    /**
     * Sort order for English voice ids: "us", then "gb", then "au", then "in". Matching is by
     * substring on the whole lowercased id, and "in" is tested first, so any id containing "in"
     * anywhere sorts last. Ids in no group sort after "au" and before "in", and compare as 0
     * among themselves.
     */
    private static int compareEnglishVoices(String x, String y){
        // Returns -1 for this id even against itself; onInit removes the key before sorting, so
        // the comparator does not see it there.
        if(x.equals("en-GB-language")){
            return -1;
        }
        String xx = x.toLowerCase();
        String yy = y.toLowerCase();
        if(xx.contains("in")){
            if(yy.contains("in")){
                return xx.compareTo(yy);
            }else {
                return 1;
            }
        }
        if(xx.contains("us")){
            if(yy.contains("us") && !yy.contains("in")){
                return xx.compareTo(yy);
            }else {
                return -1;
            }
        }
        // Trace: x = "en-gb-x", y = "en-au-y": x has no "in" or "us" but has "gb"; y has none of
        // "in", "us", "gb", so -1 and the gb id comes first.
        if(xx.contains("gb")){
            if(yy.contains("in")){
                return -1;
            }else if(yy.contains("us")){
                return 1;
            }else if(yy.contains("gb")){
                return xx.compareTo(yy);
            }
            return -1;
        }
        if(xx.contains("au")){
            if(yy.contains("in")){
                return -1;
            }else if(yy.contains("us")){
                return 1;
            }else if(yy.contains("gb")){
                return 1;
            }else if(yy.contains("au")){
                return xx.compareTo(yy);
            }
            return -1;
        }
        if(yy.contains("in")){
            return -1;
        }
        if(yy.contains("us") || yy.contains("gb") || yy.contains("au")){
            return 1;
        }
        return 0;
    }

    /**
     * Arguments are an empty Bundle; the fragment reads no arguments.
     */
    public static VoiceSettingFragment newInstance() {
        VoiceSettingFragment fragment = new VoiceSettingFragment();

        //pass arguments to Fragment using Bundle if needed
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Copies the keys into a new list, so sorting never reorders or changes the map's key set.
     */
    private List<String> sortChineseVoices(Set<String> sett){
      List<String> asList = new ArrayList<>(sett);
      Collections.sort(asList, (o1, o2) -> compareChineseVoices(o1,o2));
      return asList;
    }

    private List<String> sortEnglishVoices(Set<String> sett){
        List<String> asList = new ArrayList<>(sett);
        Collections.sort(asList, (o1, o2) -> compareEnglishVoices(o1,o2));
        return asList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity or this cast throws. The adapters wrap the same list
        // objects that onInit later clears and refills, so notifyDataSetChanged is enough to
        // refresh the spinners.
        activity = (BaseActivity) getActivity();
        context = activity;
        englishVoices =new ArrayList<>();
        chineseVoices = new ArrayList<>();
        englishAdapter = new SpinnerListAdapter(activity,englishVoices);
        chineseAdapter = new SpinnerListAdapter(activity, chineseVoices);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_voice_setting, container, false);
        scrollLayout = rootView.findViewById(R.id.scroll_layout);
        engineText = rootView.findViewById(R.id.engine);
        helpText = rootView.findViewById(R.id.help);
        Drawable background;
        // nightMode 1 gives a black background; any other value gives white.
        if (activity.nightMode == 1) {
            background = new ColorDrawable(Color.BLACK);
        } else {
            background = new ColorDrawable(Color.WHITE);
        }
        scrollLayout.setBackground(background);
        googleButton = rootView.findViewById(R.id.google);
        googleButton.setOnClickListener(this::openGooglePlay);
        settingsButton = rootView.findViewById(R.id.settings);
        settingsButton.setOnClickListener(this::openTtsSettings);
        enSpinner = rootView.findViewById(R.id.en_spinner);
        cnSpinner = rootView.findViewById(R.id.cn_spinner);
        enSpinner.setAdapter(englishAdapter);
        cnSpinner.setAdapter(chineseAdapter);
        englishBox = rootView.findViewById(R.id.englishBox);
        chineseBox = rootView.findViewById(R.id.chineseBox);

        autoCheckBox = rootView.findViewById(R.id.auto);
        // The stored value is applied before the listener is attached, so this setChecked does not
        // write the preference back.
        autoCheckBox.setChecked(PrefsStore.isAts());
        autoCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onAutoCheckChanged(compoundButton, b));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the static reference so TtsSpeaker no longer points at this fragment once its
        // views are gone.
        TtsSpeaker.initListener = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a return from system settings the speaker is recreated first; otherwise the lists
        // are rebuilt at once from the current static maps.
        if(needsInit){
            onInit(TextToSpeech.SUCCESS);
        }else {
            TtsSpeaker.recreate();
        }
    }

    @Override
    public void onInit(int i) {
        // Resets the flag so that later resumes rebuild directly again.
        needsInit = true;
        String engine = TtsSpeaker.getEngineLabel(TtsSpeaker.engineName);
        String engineInfo = "Current Engine : " + engine;
        String helpInfo = "";
        // checkLanguageAvailable returns values below LANG_AVAILABLE for missing data or
        // unsupported languages. With no speaker instance, no help is shown.
        if(TtsSpeaker.instance != null && TtsSpeaker.instance.checkLanguageAvailable(Locale.CHINA) < TextToSpeech.LANG_AVAILABLE){
            helpInfo += "\nPlease install Chinese voice data!\n\n";
            helpInfo += "HELP:\n" +
                    "1.Tap at 'VOICE SETTINGS' button.\n" +
                    "2.Select desired TTS engine:\n" +
                    "\t-Google Text-to-speech engine.\n" +
                    "\t-Samsung text-to-speech engine.\n" +
                    "\t-Or other text-to-speech engine such as Acapela TTS or Vocalizer TTS. (You can install them from the Play Store.)\n" +
                    "3.Next to the desired search engine, tap the Settings icon.\n" +
                    "4.Tap Install voice data.";
        }
        // English help appears only when both US and UK English are unavailable; either one is
        // enough.
        if(TtsSpeaker.instance != null && TtsSpeaker.instance.checkLanguageAvailable(Locale.US) < TextToSpeech.LANG_AVAILABLE && TtsSpeaker.instance.checkLanguageAvailable(Locale.UK) < TextToSpeech.LANG_AVAILABLE){
            helpInfo += "\nPlease install English voice data!\n\n";
            helpInfo += "HELP:\n" +
                    "1.Tap at 'VOICE SETTINGS' button.\n" +
                    "2.Select desired TTS engine:\n" +
                    "\t-Google Text-to-speech engine.\n" +
                    "\t-Samsung text-to-speech engine.\n" +
                    "\t-Or other text-to-speech engine such as Acapela TTS or Vocalizer TTS. (You can install them from the Play Store.)\n" +
                    "3.Next to the desired search engine, tap the Settings icon.\n" +
                    "4.Tap Install voice data.";
        }
        helpText.setText(helpInfo);
        engineText.setText(engineInfo);
        // These locals are the shared static maps, not copies; the local chineseVoices hides the
        // field of that name, hence the explicit this. below.
        HashMap<String, Voice> googleVoices = TtsSpeaker.googleVoices;
        HashMap<String, Voice> chineseVoices = TtsSpeaker.chineseVoices;
        this.englishVoices.clear();
        this.chineseVoices.clear();
        // English voices are listed only for the Google or Samsung engine names; for other engines
        // the English list stays empty after the clear above.
        if((TtsSpeaker.engineName.equals("com.google.android.tts") || TtsSpeaker.engineName.equals("com.samsung.SMT")) && googleVoices != null){

            // Puts "en-GB-language" first by adding it by hand and removing it from the shared map
            // before sorting. It is put back at the end of this block, so the map is changed only
            // while this block runs.
            Voice remove = googleVoices.get("en-GB-language");
            if(remove != null){
                this.englishVoices.add(new WordPair(TtsSpeaker.getVoiceDisplayName("en-GB-language"), "en-GB-language"));
                googleVoices.remove("en-GB-language");
            }
            List<String> engVoiceList = sortEnglishVoices(googleVoices.keySet());
            for (String voice : engVoiceList){
                this.englishVoices.add(new WordPair(TtsSpeaker.getVoiceDisplayName(voice), voice));
            }

            // Selects the entry whose id equals the stored preference. If none matches, the
            // spinner position and englishSelected keep their earlier values.
            for(int a=0; a<this.englishVoices.size(); a++){
                String ttsLang = PrefsStore.getTtsLanguage();
                if(this.englishVoices.get(a).reading.equals(ttsLang)){
                    enSpinner.setSelection(a);
                    englishSelected = a;
                    break;
                }
            }
            englishAdapter.notifyDataSetChanged();
            // A new listener replaces the previous one on each onInit.
            enSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if(position != englishSelected){
                        PrefsStore.setTtsLanguage(VoiceSettingFragment.this.englishVoices.get(position).reading);
                        // Saves the chosen id, then passes the English sample sentence to the
                        // activity so the new voice can be heard.
                        activity.translateAsync(englishSample);
                    }
                    englishSelected = position;

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            if(remove != null) {
                googleVoices.put("en-GB-language", remove);
            }
        }


        if(chineseVoices != null){

            // Same approach as the English block: "zh-CN-language" is listed first, removed for
            // sorting and restored afterwards. Unlike English, this runs for any engine whenever
            // the map exists.
            Voice remove = chineseVoices.get("zh-CN-language");
            if(remove != null){
                this.chineseVoices.add(new WordPair(TtsSpeaker.getVoiceDisplayName("zh-CN-language"), "zh-CN-language"));
                chineseVoices.remove("zh-CN-language");
            }
            List<String> cnVoiceList = sortChineseVoices(chineseVoices.keySet());
            for (String voice : cnVoiceList){
                this.chineseVoices.add(new WordPair(TtsSpeaker.getVoiceDisplayName(voice), voice));
            }

            for(int a=0; a<this.chineseVoices.size(); a++){
                String ttsLang = PrefsStore.getCnvLanguage();
                if(this.chineseVoices.get(a).reading.equals(ttsLang)){
                    cnSpinner.setSelection(a);
                    chineseSelected = a;
                    break;
                }
            }
            chineseAdapter.notifyDataSetChanged();
            cnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if(position != chineseSelected){
                        PrefsStore.setCnvLanguage(VoiceSettingFragment.this.chineseVoices.get(position).reading);
                        // Saves the chosen Chinese voice id and passes the Chinese sample sentence
                        // to the activity.
                        activity.translateToChineseAsync(chineseSample);
                    }
                    chineseSelected = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            if(remove != null) {
                chineseVoices.put("zh-CN-language", remove);
            }
        }
        // The store button is offered only while the Google speech package is not installed.
        if(App.isPackageInstalled("com.google.android.tts")){
            googleButton.setVisibility(View.GONE);
        }else {
            googleButton.setVisibility(View.VISIBLE);
        }
        settingsButton.setVisibility(View.VISIBLE);

        chineseBox.setVisibility(View.VISIBLE);
        englishBox.setVisibility(View.VISIBLE);

        // Boxes are hidden for a null or empty map. This runs after the removed first entries are
        // put back, so a map holding only that entry still counts as non-empty.
        if(chineseVoices == null || chineseVoices.size() == 0) {
            chineseBox.setVisibility(View.GONE);
        }
        if(googleVoices == null || googleVoices.size() == 0){
            englishBox.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the checkbox state to PrefsStore on every change; the view arguments are not used.
     */
    private static void onAutoCheckChanged(CompoundButton compoundButton, boolean b) {
        PrefsStore.setAts(b);
    }

    /**
     * Only defers to the superclass; the activity and context fields are set in onCreate.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

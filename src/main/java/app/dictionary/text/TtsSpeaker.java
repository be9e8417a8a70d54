/*
 * Keeps one shared TextToSpeech engine behind a static singleton and speaks text with a chosen
 * locale or voice. getInstance and recreate build the engine with the instance as both its init
 * listener and its progress listener. onInit records the default engine package, fills the static
 * voice maps through loadVoices, replays any text the engine refused earlier, and then tells
 * initListener the status. releaseIfIdle and recreate shut the engine down, and the next
 * getInstance builds a new one. The voice maps are static and are refilled on each successful
 * init.
 */
package app.dictionary.text;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import info.thana.dictionarychinese.App;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class TtsSpeaker extends UtteranceProgressListener implements TextToSpeech.OnInitListener {
    /**
     * Set in onInit: the default engine's package, or "-" after a failed init; loadVoices chooses
     * its name checks by this value.
     */
    public static String engineName = "";
    /**
     * Optional outside listener, told each init status after the voices have been loaded.
     */
    public static TextToSpeech.OnInitListener initListener;
    public static TtsSpeaker instance;
    /**
     * Text from the last speak call, kept static so onInit can speak it once the engine is ready.
     * It is cleared once the engine accepts the text, so a later init does not speak it again.
     */
    private static String pendingText = "";

    /**
     * Accepted English voices keyed by upper-case country, then by voice name; filled for both the
     * Google and Samsung engines.
     */
    public static HashMap<String, HashMap<String, Voice>> googleVoicesByLocale = new HashMap<>();
    /**
     * Flat name-to-voice map of the same English voices, looked up by speakEnglish.
     */
    public static HashMap<String, Voice> googleVoices = new HashMap<>();
    /**
     * Accepted Chinese and Cantonese voices keyed by upper-case country, then by voice name.
     */
    public static HashMap<String, HashMap<String, Voice>> chineseVoicesByCountry = new HashMap<>();
    /**
     * Flat name-to-voice map of the same Chinese voices, looked up by speakChinese.
     */
    public static HashMap<String, Voice> chineseVoices = new HashMap<>();
    private TextToSpeech engine;
    /**
     * Applied by speak before each utterance; changed through setLocale.
     */
    private Locale locale = Locale.getDefault();

    // Only the voices listed below are kept; all others are skipped.
    private static void loadVoices(TextToSpeech ttsEngine) {
        // Emptied first so a re-init, for example with another engine, leaves no voices from the
        // previous load.
        googleVoicesByLocale.clear();
        chineseVoicesByCountry.clear();
        googleVoices.clear();
        chineseVoices.clear();

        try {
            Set<Voice> voices = ttsEngine.getVoices();
            // TextToSpeech.getVoices returns null on error, in which case the maps stay empty.
            if (voices == null) return;

            for (Voice voice : voices) {
                // With the Android quality constants, QUALITY_NORMAL (300) and above pass, while
                // QUALITY_LOW (200) and below are skipped.
                if (voice.getQuality() < 256) continue;
                Locale voiceLocale = voice.getLocale();
                if (voiceLocale == null) continue;

                String lang = voiceLocale.getLanguage();
                // Upper-casing makes the map keys uniform, for example "GB" or "US", whatever case
                // the engine uses.
                String country = voiceLocale.getCountry().toUpperCase();

                if (engineName != null && engineName.equals("com.google.android.tts")) {
                    if (lang.equalsIgnoreCase("EN")) {
                        // Names whose case breaks are accepted; the default continue skips the
                        // voice before it reaches any map.
                        switch (voice.getName()) {
                            case "en-gb-x-gba-local":
                            case "en-gb-x-gbb-local":
                            case "en-gb-x-gbc-local":
                            case "en-gb-x-gbd-local":
                            case "en-gb-x-fis-local":
                            case "en-gb-x-rjs-local":
                            case "en-gb-x-fis#male_3-local":
                            case "en-gb-x-fis#female_3-local":
                            case "en-gb-x-rjs#male_1-local":
                            case "en-gb-x-rjs#female_1-local":
                            case "en-GB-language":

                            case "en-au-x-afh-local":
                            case "en-au-x-aub-local":
                            case "en-au-x-auc-local":

                            case "en-in-x-ene-local":
                            case "en-in-x-cxx-local":
                            case "en-in-x-ahp-local":

                            case "en-us-x-sfg-local":
                            case "en-us-x-tpd-local":
                            case "en-us-x-sfg#female_1-local":
                            case "en-us-x-sfg#male_1-local":
                                break;
                            default:
                                continue;
                        }

                        // Gets or creates the per-country map; a second voice with the same name
                        // replaces the first.
                        HashMap<String, Voice> enMap = googleVoicesByLocale.get(country);
                        if (enMap == null) {
                            enMap = new HashMap<>();
                            enMap.put(voice.getName(), voice);
                            googleVoicesByLocale.put(country, enMap);
                        } else {
                            enMap.put(voice.getName(), voice);
                        }
                        googleVoices.put(voice.getName(), voice);
                    } else if (lang.equalsIgnoreCase("ZH") || lang.equalsIgnoreCase("YUE")) {
                        switch (voice.getName()) {
                            case "yue-hk-x-jar-local":
                            case "cmn-cn-x-ccc-local":
                            case "cmn-cn-x-ccd-local":
                            case "cmn-cn-x-cce-local":
                            case "cmn-cn-x-ssa-local":
                            case "cmn-tw-x-ctc-local":
                            case "cmn-tw-x-ctd-local":
                            case "cmn-tw-x-cte-local":
                            case "zh-CN-language":
                                break;
                            default:
                                continue;
                        }

                        HashMap<String, Voice> zhMap = chineseVoicesByCountry.get(country);
                        if (zhMap == null) {
                            zhMap = new HashMap<>();
                            zhMap.put(voice.getName(), voice);
                            chineseVoicesByCountry.put(country, zhMap);
                        } else {
                            zhMap.put(voice.getName(), voice);
                        }
                        chineseVoices.put(voice.getName(), voice);
                    }
                } else if (engineName != null && engineName.equals("com.samsung.SMT")) {
                    // Samsung codes are cut to two characters; a code shorter than two makes
                    // substring throw, which ends the loop in the catch below.
                    lang = lang.substring(0, 2);
                    country = country.substring(0, 2);

                    if (lang.equalsIgnoreCase("EN")) {
                        switch (voice.getName()) {
                            case "en-GB-SMTf00":
                            case "en-GB-SMTm00":
                            case "en-US-SMTf00":
                            case "en-US-SMTm00":
                            case "en-AU-SMTf00":
                            case "en-AU-SMTm00":
                            case "en-IN-SMTf00":
                                break;
                            default:
                                continue;
                        }

                        HashMap<String, Voice> enMap = googleVoicesByLocale.get(country);
                        if (enMap == null) {
                            enMap = new HashMap<>();
                            enMap.put(voice.getName(), voice);
                            googleVoicesByLocale.put(country, enMap);
                        } else {
                            enMap.put(voice.getName(), voice);
                        }
                        googleVoices.put(voice.getName(), voice);
                    } else if (lang.equalsIgnoreCase("ZH")) {
                        switch (voice.getName()) {
                            case "zh-CN-SMTf00":
                            case "zh-CN-SMTm00":
                            case "zh-TW-SMTf00":
                            case "zh-TW-SMTm00":
                            case "zh-HK-SMTf00":
                            case "zh-HK-SMTm00":
                                break;
                            default:
                                continue;
                        }

                        HashMap<String, Voice> zhMap = chineseVoicesByCountry.get(country);
                        if (zhMap == null) {
                            zhMap = new HashMap<>();
                            zhMap.put(voice.getName(), voice);
                            chineseVoicesByCountry.put(country, zhMap);
                        } else {
                            zhMap.put(voice.getName(), voice);
                        }
                        chineseVoices.put(voice.getName(), voice);
                    }
                }
            }
        } catch (Exception e) {
            // Only the per-country maps are emptied; googleVoices and chineseVoices keep whatever
            // was added before the exception.
            googleVoicesByLocale.clear();
            chineseVoicesByCountry.clear();
        }
    }

    /**
     * Builds the singleton on first use, or a new engine if releaseIfIdle shut the last one down;
     * the context is used only then. The engine initializes asynchronously, so voices and
     * engineName are ready only after onInit.
     */
    public static TtsSpeaker getInstance(Context context) {
        if (instance == null) {
            instance = new TtsSpeaker();
            instance.engine = new TextToSpeech(context, instance);
            instance.engine.setOnUtteranceProgressListener(instance);
        } else if (instance.engine == null) {
            instance.engine = new TextToSpeech(context, instance);
            instance.engine.setOnUtteranceProgressListener(instance);
        }

        return instance;
    }

    /**
     * Shuts down any current engine and replaces the singleton with a new one built on the
     * application context; the old instance is left with a null engine.
     */
    public static TtsSpeaker recreate() {
        if (instance != null && instance.engine != null) {
            instance.engine.shutdown();
            instance.engine = null;
        }

        instance = new TtsSpeaker();
		instance.engine = new TextToSpeech(App.getAppContext(), instance);
        instance.engine.setOnUtteranceProgressListener(instance);
        return instance;
    }

    /**
     * Does nothing while no instance exists yet (warmUpAsync builds it on a background thread).
     * It shuts down only when nothing is being spoken.
     */
    public static void releaseIfIdle() {
        // The isSpeaking check keeps an utterance in progress from being cut off.
        if (instance != null && instance.engine != null && !instance.engine.isSpeaking()) {
            instance.engine.shutdown();
            instance.engine = null;
        }
    }

	/**
	 * Needs a live engine; after releaseIfIdle, get one through getInstance first. QUEUE_FLUSH
	 * drops anything still queued. A non-SUCCESS result, as before init completes, keeps the text
	 * in pendingText for onInit to replay, and success clears it.
	 */
	public void speak(String text) {
        if (locale != null) {
            engine.setLanguage(locale);
        }

        pendingText = engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "") == TextToSpeech.SUCCESS ? "" : text;
    }

	/**
	 * The named voice is applied only if loadVoices accepted it; unknown or not-yet-loaded names
	 * skip setVoice.
	 */
	public void speakChinese(String text, String voiceName) {
        engine.setLanguage(Locale.CHINESE);
        Voice voice = chineseVoices.get(voiceName);
        if (voice != null) {
            engine.setVoice(voice);
        }

        pendingText = engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "") == TextToSpeech.SUCCESS ? "" : text;
    }

    /**
     * Same flow as speakChinese, but with Locale.ENGLISH and the googleVoices map.
     */
    public void speakEnglish(String text, String voiceName) {
        engine.setLanguage(Locale.ENGLISH);
        Voice voice = googleVoices.get(voiceName);
        if (voice != null) {
            engine.setVoice(voice);
        }

        pendingText = engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "") == TextToSpeech.SUCCESS ? "" : text;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // getDefaultEngine gives the default engine's package, which decides the name checks
            // applied in loadVoices.
            engineName = instance.engine.getDefaultEngine();
            loadVoices(instance.engine);
            // Replays through speak with the stored locale, even when the text came from
            // speakChinese or speakEnglish.
            if (pendingText != null && pendingText.length() > 0) {
                speak(pendingText);
            }
        } else {
            // "-" marks a failed init; getEngineLabel returns it unchanged.
            engineName = "-";
        }

        // Called after loadVoices, so the listener can read the filled voice maps.
        if (initListener != null) {
            initListener.onInit(status);
        }
    }

    /**
     * These progress callbacks are required by UtteranceProgressListener and do nothing here.
     */
    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
    }

    @Override
    public void onError(String utteranceId) {
    }

    /**
     * Maps the two engine packages handled in loadVoices to labels; any other value, including "-"
     * and "", is returned as given.
     */
    public static String getEngineLabel(String engineName) {
        if (engineName == null) return "Unknown";
        switch (engineName) {
            case "com.google.android.tts":
                return "GOOGLE TTS";
            case "com.samsung.SMT":
                return "SAMSUNG TTS";
            default:
                return engineName;
        }
    }

    /**
     * Maps the voice names accepted in loadVoices, plus a few language codes, to flag-prefixed
     * labels; unlisted names come back unchanged, and a null name throws because switch on a
     * String dereferences it.
     */
    public static String getVoiceDisplayName(String voiceName) {
        switch (voiceName) {
            case "zh-cn": return "🇨🇳 Mandarin";
            case "zh-tw": return "🇹🇼 Taiwanese Mandarin";
            case "yue-HK": return "🇭🇰 Hong Kong Cantonese";

            case "en-GB-SMTf00": return "🇬🇧 Sophia 👩";
            case "en-US-SMTf00": return "🇺🇸 Emma 👩";
            case "en-AU-SMTf00": return "🇦🇺 Ella 👩";

            case "en-GB-SMTm00": return "🇬🇧 Harry 👨";
            case "en-US-SMTm00": return "🇺🇸 Lucas 👨";
            case "en-AU-SMTm00": return "🇦🇺 Thomas 👨";

            case "en-IN-SMTf00": return "🇮🇳 Sri 👩";

            case "en-gb-x-fis-local": return "🇬🇧 Luna 👩";
            case "en-au-x-afh-local": return "🇦🇺 Ruby 👩";
            case "en-in-x-cxx-local": return "🇮🇳 Arya 👩";
            case "en-in-x-ene-local": return "🇮🇳 Pradesh 👨";
            case "en-us-x-sfg-local": return "🇺🇸 Emily 👩";
            case "en-gb-x-gba-local": return "🇬🇧 Natalie 👩";
            case "en-au-x-aub-local": return "🇦🇺 Jack 👨";
            case "en-us-x-tpd-local": return "🇺🇸 Mike 👨";
            case "en-au-x-auc-local": return "🇦🇺 Ella 👩";
            case "en-in-x-ahp-local": return "🇮🇳 Priya 👩";
            case "en-gb-x-fis#male_3-local": return "🇬🇧 Adam 👨";
            case "en-gb-x-gbb-local": return "🇬🇧 Jacob 👨";
            case "en-gb-x-fis#female_3-local": return "🇬🇧 Eve 👩";
            case "en-gb-x-gbc-local": return "🇬🇧 Olivia 👩";
            case "en-gb-x-rjs#female_1-local": return "🇬🇧 Caitlin 👩";
            case "en-gb-x-gbd-local": return "🇬🇧 Oliver 👨";
            case "en-gb-x-rjs#male_1-local": return "🇬🇧 Ben 👨";
            case "en-gb-x-rjs-local": return "🇬🇧 George 👨";
            case "en-us-x-sfg#male_1-local": return "🇺🇸 Michael 👨";
            case "en-us-x-sfg#female_1-local": return "🇺🇸 Mia 👩";

            case "zh-TW-SMTf00": return "🇹🇼 Hsuan 👩";
            case "zh-TW-SMTm00": return "🇹🇼 Tsiang 👨";
            case "zh-HK-SMTf00": return "🇭🇰 Lam 👩";
            case "zh-HK-SMTm00": return "🇭🇰 Wong 👨";

            case "zh-CN-SMTf00": return "🇨🇳 Chunhua 👩";
            case "zh-CN-SMTm00": return "🇨🇳 Jinping 👨";
            case "cmn-tw-x-ctc-local": return "🇹🇼 yingwen 👩";
            case "cmn-tw-x-ctd-local": return "🇹🇼 Chienhung 👨";
            case "cmn-tw-x-cte-local": return "🇹🇼 Hsian 👨";
            case "yue-hk-x-jar-local": return "🇭🇰 Cantonese 1 👩";
            case "cmn-cn-x-ssa-local": return "🇨🇳 Jiajia 👩";
            case "cmn-cn-x-ccc-local": return "🇨🇳 Meimei 👩";
            case "cmn-cn-x-ccd-local": return "🇨🇳 Zhangwei 👨";
            case "cmn-cn-x-cce-local": return "🇨🇳 Ma 👨";

            case "en-GB-language":
                return "🇬🇧 Default";
            case "en-US-language":
            case "en-IN-language":
            case "en-AU-language":
                return "Default";
            case "zh-CN-language":
                return "🇨🇳 Default";
            default: return voiceName;
        }
    }

    /**
     * Returns the engine's availability code for the locale, such as TextToSpeech.LANG_AVAILABLE
     * or LANG_NOT_SUPPORTED.
     */
    public int checkLanguageAvailable(Locale locale) {
        return engine.isLanguageAvailable(locale);
    }

    /**
     * Returns this for chaining; the locale takes effect on the next speak call, and null makes
     * speak leave the engine's language as it is.
     */
    public TtsSpeaker setLocale(Locale locale){
        this.locale = locale;
        return this;
    }
}

/*
 * Gives the rest of the app one static entry point for dictionary, bookmark, history and
 * vocabulary data. Synchronized getters create four database helpers on first use, cache them in
 * static fields and always build them with App.getAppContext(). Most public methods forward one
 * call to the cached DictionaryDatabase. The database directory comes from preference key "P" in
 * PrefsStore.prefs, falling back to a fixed default: BookmarkDb reads it, and initDatabasePath
 * overwrites it. Logic of its own covers search-key parsing, plain-text formatting of lookup
 * results, part-of-speech labels, choosing a bookmark's language, retry loops for quiz queries and
 * two threads that write history rows.
 */
package app.data;

import app.dictionary.text.Deinflector;
import app.dictionary.text.PrefsStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.SparseArray;

import app.model.AcademicEntry;
import app.model.AffixEntry;
import app.model.Bookmark;
import app.model.Category;
import app.model.CharacterInfo;
import app.model.Definition;
import app.model.EntryGroups;
import app.model.ExampleSentence;
import app.model.HistoryEntry;
import app.model.IrregularVerbForms;
import app.model.Language;
import app.model.LevelThreshold;
import app.model.Radical;
import app.model.SearchKey;
import app.model.SynonymGroup;
import app.model.WordEntry;

import info.thana.dictionarychinese.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DictionaryFacade {

    /**
     * Used when no path is stored under "P". initDatabasePath replaces it in memory with the app
     * files directory.
     */
    private static String dataPath = "/data/data/info.thana.dictionarychinese/databases/";

    /**
     * These four fields start null and are filled by their synchronized getters, which keep one
     * instance each for the process. They are public, so a direct assignment here bypasses the
     * getters.
     */
    public static BookmarkDb bookmarkDb;
    public static DictionaryDatabase dictionaryDb;
    public static HistoryDb historyDb;
    public static VocabDb vocabDb;

    /**
     * Filled once by getWordSet and kept afterwards.
     */
    public static HashSet<String> wordSet;

    public static String cachedWord;

    /**
     * The file name passed to VocabDb when getVocabDb first builds it.
     */
    public static String vocabDbFile = "vo.db";

    public static String prefsFileName = "P_x";
    public static String constantTwo = "T_x";
    public static String constantThree = "Q_x";
    public static String constantFour = "h";
    public static String textSizeKey = "Txx";
    public static String constantSix = "Px2";

    /** Int key in the prefsFileName file: background 0 white, 1 black (night mode). */
    public static String backgroundKey = "Bg";
    /** Int key in the prefsFileName file: 1 asks before exiting (settings check box 1). */
    public static String checkBox1Key = "C1";
    /** Boolean key in the prefsFileName file: hide the search options (settings check box 5). */
    public static String checkBox5Key = "C5";
    /** Boolean key set by AboutActivity. */
    public static String KEY_LOW_EXP = "lowExp";

    /**
     * Forwarders like this one resolve DictionaryDatabase through getDictionaryDb on every call,
     * so the first call made on any thread creates the database on that thread.
     */
    public static String getEntryByWord(String key) {
        return getDictionaryDb(App.getAppContext()).getChineseForEnglish(key);
    }

    /**
     * Holds the class lock while checking and creating, so concurrent first calls share one
     * VocabDb.
     */
    private static synchronized VocabDb getVocabDb(Context context) {
        if (vocabDb != null) {
            return vocabDb;
        }

        vocabDb = new VocabDb(context, vocabDbFile);

        return vocabDb;
    }

    public static List<String> getSuggestionsFor(String key) {
        return getDictionaryDb(App.getAppContext()).getTranslations(key);
    }

    public static List<Category> getCategories() {
        return getVocabDb(App.getAppContext()).getCategories();
    }

    public static List<WordEntry> searchEntries(String key) {
        return getDictionaryDb(App.getAppContext()).getEntriesByKey(key);
    }

    public static Category getCategory(String category) {
        return getVocabDb(App.getAppContext()).getCategory(category);
    }

    public static WordEntry findEntry(String query) {
        return getDictionaryDb(App.getAppContext()).getEntryBySimplified(query);
    }

    public static List<AcademicEntry> getPhrases(String category) {
        return getVocabDb(App.getAppContext()).getCategoryEntries(category);
    }

    public static List<SynonymGroup> getSynonyms(String query) {
        return getDictionaryDb(App.getAppContext()).getSetsForWord(query);
    }

    public static String getPinyinOf(String word) {
        return getDictionaryDb(App.getAppContext()).getCharByPinyin(word);
    }

    public static WordEntry findEntryByPinyin(String query) {
        return getDictionaryDb(App.getAppContext()).getEntryWithMeanings(query);
    }

    public static String getCombinedText(String pinyin, String word) {
        return getDictionaryDb(App.getAppContext()).resolveCharacter(pinyin, word);
    }

    public static List<WordEntry> getEntriesByLevel(int level) {
        return getDictionaryDb(App.getAppContext()).getWordsByHskLevel(level);
    }

    public static String getHighlightedText(String word, int hint) {
        return getDictionaryDb(App.getAppContext()).getDefinitionSummary(word, hint);
    }

    public static List<WordEntry> getEntriesByIndex(int index) {
        return getDictionaryDb(App.getAppContext()).getWordsByTocflLevel(index);
    }

    public static ArrayList<Definition> getDefinitions(String word) {
        return getDictionaryDb(App.getAppContext()).getWebsterEntries(word);
    }

    public static List<WordEntry> searchByTranslation(String translation) {
        return getDictionaryDb(App.getAppContext()).getWordsByClassifier(translation);
    }

    public static List<String> getExampleSentences(String word) {
        return getDictionaryDb(App.getAppContext()).getSimilarWords(word);
    }

    /**
     * Splits a search string into a SearchKey. A leading "-" or "." marks an exclusion and is
     * stripped, but only when more text follows, so "-" alone stays the term. The query must be
     * non-empty: "" pads to "_", and substring(0, 2) on that then throws. Example: "-ab" gives
     * negated true, term "ab", letter "A" and isEnglish true.
     */
    public static SearchKey buildSearchKey(String query) {
        SearchKey searchKey = new SearchKey();

        // filter exclusion keyword
        if (query.length() > 1) {
            // Only "-" or "." in first position counts. It is stripped before term is set, so term
            // never holds the marker.
            String symbol = query.substring(0,1);
            if (symbol.equals("-") || symbol.equals(".")) {
                searchKey.negated = true;
                query = query.substring(1);
            }
        }

        searchKey.term = query;

        // Padding lets the two-character split below work on one-character input: "a" becomes
        // "a_", then "A_", giving letter "A" and isEnglish true.
        if (query.length() < 2) {
            query = query.concat("_");
        }
        query = query.substring(0, 2).toUpperCase();
        String letter1 = query.substring(0, 1);
        String letter2 = query.substring(1);

        // The test runs after uppercasing, so lowercase Latin letters also count as English.
        // Anything else, including digits, takes the other branch. bucket is assigned only in that
        // other branch.
        if (letter1.equals("A") || letter1.equals("B") || letter1.equals("C") || letter1.equals("D") || letter1.equals("E") ||
                letter1.equals("F") || letter1.equals("G") || letter1.equals("H") || letter1.equals("I") || letter1.equals("J") ||
                letter1.equals("K") || letter1.equals("L") || letter1.equals("M") || letter1.equals("N") || letter1.equals("O") ||
                letter1.equals("P") || letter1.equals("Q") || letter1.equals("R") || letter1.equals("S") || letter1.equals("T") ||
                letter1.equals("U") || letter1.equals("V") || letter1.equals("W") || letter1.equals("X") || letter1.equals("Y") ||
                letter1.equals("Z")) {
            searchKey.isEnglish = true;
        } else {
            searchKey.isEnglish = false;

            // These Thai vowels are written before the consonant they follow in speech, so the
            // second character becomes the bucket: "ไก่" gives letter "ไ" and bucket "ก".
            if (letter1.equals("เ") || letter1.equals("แ") || letter1.equals("โ") || letter1.equals("ไ") || letter1.equals("ใ")) {
                searchKey.bucket = letter2;
            } else {
                searchKey.bucket = letter1;
            }
        }
        // letter is the uppercased first character for every query, English or not.
        searchKey.letter = letter1;
        return searchKey;
    }

    public static List<String> getTags(String word) {
        return getDictionaryDb(App.getAppContext()).getRelatedWords(word);
    }

    public static List<String> getSuggestions(String word) {
        return getDictionaryDb(App.getAppContext()).getClassifiersFor(word);
    }

    public static CharacterInfo findCharacter(String query) {
        return getDictionaryDb(App.getAppContext()).getCharacterDetail(query);
    }

    public static List<String> getAllWords() {
        return getDictionaryDb(App.getAppContext()).getClassifiers();
    }

    public static List<CharacterInfo> getCharactersByLevel(int level) {
        return getDictionaryDb(App.getAppContext()).getTopCharacters(level);
    }

    public static List<AcademicEntry> findPhrases(String query) {
        return getDictionaryDb(App.getAppContext()).getComponentCharCounts(query);
    }

    public static CharacterInfo findCharacterByWord(String query) {
        return getDictionaryDb(App.getAppContext()).getCharacterPinyin(query);
    }

    public static List<AcademicEntry> getPhrasesByFlag(boolean homophonesOnly) {
        return getDictionaryDb(App.getAppContext()).getComponents(homophonesOnly);
    }

    public static List<CharacterInfo> getCharacterList(String query) {
        return getDictionaryDb(App.getAppContext()).getCharactersWithComponent(query);
    }

    /**
     * A freq of 0 selects the plain compound lookup; any other value is passed on as a rank to
     * getCompoundsByZiRank.
     */
    public static List<String> getRelatedEntries(String query, int freq) {
        DictionaryDatabase dictDb = getDictionaryDb(App.getAppContext());
        if (freq == 0) {
            return dictDb.getCompoundChars(query);
        } else {
            return dictDb.getCompoundsByZiRank(query, freq);
        }
    }

    public static List<CharacterInfo> searchCharacters(String query, String query2) {
        return getDictionaryDb(App.getAppContext()).getCharactersWithComponents(query, query2);
    }

    public static List<WordEntry> getAllEntries() {
        return getDictionaryDb(App.getAppContext()).getConjunctions();
    }

    public static List<CharacterInfo> findCharacterCompounds(String query) {
        return getDictionaryDb(App.getAppContext()).getCharactersByPinyin(query);
    }

    /**
     * Initializes PrefsStore first if needed. If prefs are still null it falls back to dataPath,
     * which initDatabasePath may already have changed.
     */
    public static String getDatabasePath() {
        if (PrefsStore.prefs == null) {
            PrefsStore.initPrefs();
        }

        if (PrefsStore.prefs != null) {
            String defaultPath = PrefsStore.prefs.getString("P", dataPath);
            return defaultPath;
        } else {
            return dataPath;
        }
    }

    public static List<CharacterInfo> getCharactersFor(String query) {
        return getDictionaryDb(App.getAppContext()).getCharactersByRadical(query);
    }

    public static String getDecomposition(String word) {
        return getDictionaryDb(App.getAppContext()).getDecomposition(word);
    }

    public static Cursor getEntryCursor(String query) {
        return getDictionaryDb(App.getAppContext()).queryCharsByRadical(query);
    }

    /**
     * The caller sets word before start(). The thread looks up getDefinition and adds one
     * HistoryEntry. getDefinition must not return null, because length() is called on it.
     */
    public static class TranslationThread extends Thread {
        public String word;

        @Override
        public void run() {
            String word = this.word;

            if (word != null) {
                String translation = getDefinition(word);
                // A result of zero or one character is stored as an empty description, so a
                // one-letter definition never reaches history.
                if (translation.length() > 1) {
                    HistoryDb hdb = getHistoryDb(App.getAppContext());
                    HistoryEntry hi = new HistoryEntry();
                    hi.word = word;
                    hi.description = translation;

                    hdb.addEntry(hi);
                } else {
                    HistoryDb hdb = getHistoryDb(App.getAppContext());
                    HistoryEntry hi = new HistoryEntry();
                    hi.word = word;
                    hi.description = "";

                    hdb.addEntry(hi);
                }
            }
        }
    }

    /**
     * Returns DictionaryDatabase.queryAllCharacters; the history database is not read here. The
     * caller must close the cursor.
     */
    public static Cursor getHistoryCursor() {
        return getDictionaryDb(App.getAppContext()).queryAllCharacters();
    }

    public static int getHistoryCount() {
        HistoryDb hdb = getHistoryDb(App.getAppContext());

        if (hdb == null) {
            return 0;
        }

        int count = hdb.getCount();

        return count;
    }

    /**
     * Same lazy, class-locked pattern as the other getters; a constructor exception leaves
     * historyDb null so the next call retries.
     */
    private static synchronized HistoryDb getHistoryDb(Context context) {
        if (historyDb != null) {
            return historyDb;
        }

        historyDb = new HistoryDb(context);

        return historyDb;
    }

    public static List<WordEntry> getEntriesFor(String query) {
        return getDictionaryDb(App.getAppContext()).getHomophoneEntries(query);
    }

    /**
     * Runs only when context is non-null and word is non-empty, yet the history database is
     * fetched with App.getAppContext(), so context only acts as a gate. The description is the
     * comma-joined meanings from describeTypes, or "" when that text is one character or shorter.
     */
    public static class WordTypeThread extends Thread {
        public String word;
        public Context context;

        @Override
        public void run() {
            if (context != null) {
                if (word != null && word.length() > 0) {
                    String wordTypeString = describeTypes(word);
                    if (wordTypeString.length() > 1) {
                        HistoryDb hdb = getHistoryDb(App.getAppContext());
                        HistoryEntry hi = new HistoryEntry();
                        hi.word = word;
                        hi.description = wordTypeString;

                        hdb.addEntry(hi);
                    } else {
                        HistoryDb hdb = getHistoryDb(App.getAppContext());
                        HistoryEntry hi = new HistoryEntry();
                        hi.word = word;
                        hi.description = "";

                        hdb.addEntry(hi);
                    }
                }
            }
        }
    }

    /**
     * The one getter every forwarder uses. It is public so callers outside the facade get the same
     * cached instance.
     */
    public static synchronized DictionaryDatabase getDictionaryDb(Context context) {
        if (dictionaryDb != null) {
            return dictionaryDb;
        }

        dictionaryDb = new DictionaryDatabase(context);

        return dictionaryDb;
    }

    public static String lookupCleaned(String query) {
        // With the Unicode flag, \W keeps letters of every script, CJK included, so only
        // punctuation, spaces and digits are removed, and underscores stay. For example,
        // "中国。2" becomes "中国".
        query = query.replaceAll("(?U)[\\W\\d]", "");

        DictionaryDatabase db = getDictionaryDb(App.getAppContext());
        return db.getEnglishByChinese(query);
    }

    public static List<WordEntry> getWordEntries() {
        return getDictionaryDb(App.getAppContext()).getDeterminers();
    }

    public static List<WordEntry> getRecentEntries() {
        return getDictionaryDb(App.getAppContext()).getEnglishWords();
    }

    /**
     * The argument is compared with the word column of Bookmarks, not with the stored description.
     */
    public static boolean isBookmarked(String translation) {
        BookmarkDb db = getBookmarkDb(App.getAppContext());
        return db.hasBookmark(translation);
    }

    public static String getTranslation(String word) {
        return getDictionaryDb(App.getAppContext()).getMeaningsPreview(word);
    }

    public static boolean hasEntry(String key) {
        return getDictionaryDb(App.getAppContext()).hasClassifier(key);
    }

    public static String getFormattedTranslation(int index, String word) {
        return getDictionaryDb(App.getAppContext()).getMeaningsById(index, word);
    }

    /**
     * Matching ignores case because of toLowerCase, so "VT" gives "VERB transitive". Unknown codes
     * give "-", and a null part throws.
     */
    public static String expandPartOfSpeech(String part) {
        String partName;

        switch (part.toLowerCase()) {
            case "n":
                partName = "NOUN";
                break;
            case "v":
                partName = "VERB";
                break;
            case "q":
                partName = "QUESTION WORD";
                break;
            case "end":
                partName = "ENDING WORD";
                break;
            case "a":
                partName = "ADJECTIVE";
                break;
            case "neg":
                partName = "NEGATIVE";
                break;
            case "int":
                partName = "INTERJECTION";
                break;
            case "c":
                partName = "CONJUNCTION";
                break;
            case "det":
                partName = "DETERMINATOR";
                break;
            case "p":
                partName = "PREPOSITION";
                break;
            case "pf":
                partName = "PREFIX";
                break;
            case "pn":
                partName = "PRONOUN";
                break;
            case "ab":
                partName = "ABBREVIATE";
                break;
            case "ph":
                partName = "PHRASAL VERB";
                break;
            case "vt":
                partName = "VERB transitive";
                break;
            case "ar":
                partName = "ARTICLE";
                break;
            case "av":
                partName = "ADVERB";
                break;
            case "aux":
                partName = "AUXILIARY";
                break;
            case "sf":
                partName = "SUFFIX";
                break;
            case "sl":
                partName = "SLANG";
                break;
            case "r":
                partName = "CLASSIFIER";
                break;
            case "vi":
                partName = "VERB intransitive";
                break;
            case "idm":
                partName = "IDIOM";
                break;
            default:
                partName = "-";
                break;
        }

        return partName;
    }

    public static List<AffixEntry> getRadicals(String query) {
        return getDictionaryDb(App.getAppContext()).getAffixesForWord(query);
    }

    public static List<WordEntry> getMatchingEntries(String query) {
        return getDictionaryDb(App.getAppContext()).getWordDetails(query);
    }

    /**
     * Returns at once; the history row is written later on the new thread, so a caller reading
     * history right after may not see it yet.
     */
    public static void lookupInBackground(String word) {
        DictionaryFacade.TranslationThread tt = new DictionaryFacade.TranslationThread();
        tt.word = word;
        tt.start();
    }

    /**
     * Unlike getDatabasePath this does not initialize PrefsStore, so prefs must already be set.
     * apply() writes to disk asynchronously, but later getString calls on the same prefs see the
     * new value at once.
     */
    public static void setDatabasePath(String dataPath) {
        SharedPreferences.Editor editor = PrefsStore.prefs.edit();
        editor.putString("P", dataPath);
        editor.apply();
    }

    private static List<WordEntry> findWordTypes(String word) {
        return getDictionaryDb(App.getAppContext()).getEntriesForWord(word);
    }

    /**
     * Same pattern as lookupInBackground, using WordTypeThread, which records joined meanings
     * instead of a definition.
     */
    public static void recordLookup(String word) {
        DictionaryFacade.WordTypeThread wt = new DictionaryFacade.WordTypeThread();
        wt.context = App.getAppContext();
        wt.word = word;
        wt.start();
    }

    public static void clearHistory() {
        getHistoryDb(App.getAppContext()).clearAll();
    }

    public static String getDefinition(String word) {
        return getDictionaryDb(App.getAppContext()).getEnglishSuggestions(word);
    }

    public static EntryGroups getInflection(String query) {
        return getDictionaryDb(App.getAppContext()).getGroupedEntries(query);
    }

    public static List<String> getWordListFlagged(boolean unsaved) {
        return getDictionaryDb(App.getAppContext()).getWordList(unsaved);
    }

    public static HashMap<String, List<WordEntry>> getGroupedEntries(String query, HashMap<String, String> inflectedForms) {
        return getDictionaryDb(App.getAppContext()).groupSuggestions(query, inflectedForms);
    }

    public static Cursor getHistoryRange(long startMs, long endMs) {
        return getHistoryDb(App.getAppContext()).queryBetween(startMs, endMs);
    }

    /**
     * Only the detected codes "en" and "zh-cn" set a language; any other code leaves the field as
     * Bookmark initializes it. Example: an English word is stored with getDefinition's text and
     * lang 2. Every non-English word takes the else branch and uses getTranslation, but
     * insertBookmark stores lang 3 only for kChinese and 0 otherwise.
     */
    public static void addBookmark(String word) {
        if (word != null && word.length() > 0) {
            app.dictionary.text.Language displayLang = app.dictionary.text.Language.detect(word, null);

            Bookmark bookmark = new Bookmark();
            bookmark.word = word;
            String language = displayLang.code;

            switch (language) {
                case "en":
                    bookmark.language = Language.kEnglish;
                    break;
                case "zh-cn":
                    bookmark.language = Language.kChinese;
            }

            if (bookmark.language == Language.kEnglish) {
                bookmark.translation = DictionaryFacade.getDefinition(word);

                BookmarkDb db = getBookmarkDb(App.getAppContext());
                if (db != null) {
                    db.insertBookmark(bookmark);
                }
            } else {
                bookmark.translation = DictionaryFacade.getTranslation(word);

                BookmarkDb db = getBookmarkDb(App.getAppContext());
                if (db != null) {
                    db.insertBookmark(bookmark);
                }
            }
        }
    }

    private static synchronized BookmarkDb getBookmarkDb(Context context) {
        if (bookmarkDb != null) {
            return bookmarkDb;
        }

        bookmarkDb = new BookmarkDb(context);

        return bookmarkDb;
    }

    /**
     * Loads the set from DictionaryDatabase on first call and returns the same instance
     * afterwards, so callers that change it change it for everyone.
     */
    public static HashSet<String> getWordSet() {
        if (wordSet == null) {
            DictionaryDatabase db = getDictionaryDb(App.getAppContext());
            HashSet<String> words = db.loadWordSet();

            wordSet = words;
        }

        return wordSet;
    }

    /**
     * Delegates to BookmarkDb, which removes every row with that word.
     */
    public static void removeBookmark(String word) {
        BookmarkDb db = getBookmarkDb(App.getAppContext());
        db.removeBookmark(word);
    }

    public static AffixEntry getRadical(int index) {
        return getDictionaryDb(App.getAppContext()).getAffixById(index);
    }

    /**
     * The result is whatever getHskLevel returns for the word.
     */
    public static int countMatches(String word) {
        DictionaryDatabase db = getDictionaryDb(App.getAppContext());
        int count;
        count = db.getHskLevel(word);

        return count;
    }

    public static void deleteHistoryEntry(String word) {
        getHistoryDb(App.getAppContext()).deleteEntry(word);
    }

    /**
     * An empty word gives "-". With shortenOutput false, the result is getDefinition plus a
     * newline. With shortenOutput true, a single character yields "", since neither inner branch
     * runs. Words of 2 to 6 characters are listed character by character, and longer ones are
     * split into known words. Every line has the form "headword [pinyin]  : meaning".
     */
    public static String formatEntry(String word, boolean shortenOutput) {
        StringBuilder builder = new StringBuilder();

        int queryLength = word.length();
        if (queryLength == 0) {
            return "-";
        }

        if (shortenOutput) {
            if (queryLength > 1) {
                // Use short translation for displaying each character
                if (queryLength < 7) {
                    // Each character is looked up on its own. Characters with no detail or no
                    // pinyin are skipped silently, and lines are separated by a blank line except
                    // after the last.
                    for (int i=0;i<queryLength;i++) {
                        CharacterInfo detail = findCharacter(String.valueOf(word.charAt(i)));
                        if (detail != null) {
                            String symbol = detail.hanzi;
                            String pinyin = detail.pinyin;
                            if (pinyin != null && pinyin.length() > 0) {
                                symbol = symbol + " [" + detail.pinyin + "] ";
                                symbol = symbol + " : ";
                                String shortTranslation = detail.getShortTranslation();
                                symbol = symbol + shortTranslation;

                                if (i < word.length() - 1) {
                                    builder.append(symbol).append("\n\n");
                                } else {
                                    builder.append(symbol).append("\n");
                                }
                            }
                        }
                    }
                } else {
                    // Match the longest known word of up to 4 characters at the start, then continue after it
                    int queryLen = word.length();
                    // Greedy segmentation: take up to 4 leading characters and drop characters
                    // from the right until findCharacterDetails finds an entry. Example: "ABCDEFG"
                    // with "ABC" known tries "ABCD", then "ABC", appends it and continues with
                    // "DEFG".
                    while (queryLen > 0) {
                        String query;
                        if (queryLen > 4) {
                            query = word.substring(0,4);
                        } else {
                            query = word.substring(0, queryLen);
                        }

                        WordEntry entry = null;
                        int queryLen2 = query.length();
                        while (queryLen2 > 0) {
                            // Space, newline, "." and "," are never looked up, so a lone one
                            // shrinks to length 0 and is then skipped as one character.
                            if (!query.equals(" ") && !query.equals("\n") && !query.equals(".") && !query.equals(",")) {
                                entry = findCharacterDetails(query);
                            }
                            if (entry == null) {
                                query = query.substring(0, query.length()-1);
                                queryLen2 = query.length();
                            } else {
                                String symbol = entry.headword;
                                String pinyin = entry.pinyin;
                                if (pinyin != null && pinyin.length() > 0) {
                                    symbol = symbol + " [" + entry.pinyin + "] ";
                                    symbol = symbol + " : ";
                                    String shortTranslation = entry.meaning;
                                    symbol = symbol + shortTranslation;
                                }

                                builder.append(symbol).append("\n");
                                break;
                            }
                        }

                        // When no prefix matched, queryLen2 is 0; forcing it to 1 drops one
                        // character so the loop always advances.
                        if (queryLen2 == 0) {
                            queryLen2 = 1;
                        }

                        if (word.length() == 1) {
                            break;
                        }
                        word = word.substring(queryLen2);
                        queryLen = word.length();
                    }
                }
                // A trailing blank line is added after either multi-character layout.
                builder.append("\n");
            }
        } else {
            String translation = getDefinition(word);
            builder.append(translation).append("\n");
        }

        return builder.toString();
    }

    public static WordEntry findCharacterDetails(String query) {
        return getDictionaryDb(App.getAppContext()).getEntryByWord(query);
    }

    /**
     * Sets both the in-memory dataPath and the stored "P" preference to the files directory, so
     * later getDatabasePath calls return it; BookmarkDb calls this when it copies its asset.
     */
    public static String initDatabasePath() {
        String dbPath = App.getAppContext().getFilesDir().getPath() + "/";
        dataPath = dbPath;
        setDatabasePath(dbPath);

        return dbPath;
    }

    /**
     * A null or empty query gives "-". With shortenOutput true, rows from getMatchingEntries are
     * listed, exact headword matches first, and "----" is always appended. Otherwise the query is
     * deinflected and searched through searchEntries, each match getting the comma-joined meanings
     * from findWordTypes.
     */
    public static String formatSearchResult(String query, boolean shortenOutput) {
        String results;

        if (query == null || query.length() == 0) {
            return "-";
        }

        StringBuilder outputString = new StringBuilder();
        if (shortenOutput) {
            List<WordEntry> entries = getMatchingEntries(query);

            if (entries != null) {
                int numResults = entries.size();

                // Exact matches first, then the rest
                List<WordEntry> morphologies = new ArrayList<>();
                for (WordEntry entry : entries) {
                    if (entry.headword.equals(query)) {
                        String resultString = entry.headword;
                        String pinyin = entry.pinyin;
                        if (pinyin != null && pinyin.length() > 0) {
                            resultString =  resultString.concat(" [").concat(entry.pinyin).concat("] ");
                        }
                        resultString = resultString.concat(" : ").concat(entry.meaning).concat("\n");
                        outputString.append(resultString);
                        // numResults starts at the list size and only grows, so the "--" case
                        // below happens only when the list is empty.
                        numResults++;
                    } else {
                        morphologies.add(entry);
                    }
                }

                for (WordEntry morphology : morphologies) {
                    String resultString = morphology.headword;
                    String pinyin = morphology.pinyin;
                    if (pinyin != null && pinyin.length() > 0) {
                        resultString = resultString.concat(" [").concat(morphology.pinyin).concat("] ");
                    }
                    resultString = resultString.concat(" : ").concat(morphology.meaning).concat("\n");
                    outputString.append(resultString);
                    numResults++;
                }

                if (numResults <= 0) {
                    outputString.delete(0, outputString.length()).append("--\n");
                }
            }
            // Appended even when getMatchingEntries returns null, giving just "----\n".
            outputString.append("----\n");
        } else {
            String stemmedWord = Deinflector.deinflect(query);
            // String.replace removes every occurrence, not only a leading one.
            stemmedWord = stemmedWord.replace("to ", "").replace("a ", "");

            List<WordEntry> entries = null;

            int stemmedWordLength = stemmedWord.length();
            // Stems shorter than 4 characters are not searched. For example, a stem of "to run"
            // becomes "run", so the result is just "\n".
            if (stemmedWordLength < 4) {
                stemmedWord = null;
            }

            if (stemmedWord != null) {
                entries = searchEntries(stemmedWord);
            }

            if (entries != null) {
                for (WordEntry entry : entries) {
                    String resultString = entry.headword;
                    String pinyin = entry.pinyin;
                    if (pinyin != null && pinyin.length() > 0) {
                        resultString = resultString.concat(" [").concat(entry.pinyin).concat("] ");
                    }
                    resultString = resultString.concat(" : ");

                    StringBuilder builder = new StringBuilder();
                    List<WordEntry> wordEntries = findWordTypes(entry.headword);
                    // A null list falls back to the entry's own meaning; an empty list leaves
                    // nothing after the colon.
                    if (wordEntries == null) {
                        resultString = resultString.concat(entry.meaning);
                    } else {
                        for (WordEntry wordEntry : wordEntries) {
                            if (builder.length() > 0) {
                                builder.append(", ");
                            }
                            builder.append(wordEntry.meaning);
                        }
                        resultString = resultString.concat(builder.toString());
                    }

                    outputString.append(resultString).append("\n");
                }
            }
            outputString.append("\n");
        }

        results = outputString.toString();
        return results;
    }

    public static SparseArray<List<AcademicEntry>> getPhraseGroups(String query) {
        return getDictionaryDb(App.getAppContext()).getSynsetsByWord(query);
    }

    public static List<String> getAllTags() {
        return getDictionaryDb(App.getAppContext()).getPhones();
    }

    public static SparseArray<List<AcademicEntry>> getPhraseGroupsByKey(String key) {
        return getDictionaryDb(App.getAppContext()).getRelatedSynsets(key);
    }

    public static List<WordEntry> getEntriesByPrefix(String query) {
        return getDictionaryDb(App.getAppContext()).getPhoneEntries(query);
    }

    public static List<AcademicEntry> getAllPhrases() {
         return getDictionaryDb(App.getAppContext()).getAllEntries();
    }

    public static String getPinyinForm(String key) {
        return getDictionaryDb(App.getAppContext()).getPinyinFor(key);

    }

    public static List<AcademicEntry> getPhrasesByWord(String filter) {
        List<AcademicEntry> phrases = getDictionaryDb(App.getAppContext()).getPinyinMatches(filter);
        return phrases;
    }

    public static List<AcademicEntry> getPhraseExamples(String filter) {
        List<AcademicEntry> phrases = getDictionaryDb(App.getAppContext()).getPinyinByPrefix(filter);

        return phrases;
    }

    public static List<WordEntry> getWordsByRank(int rank) {
        return getDictionaryDb(App.getAppContext()).getAdverbsByLevel(rank);
    }

    public static List<WordEntry> getAllEntriesSorted() {
        return getDictionaryDb(App.getAppContext()).getPrepositions();
    }

    public static Cursor getWordCursor() {
        return getDictionaryDb(App.getAppContext()).queryAffixes();
    }

    /**
     * Calls getRandomQuiz with the same criteria until it returns non-null, so this never returns
     * null and does not return while the database keeps giving null.
     */
    public static List<WordEntry> searchEntries(LevelThreshold searchCriteria) {
        List<WordEntry> results;
        DictionaryDatabase db = getDictionaryDb(App.getAppContext());
        do {
            results = db.getRandomQuiz(searchCriteria);
        } while (results == null);
        return results;
    }

    public static List<String> getWordsAt(int index) {
        return getDictionaryDb(App.getAppContext()).getWordsByRank(index);
    }

    /**
     * Mutates the caller's criteria: step is reset to 4, and each null result doubles limit and
     * step. Example with limit 0: the first null sets limit to 16, then 32, with step 8; a second
     * null gives limit 64 and step 16.
     */
    public static List<WordEntry> searchWithGrowingLimit(LevelThreshold searchCriteria) {
        searchCriteria.step = 4;
        List<WordEntry> results;
        DictionaryDatabase db = getDictionaryDb(App.getAppContext());
        do {
            results = db.getRandomSentences(searchCriteria);
            if (results == null) {
                if (searchCriteria.limit == 0) {
                    searchCriteria.limit = 16;
                }
                searchCriteria.limit = searchCriteria.limit * 2;
                searchCriteria.step = searchCriteria.step * 2;
            }
        } while (results == null);
        return results;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor getBookmarksCursor(Language type) {
        BookmarkDb db = DictionaryFacade.getBookmarkDb(App.getAppContext());

        return db.queryBookmarks(type);
    }

    public static SparseArray<List<Radical>> getStrokeGroups() {
        return getDictionaryDb(App.getAppContext()).getRadicalsByStroke();
    }

    public static List<ExampleSentence> getUsages(String key) {
        List<ExampleSentence> usages = getDictionaryDb(App.getAppContext()).getSentencesByChinese(key);

        return usages;
    }

    /**
     * Package-private so WordTypeThread can use it. It returns "" when findWordTypes gives null or
     * an empty list.
     */
    static String describeTypes(String word) {
        String typeString = joinWordTypes(word);

        return typeString;
    }

    /**
     * Joins meanings in list order with ", ": entries with meanings "to eat" and "food" give "to
     * eat, food".
     */
    private static String joinWordTypes(String word) {
        StringBuilder builder = new StringBuilder();
        List<WordEntry> entries = findWordTypes(word);
        if (entries != null) {
            for (WordEntry entry : entries) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(entry.meaning);
            }
        }
        String results = builder.toString();

        return results;
    }

    /**
     * Copies word from column 0 and description from column 1 into new Bookmark objects. An empty
     * cursor gives an empty list, and the language field is not filled here.
     */
    public static ArrayList<Bookmark> getBookmarks(Language type) {
        ArrayList<Bookmark> results = new ArrayList<>();

        BookmarkDb db = DictionaryFacade.getBookmarkDb(App.getAppContext());
        Cursor cursor = db.queryBookmarks(type);

        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return results;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Bookmark book = new Bookmark();
                // moveToNext comes before add, but the object is already filled, so every row is
                // added once.
                book.translation = cursor.getString(1);
                book.word = cursor.getString(0);

                cursor.moveToNext();

                results.add(book);
            }
            cursor.close();
        }
        return results;
    }

    public static List<ExampleSentence> getUsageDetails(String translation) {
        List<ExampleSentence> usages = getDictionaryDb(App.getAppContext()).getSentencesByEnglish(translation);

        return usages;
    }

    public static List<String> getSimilarWords(String query) {
        return getDictionaryDb(App.getAppContext()).getSameKeyWords(query);
    }

    public static WordEntry getEntryAt(int index) {
        return getDictionaryDb(App.getAppContext()).getEntryById(index);
    }

    public static List<AcademicEntry> getPhraseIndex() {
        return getDictionaryDb(App.getAppContext()).getKeyWords();
    }

    public static WordEntry getEntryByHeadword(String word) {
        return getDictionaryDb(App.getAppContext()).getPrimaryEntry(word);
    }

    public static List<String> getTranslations(String query) {
        return getDictionaryDb(App.getAppContext()).getAntonyms(query);
    }

    public static List<SynonymGroup> getAntonyms(String query) {
        return getDictionaryDb(App.getAppContext()).getAntonymGroups(query);
    }

    public static List<AcademicEntry> getPhraseHeadwords() {
        return getDictionaryDb(App.getAppContext()).getRootSynsets();
    }

    public static List<WordEntry> getEntryList() {
        return getDictionaryDb(App.getAppContext()).getCommonWords();
    }

    public static IrregularVerbForms getSuggestion(String word) {
        return getDictionaryDb(App.getAppContext()).getVerbForms(word);
    }

}

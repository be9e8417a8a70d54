package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import app.dictionary.text.PinyinConverter;
import app.model.AcademicEntry;
import app.model.AffixEntry;
import app.model.CharacterInfo;
import app.model.Definition;
import app.model.EntryGroups;
import app.model.ExampleSentence;
import app.model.IrregularVerbForms;
import app.model.LevelThreshold;
import app.model.Radical;
import app.model.SynonymGroup;
import app.model.WordEntry;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;

/**
 * Read-only dictionary bundled as the asset "dict.db" (built from src/main/sql/dict.db.sql) and
 * copied to the database directory on first use, as BookmarkDb does with BK.dbi. Pinyin is stored
 * numbered ("ni3 hao3"); entries meant for display get tone marks through PinyinConverter.
 * The database object is shared by all threads.
 */
public class DictionaryDatabase {

    private static final String FILE_NAME = "dict.db";

    /** Columns read by entry(): a word row. */
    private static final String WORD_COLUMNS = "w.id, w.simplified, w.traditional, w.pinyin, w.meaning, w.frequency";

    /** Columns read by character(): a character row plus its direct components. */
    private static final String CHAR_COLUMNS = "c.hanzi, c.traditional, c.pinyin, c.definition, c.radical, c.decomposition, "
            + "c.formation, c.semantic, c.phonetic, c.hint, c.strokes, c.medians, c.stroke_count, c.rank, "
            + "(SELECT group_concat(component, '') FROM char_components WHERE hanzi = c.hanzi AND depth = 1)";

    /** The nine columns ZiListActivity reads by index. */
    private static final String CHAR_CURSOR_COLUMNS = "hanzi, traditional, pinyin, definition, strokes, radical, decomposition, hint, rank";

    /** English words of the glosses, a leading "to " dropped. */
    private static final String ENGLISH_WORD = "CASE WHEN g.gloss LIKE 'to %' THEN substr(g.gloss, 4) ELSE g.gloss END";

    private final SQLiteDatabase db;

    public DictionaryDatabase(Context context) {
        db = VocabDb.openAsset(context, FILE_NAME);
    }

    // ---------------------------------------------------------------- row helpers

    private Cursor query(String sql, Object... args) {
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = String.valueOf(args[i]);
        }
        return db.rawQuery(sql, params);
    }

    /** Every row of the query, in order, each read by row. */
    private <T> ArrayList<T> rows(Function<Cursor, T> row, String sql, Object... args) {
        ArrayList<T> list = new ArrayList<>();
        Cursor c = query(sql, args);
        while (c.moveToNext()) {
            list.add(row.apply(c));
        }
        c.close();
        return list;
    }

    /** Reads a row of WORD_COLUMNS; display selects tone-marked pinyin instead of numbered. The subtitle is always tone-marked. */
    private static WordEntry entry(Cursor c, boolean display) {
        WordEntry entry = new WordEntry();
        entry.headword = c.getString(1);
        entry.traditional = c.getString(2);
        entry.subtitle = PinyinConverter.convertWords(c.getString(3));
        entry.pinyin = display ? entry.subtitle : c.getString(3);
        entry.meaning = c.getString(4);
        return entry;
    }

    private List<WordEntry> entries(boolean display, String sql, Object... args) {
        return rows(c -> entry(c, display), sql, args);
    }

    private WordEntry firstEntry(boolean display, String sql, Object... args) {
        List<WordEntry> list = entries(display, sql, args);
        return list.isEmpty() ? null : list.get(0);
    }

    private List<String> strings(String sql, Object... args) {
        return rows(c -> c.getString(0), sql, args);
    }

    private String string(String sql, Object... args) {
        List<String> list = strings(sql, args);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String join(List<String> items, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(item);
        }
        return builder.toString();
    }

    /** Reads a row of CHAR_COLUMNS. */
    private static CharacterInfo character(Cursor c, CharacterInfo info) {
        info.hanzi = c.getString(0);
        info.traditional = c.getString(1);
        info.pinyin = c.getString(2);
        info.meaning = c.getString(3);
        info.radical = c.getString(4);
        info.decomposition = c.getString(5);
        info.formation = c.getString(6);
        info.semantic = c.getString(7);
        info.phonetic = c.getString(8);
        info.hint = c.getString(9);
        info.strokes = c.getString(10);
        info.medians = c.getString(11);
        info.strokeCount = c.getInt(12);
        info.rank = c.getInt(13);
        info.components = c.isNull(14) ? "" : c.getString(14);
        info.sortKey = info.pinyin;
        return info;
    }

    private List<CharacterInfo> characters(String sql, Object... args) {
        return rows(c -> character(c, new CharacterInfo()), sql, args);
    }

    /** "mā" -> "ma1", "nǚ" -> "nu:3": the numbered form of one tone-marked syllable. */
    private static String numbered(String syllable) {
        String decomposed = Normalizer.normalize(syllable.trim().toLowerCase(), Normalizer.Form.NFD);
        StringBuilder letters = new StringBuilder();
        int tone = 5;
        for (char ch : decomposed.toCharArray()) {
            switch (ch) {
                case '\u0304': tone = 1; break;
                case '\u0301': tone = 2; break;
                case '\u030C': tone = 3; break;
                case '\u0300': tone = 4; break;
                case '\u0308': letters.append(':'); break;
                default: letters.append(ch);
            }
        }
        return letters.toString() + tone;
    }

    // ---------------------------------------------------------------- words

    /** Chinese entries that have the English gloss key ("walk" also finds "to walk"); null if none. */
    public List<WordEntry> getEntriesByKey(String key) {
        List<WordEntry> list = entries(false, "SELECT DISTINCT " + WORD_COLUMNS + " FROM glosses g JOIN words w ON w.id = g.word_id"
                + " WHERE g.gloss = ? OR g.gloss = 'to ' || ? ORDER BY w.frequency DESC", key, key);
        return list.isEmpty() ? null : list;
    }

    /** The most frequent reading of a simplified headword, null if unknown. */
    public WordEntry getEntryBySimplified(String query) {
        return firstEntry(true, "SELECT " + WORD_COLUMNS + " FROM words w WHERE w.simplified = ? ORDER BY w.frequency DESC", query);
    }

    /** The headword with the meanings of all its readings; null if unknown. */
    public WordEntry getEntryWithMeanings(String query) {
        List<WordEntry> list = entries(true, "SELECT " + WORD_COLUMNS + " FROM words w WHERE w.simplified = ? ORDER BY w.frequency DESC", query);
        if (list.isEmpty()) {
            return null;
        }
        WordEntry entry = list.get(0);
        for (int i = 1; i < list.size(); i++) {
            entry.meaning = entry.meaning + "; " + list.get(i).meaning;
        }
        return entry;
    }

    /** The headwords of one list and level in list order, each with its most frequent reading; the list's own gloss wins. */
    private List<WordEntry> listEntries(String list, int level) {
        return entries(true, "SELECT w.id, w.simplified, w.traditional, w.pinyin, coalesce(l.meaning, w.meaning), w.frequency"
                + " FROM word_lists l JOIN words w ON w.id = (SELECT id FROM words WHERE simplified = l.headword ORDER BY frequency DESC LIMIT 1)"
                + " WHERE l.list = ? AND l.level = ? ORDER BY l.rowid", list, level);
    }

    public List<WordEntry> getWordsByHskLevel(int level) {
        return listEntries("hsk", level);
    }

    public List<WordEntry> getWordsByTocflLevel(int level) {
        return listEntries("tocfl", level);
    }

    public List<WordEntry> getAdverbsByLevel(int level) {
        return listEntries("adverb", level);
    }

    public List<WordEntry> getConjunctions() {
        return listEntries("conjunction", 0);
    }

    public List<WordEntry> getPrepositions() {
        return listEntries("preposition", 0);
    }

    public List<WordEntry> getDeterminers() {
        return listEntries("determiner", 0);
    }

    /** Nouns measured with the classifier. */
    public List<WordEntry> getWordsByClassifier(String classifier) {
        return entries(true, "SELECT " + WORD_COLUMNS + " FROM word_classifiers k"
                + " JOIN words w ON w.id = (SELECT id FROM words WHERE simplified = k.word ORDER BY frequency DESC LIMIT 1)"
                + " WHERE k.classifier = ? ORDER BY k.rowid", classifier);
    }

    /** English words of the glosses in alphabetical order; each entry's headword is the English word. */
    public List<WordEntry> getEnglishWords() {
        List<WordEntry> list = new ArrayList<>();
        for (String word : strings("SELECT DISTINCT " + ENGLISH_WORD + " AS e FROM glosses g WHERE e GLOB '[A-Za-z]*' ORDER BY e COLLATE NOCASE")) {
            WordEntry entry = new WordEntry();
            entry.headword = word;
            list.add(entry);
        }
        return list;
    }

    /** Every headword once (its most frequent reading), most frequent first. */
    public List<WordEntry> getCommonWords() {
        return entries(true, "SELECT " + WORD_COLUMNS + " FROM words w WHERE w.id = (SELECT id FROM words WHERE simplified = w.simplified"
                + " ORDER BY frequency DESC LIMIT 1) ORDER BY w.frequency DESC");
    }

    public WordEntry getPrimaryEntry(String headword) {
        return getEntryBySimplified(headword);
    }

    public WordEntry getEntryById(int id) {
        return firstEntry(false, "SELECT " + WORD_COLUMNS + " FROM words w WHERE w.id = ?", id);
    }

    /** The meanings of the entry; the query is the caller's highlight, not a filter. */
    public String getMeaningsById(int id, String query) {
        String meaning = string("SELECT meaning FROM words WHERE id = ?", id);
        return meaning == null ? "" : meaning;
    }

    /** An entry whose simplified or traditional form is the query; null when it is no word. */
    public WordEntry getEntryByWord(String query) {
        return firstEntry(true, "SELECT " + WORD_COLUMNS + " FROM words w WHERE w.simplified = ? OR w.traditional = ?"
                + " ORDER BY w.frequency DESC", query, query);
    }

    /** Entries of the word itself, then longer words starting with it (at most 20). */
    public List<WordEntry> getWordDetails(String query) {
        return entries(false, "SELECT " + WORD_COLUMNS + " FROM words w WHERE w.simplified = ? OR w.traditional = ?"
                + " OR w.simplified LIKE ? || '_%' ORDER BY length(w.simplified), w.frequency DESC LIMIT 20", query, query, query);
    }

    /** Entries of exactly this word (one per reading); null if none. */
    public List<WordEntry> getEntriesForWord(String word) {
        List<WordEntry> list = entries(false, "SELECT " + WORD_COLUMNS + " FROM words w WHERE w.simplified = ? OR w.traditional = ?"
                + " ORDER BY w.frequency DESC", word, word);
        return list.isEmpty() ? null : list;
    }

    /** One entry per reading of the word, the reading also in wordType; null if the word is unknown. */
    public List<WordEntry> getPhoneEntries(String word) {
        List<WordEntry> list = getEntriesForWord(word);
        if (list != null) {
            for (WordEntry entry : list) {
                entry.wordType = entry.pinyin;
            }
        }
        return list;
    }

    /** Words read with this numbered pinyin, most frequent first; null if none. */
    public List<WordEntry> getHomophoneEntries(String pinyin) {
        List<WordEntry> list = entries(false, "SELECT " + WORD_COLUMNS + " FROM words w WHERE w.pinyin = ? ORDER BY w.frequency DESC", pinyin);
        return list.isEmpty() ? null : list;
    }

    /**
     * Longer words containing the query, grouped by word; sortKeys receives each word's pinyin.
     * Null if there are none.
     */
    public HashMap<String, List<WordEntry>> groupSuggestions(String query, HashMap<String, String> sortKeys) {
        List<WordEntry> list = entries(false, "SELECT " + WORD_COLUMNS + " FROM words w WHERE instr(w.simplified, ?) > 0 AND w.simplified <> ?"
                + " ORDER BY w.frequency DESC LIMIT 30", query, query);
        if (list.isEmpty()) {
            return null;
        }
        HashMap<String, List<WordEntry>> groups = new HashMap<>();
        for (WordEntry entry : list) {
            if (!groups.containsKey(entry.headword)) {
                groups.put(entry.headword, new ArrayList<>());
                sortKeys.put(entry.headword, entry.pinyin);
            }
            groups.get(entry.headword).add(entry);
        }
        return groups;
    }

    /**
     * Four different words of a frequency between minFrequency and pageDepth in random order, or
     * the four nearest to that window when it holds fewer.
     */
    public List<WordEntry> getRandomQuiz(LevelThreshold threshold) {
        String one = "w.id = (SELECT id FROM words WHERE simplified = w.simplified ORDER BY frequency DESC LIMIT 1)";
        List<WordEntry> list = entries(true, "SELECT " + WORD_COLUMNS + " FROM words w WHERE " + one
                + " AND w.frequency BETWEEN ? AND ? ORDER BY random() LIMIT 4", threshold.minFrequency, threshold.pageDepth);
        if (list.size() < 4) {
            list = entries(true, "SELECT " + WORD_COLUMNS + " FROM words w WHERE " + one
                    + " ORDER BY max(? - w.frequency, w.frequency - ?, 0) LIMIT 4", threshold.minFrequency, threshold.pageDepth);
            Collections.shuffle(list);
        }
        return list.size() < 4 ? null : list;
    }

    /**
     * Four different words, each with an example sentence holding it: translation is the
     * Chinese sentence, hint its English. Words come from the frequency window; while it has
     * fewer than four, null asks the caller to retry with a limit, and then the limit words
     * nearest to the window are drawn from.
     */
    public List<WordEntry> getRandomSentences(LevelThreshold threshold) {
        String usable = "w.id = (SELECT id FROM words WHERE simplified = w.simplified ORDER BY frequency DESC LIMIT 1)"
                + " AND EXISTS (SELECT 1 FROM sentences s WHERE instr(s.chinese, w.simplified) > 0)";
        List<WordEntry> list;
        if (threshold.limit == 0) {
            list = entries(true, "SELECT " + WORD_COLUMNS + " FROM words w WHERE " + usable
                    + " AND w.frequency BETWEEN ? AND ? ORDER BY random() LIMIT 4", threshold.minFrequency, threshold.pageDepth);
        } else {
            list = entries(true, "SELECT * FROM (SELECT " + WORD_COLUMNS + " FROM words w WHERE " + usable
                    + " ORDER BY max(? - w.frequency, w.frequency - ?, 0) LIMIT ?) ORDER BY random() LIMIT 4",
                    threshold.minFrequency, threshold.pageDepth, threshold.limit);
        }
        if (list.size() < 4) {
            return null;
        }
        for (WordEntry entry : list) {
            Cursor c = query("SELECT chinese, english FROM sentences WHERE instr(chinese, ?) > 0 ORDER BY random() LIMIT 1", entry.headword);
            if (c.moveToFirst()) {
                entry.translation = c.getString(0);
                entry.hint = c.getString(1);
            }
            c.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- strings about words

    /** Chinese words having the English word as a gloss, most frequent first; max -1 = all. */
    private List<String> chineseWords(String english, int max) {
        return strings("SELECT w.simplified FROM glosses g JOIN words w ON w.id = g.word_id WHERE g.gloss = ? OR g.gloss = 'to ' || ?"
                + " GROUP BY w.simplified ORDER BY max(w.frequency) DESC LIMIT ?", english, english, max);
    }

    /** The Chinese words of the English word joined by ", "; "" if none. */
    private String chineseFor(String english, int max) {
        return join(chineseWords(english, max), ", ");
    }

    public String getChineseForEnglish(String english) {
        return chineseFor(english, -1);
    }

    public String getEnglishSuggestions(String word) {
        return chineseFor(word, -1);
    }

    public String getDefinitionSummary(String word, int hint) {
        return chineseFor(word, hint);
    }

    /** The meanings of all readings of the word joined by ", "; "" if unknown. */
    public String getMeaningsPreview(String word) {
        List<String> meanings = strings("SELECT meaning FROM words WHERE simplified = ? OR traditional = ? ORDER BY frequency DESC", word, word);
        return join(meanings, ", ").replace("; ", ", ");
    }

    /** The English glosses of a Chinese word joined by ","; "" if none. */
    public String getEnglishByChinese(String query) {
        return join(strings("SELECT DISTINCT g.gloss FROM glosses g JOIN words w ON w.id = g.word_id WHERE w.simplified = ? OR w.traditional = ?",
                query, query), ",");
    }

    /** Tone-marked pinyin of the word's most frequent reading, null if unknown. */
    public String getPinyinFor(String word) {
        String pinyin = string("SELECT pinyin FROM words WHERE simplified = ? OR traditional = ? ORDER BY frequency DESC", word, word);
        return pinyin == null ? null : PinyinConverter.convertWords(pinyin);
    }

    /** The most frequent character read with a numbered syllable such as "ma1"; null if none. */
    public String getCharByPinyin(String code) {
        return string("SELECT simplified FROM words WHERE length(simplified) = 1 AND pinyin = ? ORDER BY frequency DESC", code);
    }

    /**
     * What to speak for word read as pinyin: the word itself when it has one reading, else the
     * most frequent word with only that reading (so speech gets the reading right), else the word.
     */
    public String resolveCharacter(String pinyin, String word) {
        Cursor c = query("SELECT count(DISTINCT pinyin) FROM words WHERE simplified = ?", word);
        int readings = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        if (readings <= 1 || pinyin == null) {
            return word;
        }
        // Quiz callers pass tone-marked pinyin, the word page numbered pinyin.
        StringBuilder code = new StringBuilder();
        for (String syllable : pinyin.split(" ")) {
            code.append(code.length() > 0 ? " " : "").append(syllable.matches(".*[1-5]") ? syllable : numbered(syllable));
        }
        pinyin = code.toString();
        String other = string("SELECT w.simplified FROM words w WHERE w.pinyin = ? AND NOT EXISTS"
                + " (SELECT 1 FROM words x WHERE x.simplified = w.simplified AND x.pinyin <> w.pinyin) ORDER BY w.frequency DESC", pinyin);
        return other == null ? word : other;
    }

    /** For a synset head: its Chinese words if it is English, else its English glosses. */
    public List<String> getTranslations(String key) {
        if (key.matches("[A-Za-z].*")) {
            return chineseWords(key, -1);
        }
        return strings("SELECT DISTINCT g.gloss FROM glosses g JOIN words w ON w.id = g.word_id WHERE w.simplified = ?", key);
    }

    /** Antonyms from the synsets: role-2 members where the word is head or synonym, and the reverse. */
    public List<String> getAntonyms(String word) {
        return strings("SELECT DISTINCT b.word FROM word_groups a JOIN word_groups b ON b.kind = a.kind AND b.group_id = a.group_id"
                + " WHERE a.kind = 'synset' AND a.word = ? AND b.word <> a.word AND ((a.role < 2 AND b.role = 2) OR (a.role = 2 AND b.role < 2))"
                + " ORDER BY b.rowid", word);
    }

    /** Up to 20 longer words containing the character, most frequent first. */
    public List<String> getSimilarWords(String ch) {
        return strings("SELECT simplified FROM words WHERE instr(simplified, ?) > 0 AND length(simplified) > 1"
                + " GROUP BY simplified ORDER BY max(frequency) DESC LIMIT 20", ch);
    }

    /** All longer words containing the character, most frequent first. */
    public List<String> getRelatedWords(String ch) {
        return strings("SELECT simplified FROM words WHERE instr(simplified, ?) > 0 AND length(simplified) > 1"
                + " GROUP BY simplified ORDER BY max(frequency) DESC", ch);
    }

    /** The similar-looking characters of the group(s) holding the key, the key included. */
    public List<String> getSameKeyWords(String key) {
        return strings("SELECT DISTINCT b.word FROM word_groups a JOIN word_groups b ON b.kind = a.kind AND b.group_id = a.group_id"
                + " WHERE a.kind = 'similar' AND a.word = ? ORDER BY b.rowid", key);
    }

    public List<String> getClassifiers() {
        return strings("SELECT headword FROM word_lists WHERE list = 'classifier' ORDER BY rowid");
    }

    public List<String> getClassifiersFor(String word) {
        return strings("SELECT classifier FROM word_classifiers WHERE word = ? ORDER BY rowid", word);
    }

    public boolean hasClassifier(String ch) {
        return string("SELECT headword FROM word_lists WHERE list = 'classifier' AND headword = ?", ch) != null;
    }

    /** The word's HSK level, 0 if it has none. */
    public int getHskLevel(String word) {
        String level = string("SELECT level FROM word_lists WHERE list = 'hsk' AND headword = ?", word);
        return level == null ? 0 : Integer.parseInt(level);
    }

    /** Characters holding ch as a direct (level 1) or indirect (level 2) component, by rank. */
    public List<String> getCompoundsByZiRank(String ch, int level) {
        return strings("SELECT k.hanzi FROM char_components k JOIN characters c ON c.hanzi = k.hanzi"
                + " WHERE k.component = ? AND k.depth = ? ORDER BY c.rank", ch, level);
    }

    /** Characters holding ch as a component at any depth, by rank. */
    public List<String> getCompoundChars(String ch) {
        return strings("SELECT DISTINCT k.hanzi FROM char_components k JOIN characters c ON c.hanzi = k.hanzi"
                + " WHERE k.component = ? ORDER BY c.rank", ch);
    }

    /** Numbered pinyin shared by more than one word: by pinyin when byPinyin, else by frequency. */
    public List<String> getWordList(boolean byPinyin) {
        return strings("SELECT pinyin FROM words GROUP BY pinyin HAVING count(DISTINCT simplified) > 1 ORDER BY "
                + (byPinyin ? "pinyin" : "sum(frequency) DESC"));
    }

    /** Words with more than one reading, most frequent first. */
    public List<String> getPhones() {
        return strings("SELECT simplified FROM words GROUP BY simplified HAVING count(DISTINCT pinyin) > 1 ORDER BY max(frequency) DESC");
    }

    /** Example words of an affix. */
    public List<String> getWordsByRank(int affixId) {
        String examples = string("SELECT examples FROM affixes WHERE id = ?", affixId);
        List<String> list = new ArrayList<>();
        if (examples != null) {
            list.addAll(Arrays.asList(examples.split(",")));
        }
        return list;
    }

    /** Every toneless syllable of the stored pinyin ("ni", "hao", "lu:"). */
    public HashSet<String> loadWordSet() {
        HashSet<String> set = new HashSet<>();
        for (String pinyin : strings("SELECT DISTINCT pinyin FROM words")) {
            for (String syllable : pinyin.split(" ")) {
                set.add(syllable.replaceAll("[1-5]", ""));
            }
        }
        return set;
    }

    public String getDecomposition(String ch) {
        return string("SELECT decomposition FROM characters WHERE hanzi = ?", ch);
    }

    // ---------------------------------------------------------------- sentences, synonyms, synsets

    private List<ExampleSentence> sentences(String sql, String word) {
        return rows(c -> {
            ExampleSentence sentence = new ExampleSentence();
            sentence.sentence = c.getString(0);
            sentence.translation = c.getString(1);
            return sentence;
        }, sql, word);
    }

    public List<ExampleSentence> getSentencesByChinese(String word) {
        return sentences("SELECT chinese, english FROM sentences WHERE instr(chinese, ?) > 0 ORDER BY length(chinese)", word);
    }

    public List<ExampleSentence> getSentencesByEnglish(String english) {
        return sentences("SELECT english, chinese FROM sentences WHERE english LIKE '%' || ? || '%' ORDER BY length(english)", english);
    }

    /** Synonym groups of the word: the head and synonyms of each synset it heads or belongs to. */
    public List<SynonymGroup> getSetsForWord(String word) {
        List<SynonymGroup> groups = new ArrayList<>();
        for (String id : strings("SELECT group_id FROM word_groups WHERE kind = 'synset' AND word = ? AND role < 2 ORDER BY group_id", word)) {
            List<String> words = strings("SELECT word FROM word_groups WHERE kind = 'synset' AND group_id = ? AND role < 2 ORDER BY rowid", id);
            if (words.size() > 1) {
                SynonymGroup group = new SynonymGroup();
                group.words = words;
                groups.add(group);
            }
        }
        return groups;
    }

    /** Groups of easily confused English words holding the word: title, members and a note for each. */
    public List<SynonymGroup> getAntonymGroups(String english) {
        List<SynonymGroup> groups = new ArrayList<>();
        for (String id : strings("SELECT group_id FROM word_groups WHERE kind = 'resemblant' AND word = ? COLLATE NOCASE ORDER BY group_id", english)) {
            SynonymGroup group = new SynonymGroup();
            group.synonyms = new ArrayList<>();
            group.notes = new ArrayList<>();
            Cursor c = query("SELECT word, role, note FROM word_groups WHERE kind = 'resemblant' AND group_id = ? ORDER BY rowid", id);
            while (c.moveToNext()) {
                if (c.getInt(1) == 0) {
                    group.word = c.getString(0);
                } else {
                    group.synonyms.add(c.getString(0));
                    group.notes.add(c.getString(2));
                }
            }
            c.close();
            groups.add(group);
        }
        return groups;
    }

    private AcademicEntry synsetMember(String word, int role) {
        AcademicEntry entry = new AcademicEntry();
        entry.word = word;
        entry.kind = role;
        if (!word.matches("[A-Za-z].*")) {
            entry.pinyin = getPinyinFor(word);
        }
        return entry;
    }

    /** The synsets named by the ids of the query, keyed by set id. */
    private SparseArray<List<AcademicEntry>> synsets(String idQuery, String... args) {
        SparseArray<List<AcademicEntry>> sets = new SparseArray<>();
        for (String id : strings(idQuery, (Object[]) args)) {
            sets.put(Integer.parseInt(id), rows(c -> synsetMember(c.getString(0), c.getInt(1)),
                    "SELECT word, role FROM word_groups WHERE kind = 'synset' AND group_id = ? ORDER BY rowid", id));
        }
        return sets;
    }

    public SparseArray<List<AcademicEntry>> getSynsetsByWord(String word) {
        return synsets("SELECT DISTINCT group_id FROM word_groups WHERE kind = 'synset' AND word = ? COLLATE NOCASE", word);
    }

    /** Synsets holding the Chinese word, else the English synsets holding one of its glosses. */
    public SparseArray<List<AcademicEntry>> getRelatedSynsets(String chineseWord) {
        SparseArray<List<AcademicEntry>> sets = getSynsetsByWord(chineseWord);
        if (sets.size() == 0) {
            sets = synsets("SELECT DISTINCT s.group_id FROM word_groups s JOIN glosses g ON s.word = " + ENGLISH_WORD
                    + " JOIN words w ON w.id = g.word_id WHERE s.kind = 'synset' AND w.simplified = ?", chineseWord);
        }
        return sets;
    }

    /** The head word of every synset. */
    public List<AcademicEntry> getRootSynsets() {
        List<AcademicEntry> list = new ArrayList<>();
        for (String word : strings("SELECT word FROM word_groups WHERE kind = 'synset' AND role = 0 ORDER BY group_id")) {
            list.add(synsetMember(word, 0));
        }
        return list;
    }

    /** The academic word list: word and pronunciation. */
    public List<AcademicEntry> getAllEntries() {
        return rows(c -> {
            AcademicEntry entry = new AcademicEntry();
            entry.word = c.getString(0);
            entry.pinyin = c.getString(1);
            return entry;
        }, "SELECT headword, reading FROM word_lists WHERE list = 'academic' ORDER BY rowid");
    }

    /** The key character of every group of similar-looking characters. */
    public List<AcademicEntry> getKeyWords() {
        List<AcademicEntry> list = new ArrayList<>();
        for (String word : strings("SELECT word FROM word_groups WHERE kind = 'similar' AND role = 0 ORDER BY group_id")) {
            AcademicEntry entry = new AcademicEntry();
            entry.word = word;
            list.add(entry);
        }
        return list;
    }

    // ---------------------------------------------------------------- characters

    public CharacterInfo getCharacterDetail(String ch) {
        List<CharacterInfo> list = characters("SELECT " + CHAR_COLUMNS + " FROM characters c WHERE c.hanzi = ?", ch);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first character of the query with its pinyin; null if unknown. */
    public CharacterInfo getCharacterPinyin(String query) {
        return query.isEmpty() ? null : getCharacterDetail(query.substring(0, 1));
    }

    /** The n most frequent characters by rank. */
    public List<CharacterInfo> getTopCharacters(int n) {
        return characters("SELECT " + CHAR_COLUMNS + " FROM characters c WHERE c.rank <= ? AND c.rank < 9999 ORDER BY c.rank", n);
    }

    public List<CharacterInfo> getCharactersByRadical(String radical) {
        return characters("SELECT " + CHAR_COLUMNS + " FROM characters c WHERE c.radical = ? ORDER BY c.stroke_count, c.rank", radical);
    }

    /** Characters read with a tone-marked syllable such as "mā". */
    public List<CharacterInfo> getCharactersByPinyin(String pinyin) {
        return characters("SELECT " + CHAR_COLUMNS + " FROM characters c WHERE c.hanzi IN"
                + " (SELECT simplified FROM words WHERE length(simplified) = 1 AND pinyin = ?) ORDER BY c.rank", numbered(pinyin));
    }

    public List<CharacterInfo> getCharactersWithComponent(String component) {
        return characters("SELECT " + CHAR_COLUMNS + " FROM characters c WHERE c.hanzi IN"
                + " (SELECT hanzi FROM char_components WHERE component = ?) ORDER BY c.rank", component);
    }

    public List<CharacterInfo> getCharactersWithComponents(String component1, String component2) {
        return characters("SELECT " + CHAR_COLUMNS + " FROM characters c WHERE c.hanzi IN"
                + " (SELECT hanzi FROM char_components WHERE component = ? INTERSECT SELECT hanzi FROM char_components WHERE component = ?)"
                + " ORDER BY c.rank", component1, component2);
    }

    /** Syllables (one per toneless spelling) of the characters whose reading starts with the letter. */
    public List<AcademicEntry> getPinyinByPrefix(String letter) {
        LinkedHashMap<String, AcademicEntry> syllables = new LinkedHashMap<>();
        for (String code : strings("SELECT DISTINCT pinyin FROM words WHERE length(simplified) = 1 AND pinyin LIKE ? || '%'"
                + " AND simplified IN (SELECT hanzi FROM characters) ORDER BY pinyin", letter)) {
            String toneless = code.substring(0, code.length() - 1);
            if (!syllables.containsKey(toneless)) {
                syllables.put(toneless, syllable(code));
            }
        }
        return new ArrayList<>(syllables.values());
    }

    /** The tone variants of one toneless syllable that characters are read with. */
    public List<AcademicEntry> getPinyinMatches(String toneless) {
        List<AcademicEntry> list = new ArrayList<>();
        for (String code : strings("SELECT DISTINCT pinyin FROM words WHERE length(simplified) = 1 AND pinyin GLOB ? || '[1-5]'"
                + " AND simplified IN (SELECT hanzi FROM characters) ORDER BY pinyin", toneless)) {
            list.add(syllable(code));
        }
        return list;
    }

    private static AcademicEntry syllable(String code) {
        AcademicEntry entry = new AcademicEntry();
        entry.code = code;
        entry.pinyin = PinyinConverter.convertWords(code);
        return entry;
    }

    private static final String COMPONENT_PINYIN = "(SELECT pinyin FROM words WHERE simplified = k.component ORDER BY frequency DESC LIMIT 1)";

    /** Every component with the number of characters holding it: by pinyin when sortByPinyin, else by count. */
    public List<AcademicEntry> getComponents(boolean sortByPinyin) {
        return components("SELECT k.component, " + COMPONENT_PINYIN + " AS p, count(DISTINCT k.hanzi) AS n FROM char_components k"
                + " GROUP BY k.component ORDER BY " + (sortByPinyin ? "p IS NULL, p, n DESC" : "n DESC, p"));
    }

    /** Components that share a character with the component, with the number of such characters. */
    public List<AcademicEntry> getComponentCharCounts(String component) {
        return components("SELECT k.component, " + COMPONENT_PINYIN + " AS p, count(DISTINCT k.hanzi) AS n FROM char_components a"
                + " JOIN char_components k ON k.hanzi = a.hanzi AND k.component <> a.component"
                + " WHERE a.component = ? GROUP BY k.component ORDER BY n DESC, p", component);
    }

    private List<AcademicEntry> components(String sql, Object... args) {
        return rows(c -> {
            AcademicEntry entry = new AcademicEntry();
            entry.text = c.getString(0);
            entry.pinyin = c.getString(1);
            entry.sortKey = c.isNull(1) ? "" : c.getString(1);
            entry.count = c.getInt(2);
            return entry;
        }, sql, args);
    }

    /** The radicals grouped by stroke count; every count 1 to 17 is a key. */
    public SparseArray<List<Radical>> getRadicalsByStroke() {
        SparseArray<List<Radical>> groups = new SparseArray<>();
        Cursor c = query("SELECT l.level, l.headword, l.reading, l.meaning, c.strokes, c.medians FROM word_lists l"
                + " LEFT JOIN characters c ON c.hanzi = l.headword WHERE l.list = 'radical' ORDER BY l.level, l.rowid");
        while (c.moveToNext()) {
            Radical radical = new Radical();
            radical.strokeCount = c.getInt(0);
            radical.hanzi = c.getString(1);
            radical.pinyin = c.getString(2);
            radical.meaning = c.getString(3);
            radical.strokes = c.getString(4);
            radical.medians = c.getString(5);
            if (groups.get(radical.strokeCount) == null) {
                groups.put(radical.strokeCount, new ArrayList<>());
            }
            groups.get(radical.strokeCount).add(radical);
        }
        c.close();
        return groups;
    }

    /** Characters of a radical: columns character, traditional, pinyin, definition, strokes, radical, decomposition, etymology, rank. */
    public Cursor queryCharsByRadical(String radical) {
        return db.rawQuery("SELECT " + CHAR_CURSOR_COLUMNS + " FROM characters WHERE radical = ? ORDER BY stroke_count, rank", new String[]{radical});
    }

    /** All characters by rank (rank 1 is row 0), in the columns of queryCharsByRadical. */
    public Cursor queryAllCharacters() {
        return db.rawQuery("SELECT " + CHAR_CURSOR_COLUMNS + " FROM characters ORDER BY rank", null);
    }

    public Cursor queryAffixes() {
        return db.rawQuery("SELECT id AS _id, affix, type, meaning FROM affixes ORDER BY affix", null);
    }

    // ---------------------------------------------------------------- English side

    /** Senses of an English word; empty if none. */
    public ArrayList<Definition> getWebsterEntries(String english) {
        return rows(c -> {
            Definition definition = new Definition();
            definition.partOfSpeech = c.getString(0);
            definition.qualifier = c.getString(1);
            definition.text = c.getString(2);
            return definition;
        }, "SELECT pos, qualifier, text FROM definitions WHERE word = ? ORDER BY rowid", english);
    }

    /** The forms of an irregular verb given any of its forms; null for a regular verb. */
    public IrregularVerbForms getVerbForms(String english) {
        Cursor c = query("SELECT base, past, past_participle, present_participle FROM verb_forms WHERE base = ? OR past_participle = ?"
                + " OR present_participle = ? OR ',' || past || ',' LIKE '%,' || ? || ',%'", english, english, english, english);
        IrregularVerbForms forms = null;
        if (c.moveToFirst()) {
            forms = new IrregularVerbForms();
            forms.base = c.getString(0);
            forms.past = c.getString(1);
            forms.pastParticiple = c.getString(2);
            forms.presentParticiple = c.getString(3);
        }
        c.close();
        return forms;
    }

    /**
     * English glosses built on the word (w, "to w", w + "d", w + "ed", "w ...", "to w ..."), exact
     * ones first, each with its Chinese words (label = tone-marked pinyin). entries is null when
     * there are no keys.
     */
    public EntryGroups getGroupedEntries(String english) {
        EntryGroups groups = new EntryGroups();
        Cursor c = query("SELECT g.gloss, " + WORD_COLUMNS + " FROM glosses g JOIN words w ON w.id = g.word_id"
                + " WHERE g.gloss IN (?, 'to ' || ?, ? || 'd', ? || 'ed') OR g.gloss LIKE ? || ' %' OR g.gloss LIKE 'to ' || ? || ' %'"
                + " ORDER BY g.gloss NOT IN (?, 'to ' || ?), length(g.gloss), g.gloss, w.frequency DESC",
                english, english, english, english, english, english, english, english);
        while (c.moveToNext()) {
            if (groups.entries == null) {
                groups.entries = new HashMap<>();
            }
            String key = c.getString(0);
            if (!groups.entries.containsKey(key)) {
                groups.keys.add(key);
                groups.entries.put(key, new ArrayList<>());
            }
            WordEntry entry = new WordEntry();
            entry.headword = c.getString(2);
            entry.traditional = c.getString(3);
            entry.pinyin = c.getString(4);
            entry.meaning = c.getString(5);
            entry.label = PinyinConverter.convertWords(entry.pinyin);
            groups.entries.get(key).add(entry);
        }
        c.close();
        return groups;
    }

    private static AffixEntry affix(Cursor c) {
        AffixEntry affix = new AffixEntry();
        affix.id = c.getInt(0);
        affix.affix = c.getString(1);
        affix.type = c.getString(2);
        affix.meaning = c.getString(3);
        affix.origin = c.getString(4);
        affix.synonym = c.getString(5);
        affix.antonym = c.getString(6);
        affix.explanation = c.getString(7);
        return affix;
    }

    private static final String AFFIX_COLUMNS = "id, affix, type, meaning, origin, synonym, antonym, explanation";

    /** Prefixes the word starts with, suffixes it ends with and roots it holds (word longer than the affix). */
    public List<AffixEntry> getAffixesForWord(String english) {
        return rows(DictionaryDatabase::affix, "SELECT " + AFFIX_COLUMNS + " FROM affixes WHERE length(?) > length(affix) AND"
                + " ((type = 'prefix' AND ? LIKE affix || '%') OR (type = 'suffix' AND ? LIKE '%' || affix)"
                + " OR (type = 'root' AND ? LIKE '%' || affix || '%')) ORDER BY id", english, english, english, english);
    }

    public AffixEntry getAffixById(int id) {
        Cursor c = query("SELECT " + AFFIX_COLUMNS + " FROM affixes WHERE id = ?", id);
        AffixEntry affix = c.moveToFirst() ? affix(c) : null;
        c.close();
        return affix;
    }

    // ---------------------------------------------------------------- suggestion cursors (column 0 only)

    /** English words starting with q. */
    public Cursor queryWordSuggestions(String q) {
        return db.rawQuery("SELECT DISTINCT " + ENGLISH_WORD + " AS e FROM glosses g WHERE e LIKE ? || '%' ORDER BY e COLLATE NOCASE",
                new String[]{q});
    }

    /** Ids of the entries with an English gloss starting with q, most frequent first. */
    public Cursor queryEntryIdsByKey(String q) {
        return db.rawQuery("SELECT w.id FROM words w WHERE w.id IN (SELECT g.word_id FROM glosses g WHERE " + ENGLISH_WORD
                + " LIKE ? || '%') ORDER BY w.frequency DESC", new String[]{q});
    }

    /** Ids of the entries whose simplified or traditional form starts with q, shortest first. */
    public Cursor queryIdsByPrefix(String q) {
        return db.rawQuery("SELECT id FROM words WHERE simplified LIKE ? || '%' OR traditional LIKE ? || '%'"
                + " ORDER BY length(simplified), frequency DESC", new String[]{q, q});
    }

    /** Ids of the entries holding every character of q, shortest first. */
    public Cursor queryIdsByChars(String q) {
        StringBuilder where = new StringBuilder();
        String[] args = new String[q.length()];
        for (int i = 0; i < q.length(); i++) {
            where.append(i == 0 ? "" : " AND ").append("instr(simplified, ?) > 0");
            args[i] = q.substring(i, i + 1);
        }
        return db.rawQuery("SELECT id FROM words WHERE " + where + " ORDER BY length(simplified), frequency DESC", args);
    }

    /** English words glossing the entries that contain q. */
    public Cursor queryEnglishWords(String q) {
        return db.rawQuery("SELECT DISTINCT " + ENGLISH_WORD + " AS e FROM glosses g JOIN words w ON w.id = g.word_id"
                + " WHERE instr(w.simplified, ?) > 0 OR instr(w.traditional, ?) > 0 ORDER BY e COLLATE NOCASE", new String[]{q, q});
    }

    /**
     * Ids of the entries whose numbered pinyin starts as the clause from PinyinConverter.buildRegexp
     * says ("REGEXP '^ni[1-5] hao|^...'"), shortest first. SQLite's REGEXP on Android (ICU) must
     * match the whole value, so the clause's pattern is given as "(?:pattern).*".
     */
    public Cursor queryEntryIdsByPinyin(String regexpClause, String q) {
        String pattern = regexpClause.substring(regexpClause.indexOf('\'') + 1, regexpClause.lastIndexOf('\''));
        return db.rawQuery("SELECT id FROM words WHERE pinyin REGEXP ? ORDER BY length(pinyin), frequency DESC",
                new String[]{"(?:" + pattern + ").*"});
    }
}

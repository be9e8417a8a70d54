package app.model;

import app.data.DictionaryFacade;
import java.util.ArrayList;
import java.util.List;

/**
 * The component tree of a character, built from ideographic descriptions such as "⿰女子".
 */
public class ComponentSearch {
    /** The component this node stands for; null for the root. */
    public String glyph;
    public List<ComponentSearch> children = new ArrayList<>();

    /**
     * The components named in a description, in order, without the structure characters
     * (U+2FF0 to U+2FFF) and without the "？" that marks an unknown part. Never null.
     */
    public static List<String> listComponents(String decomposition) {
        List<String> list = new ArrayList<>();
        if (decomposition == null) {
            return list;
        }
        for (int i = 0; i < decomposition.length(); ) {
            int cp = decomposition.codePointAt(i);
            i += Character.charCount(cp);
            if ((cp >= 0x2FF0 && cp <= 0x2FFF) || cp == '？' || cp == '?' || Character.isWhitespace(cp)) {
                continue;
            }
            list.add(new String(Character.toChars(cp)));
        }
        return list;
    }

    /**
     * Builds the tree below a description. With recursive set, each component is opened through
     * its own description, unless that description names the component itself. depth is the
     * nesting level of the description, 0 for the character's own.
     */
    public static ComponentSearch load(String decomposition, boolean recursive, int depth) {
        ComponentSearch node = new ComponentSearch();
        for (String component : listComponents(decomposition)) {
            String inner = null;
            if (recursive) {
                inner = DictionaryFacade.getDecomposition(component);
                if (listComponents(inner).contains(component)) {
                    inner = null;
                }
            }
            ComponentSearch child = load(inner, recursive, depth + 1);
            child.glyph = component;
            node.children.add(child);
        }
        return node;
    }

    /**
     * Lays the tree out as monospace text, one line per glyph: the glyph (hanzi on the first line)
     * in two characters, its reading, a space and a word that contains it. For each line one
     * LevelThreshold with glyph, offset, readingLength, word and wordLength is added to out.
     */
    public String format(String hanzi, List<LevelThreshold> out) {
        StringBuilder text = new StringBuilder();
        appendLine(text, "", hanzi, out);
        appendChildren(text, "", out);
        return text.toString();
    }

    private void appendChildren(StringBuilder text, String indent, List<LevelThreshold> out) {
        for (int i = 0; i < children.size(); i++) {
            ComponentSearch child = children.get(i);
            boolean last = i == children.size() - 1;
            text.append('\n');
            appendLine(text, indent + (last ? "└─" : "├─"), child.glyph, out);
            child.appendChildren(text, indent + (last ? "  " : "│ "), out);
        }
    }

    private static void appendLine(StringBuilder text, String prefix, String glyph, List<LevelThreshold> out) {
        LevelThreshold node = new LevelThreshold();
        node.glyph = glyph;
        text.append(prefix);
        node.offset = text.length();
        text.append(glyph);
        if (glyph.length() < 2) {
            text.append(' ');
        }
        CharacterInfo info = DictionaryFacade.findCharacter(glyph);
        String reading = info == null || info.pinyin == null ? "" : info.pinyin;
        text.append(reading);
        node.readingLength = reading.length();
        List<String> words = DictionaryFacade.getExampleSentences(glyph);
        node.word = words == null || words.isEmpty() ? "" : words.get(0);
        text.append(' ').append(node.word);
        node.wordLength = node.word.length() + 1;
        out.add(node);
    }
}

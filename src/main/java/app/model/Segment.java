package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One way to split pinyin input: the syllables found, and the rest that is not a syllable.
 */
public class Segment {
    public List<String> syllables = new ArrayList<>();
    public String tail;
}

package app.model;

import java.util.List;

public class SynonymGroup {
    /** The members of a synonym set. */
    public List<String> words;
    /** Header of a group of resemblant words; may be null. */
    public String word;
    public List<String> synonyms;
    /** One note per item of synonyms; items may be null. */
    public List<String> notes;
}

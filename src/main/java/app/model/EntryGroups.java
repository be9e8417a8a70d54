package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Entries grouped under English keys, with the keys in display order.
 */
public class EntryGroups {
    public List<String> keys = new ArrayList<>();
    public HashMap<String, List<WordEntry>> entries;
}

package app.model;

/**
 * A radical in the radical table (type 0), or a stroke-count header row (type 1). As a
 * CharacterInfo it carries hanzi, pinyin, meaning, strokeCount and the stroke paths drawn by
 * App.buildSvgHtml.
 */
public class Radical extends CharacterInfo {
    public int type;
    public boolean selected;
}

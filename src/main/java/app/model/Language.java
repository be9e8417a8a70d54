package app.model;

/**
 * Which side of the dictionary a bookmark belongs to, or kAll to select every bookmark.
 */
public enum Language {
    kEnglish, kChinese, kAll
}

/*
 * Holds a word and, when built with two arguments, its reading; otherwise reading stays null.
 */
package app.dictionary.text;

public class WordPair {

    public String word;
    public String reading;

    public WordPair(String word) {
        this.word = word;
    }

    public WordPair(String word, String reading) {
        this.word = word;
        this.reading = reading;
    }
}

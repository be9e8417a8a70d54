package app.model;

public class ExampleSentence {
    /** Contains the word it was found for. */
    public String sentence;
    public String translation;
}

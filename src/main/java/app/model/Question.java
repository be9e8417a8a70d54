package app.model;

/**
 * One four-choice quiz question. answerIndex (0..3) names the correct choice. Each quiz reads its
 * own set of texts: QuizFragment word, pinyin and optionA..optionD (filled by AltPageFlipper);
 * QuizFragment2 text, hint, choice1..choice4 and choiceDetail1..choiceDetail4 (LevelManager);
 * QuizFragment3 prompt, hint, choice1Text..choice4Text and note1..note4 (PageFlipper).
 */
public class Question {
    public int answerIndex;

    public String word;
    public String pinyin;
    public String optionA;
    public String optionB;
    public String optionC;
    public String optionD;

    public String text;
    public String hint;
    public String choice1;
    public String choice2;
    public String choice3;
    public String choice4;
    public String choiceDetail1;
    public String choiceDetail2;
    public String choiceDetail3;
    public String choiceDetail4;

    public String prompt;
    public String choice1Text;
    public String choice2Text;
    public String choice3Text;
    public String choice4Text;
    public String note1;
    public String note2;
    public String note3;
    public String note4;
}

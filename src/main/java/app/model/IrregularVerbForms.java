package app.model;

/**
 * Each form may hold alternatives separated by a comma, for example "dreamed,dreamt".
 */
public class IrregularVerbForms {
    public String base;
    /** May be null. */
    public String past;
    public String pastParticiple;
    public String presentParticiple;
}

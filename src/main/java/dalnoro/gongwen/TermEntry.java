package dalnoro.gongwen;

/**
 * Base record with the entry text, its tags and a category number.
 */
public class TermEntry
{
    public String text;
    public String[] tags;
    public int category;
}

/*
 * Holds a word entry's text, tags and category, set through inherited fields.
 */
package dalnoro.gongwen;

public class WordEntry extends TermEntry
{
    public WordEntry(String text, String[] tags, int category)
    {
        this.text = text;
        this.tags = tags;
        this.category = category;
    }
}

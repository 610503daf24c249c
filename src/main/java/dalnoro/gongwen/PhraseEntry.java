/*
 * Holds a phrase's text, tags and category in fields inherited from TermEntry.
 */
package dalnoro.gongwen;

public class PhraseEntry extends TermEntry
{
    public PhraseEntry(String text, String[] tags, int category)
    {
        this.text = text;
        this.tags = tags;
        this.category = category;
    }
}

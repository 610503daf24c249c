/*
 * Entry record that adds a source string to the text, tags and category it inherits from
 * TermEntry.
 */
package dalnoro.gongwen;

public class SourcedEntry extends TermEntry
{
    public String source;

    public SourcedEntry(String text, String source, String[] tags, int category)
    {
        this.text = text;
        this.source = source;
        this.tags = tags;
        this.category = category;
    }
}

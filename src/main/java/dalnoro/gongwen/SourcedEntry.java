package dalnoro.gongwen;

/**
 * Term entry that also carries a source string.
 */
public class SourcedEntry extends TermEntry
{
    public String source;

    public SourcedEntry(String text, String source, String[] parts, int category)
    {
        this.text = text;
        this.source = source;
        this.tags = parts;
        this.category = category;
    }
}

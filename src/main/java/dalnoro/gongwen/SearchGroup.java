/*
 * Plain record that groups a list of WordEntry items under a title, subtitle and date string, all
 * set by the constructor.
 */
package dalnoro.gongwen;

import java.util.List;

public class SearchGroup
{
    public String title;
    public String subtitle;
    public String date;
    public List<WordEntry> items;

    public SearchGroup(String title, String subtitle, String date, List<WordEntry> items)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.date = date;
        this.items = items;
    }
}

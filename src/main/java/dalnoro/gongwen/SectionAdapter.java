/*
 * Renders SearchGroup items as RecyclerView rows, each with the group's date as its title and its
 * entries' texts joined into one body string. The RecyclerView overrides forward to createHolder,
 * which inflates the b1 layout, and bindItem, which rebuilds the body from the group's nested list
 * each time a row is bound.
 */
package dalnoro.gongwen;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter {

    private List<SearchGroup> items;

    public SectionAdapter(List<SearchGroup> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a SectionHolder.
        bindItem((SectionHolder) holder, position);
    }

    public void bindItem(SectionHolder holder, int position) {
        // 将表项的属性值，通过布局里的textView呈现出来。
        SearchGroup sectionItem = items.get(position);
        // Texts are separated by a blank line and the last one ends with a single newline; for
        // entries "a" and "b" the body becomes "a\n\nb\n". An empty group leaves the body empty.
        String content = "";
        for (int i = 0; i < sectionItem.items.size(); i++) {
            content += sectionItem.items.get(i).text;
            if (i < sectionItem.items.size()-1) {
                content += "\n\n";
            } else {
                content += "\n";
            }
        }
        // The date is shown as stored, with no formatting applied.
        holder.titleView.setText(sectionItem.date);
        holder.bodyView.setText(content);
    }

    public SectionHolder createHolder(ViewGroup parent, int viewType) {
        // 每项视图都采用相同的布局形式。
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.b1, parent, false);

        return new SectionHolder(view);
    }

    static class SectionHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView bodyView;

        public SectionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.eo);
            bodyView = itemView.findViewById(R.id.ep);
        }
    }
}

/*
 * Lists SourcedEntry items in a RecyclerView, each row showing an entry's text in one view and its
 * source in another. The RecyclerView overrides forward to createHolder, which inflates the b0
 * layout, and to bindItem, which reads the constructor's list at each bind.
 */
package dalnoro.gongwen;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class PairAdapter extends RecyclerView.Adapter {

    private List<SourcedEntry> items;

    public PairAdapter(List<SourcedEntry> items) {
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
        // The cast holds because onCreateViewHolder always returns a PairHolder built by
        // createHolder.
        bindItem((PairHolder) holder, position);
    }

    public void bindItem(PairHolder holder, int position) {
        // 将表项的属性值，通过布局里的textView呈现出来。
        SourcedEntry item = items.get(position);
        holder.titleView.setText(item.text);
        // Both views are set on every bind, so a recycled row never keeps the previous entry's
        // source.
        holder.detailView.setText(item.source);
    }

    public PairHolder createHolder(ViewGroup parent, int viewType) {
        // 每项视图都采用相同的布局形式。
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.b0, parent, false);

        return new PairHolder(view);
    }

    static class PairHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView detailView;

        public PairHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.em);
            detailView = itemView.findViewById(R.id.en);
        }
    }
}

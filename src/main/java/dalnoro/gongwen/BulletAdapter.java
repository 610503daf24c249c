/*
 * Shows a list of PhraseEntry items in a RecyclerView, one row per entry, with each row's text
 * prefixed by a small square bullet. RecyclerView calls onCreateViewHolder to inflate a row and
 * onBindViewHolder to fill it, and both forward to public helpers that work on the list given to
 * the constructor.
 */
package dalnoro.gongwen;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class BulletAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so the rows always reflect the list the caller passed in.
     */
    private List<PhraseEntry> items;

    public BulletAdapter(List<PhraseEntry> items) {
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
        // The cast holds because onCreateViewHolder always returns a BulletHolder from
        // createHolder.
        bindItem((BulletHolder) holder, position);
    }

    public void bindItem(BulletHolder holder, int position) {
        // 将表项的属性值，通过布局里的textView呈现出来。
        PhraseEntry item = items.get(position);

        holder.textView.setText("▪ " + item.text);
    }

    public BulletHolder createHolder(ViewGroup parent, int viewType) {
        // 每项视图都采用相同的布局形式。
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.az, parent, false);

        return new BulletHolder(view);
    }

    static class BulletHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public BulletHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.el);
        }
    }
}

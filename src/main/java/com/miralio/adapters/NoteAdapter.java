/*
 * Binds each NoteModel's title and text into a note_list_item row. The row's foreground view is
 * marked activated when SelectableAdapter has its position selected. The list is kept by
 * reference: removeItem deletes from it and getList returns it, so the caller sees the change.
 */
package com.miralio.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralio.models.NoteModel;
import com.miralio.preview.R;

import java.util.ArrayList;

/** The rows of a note screen: title and text over a delete background; works on the list it is given. */
public class NoteAdapter extends SelectableAdapter<NoteAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<NoteModel> list;

    public NoteAdapter(Activity activity, ArrayList<NoteModel> list) {
        this.activity = activity;
        this.list = list;
    }

    public void removeItem(int position) {
        // The notify call must follow the removal so the list and the RecyclerView agree on the
        // count. The selection in SelectableAdapter is keyed by position and is not changed here.
        list.remove(position);
        notifyItemRemoved(position);
    }

    public ArrayList<NoteModel> getList() {
        return list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.note_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(list.get(position).getTitle());
        holder.text.setText(list.get(position).getText());
        // Activated is reset on every bind, so a recycled row never keeps another row's selection.
        holder.foreground.setActivated(isSelected(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View foreground;
        final TextView title, text;

        ViewHolder(View itemView) {
            super(itemView);
            foreground = itemView.findViewById(R.id.foregroundView);
            title = (TextView) itemView.findViewById(R.id.note_row_title);
            text = (TextView) itemView.findViewById(R.id.note_row_text);
        }
    }
}

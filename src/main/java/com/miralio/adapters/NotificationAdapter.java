/*
 * Binds each NotificationModel's message into a single text view. Its color shows read state, and
 * its activated state shows selection from SelectableAdapter. The list is held by reference:
 * setRead changes an item and removeData deletes one, each notifying only the affected row, and
 * getAllData returns the same list.
 */
package com.miralio.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralio.models.NotificationModel;
import com.miralio.preview.R;

import java.util.ArrayList;
import java.util.List;

/** The rows of the notification box, read ones in grey; works on the list it is given. */
public class NotificationAdapter extends SelectableAdapter<NotificationAdapter.ViewHolder> {
    /**
     * Opaque dark grey for unread text, lighter grey for read text.
     */
    private static final int UNREAD_COLOR = 0xFF212121, READ_COLOR = 0xFF9E9E9E;
    private final ArrayList<NotificationModel> list;
    private final Activity activity;

    public NotificationAdapter(ArrayList<NotificationModel> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    public NotificationModel getItem(int position) {
        return list.get(position);
    }

    public List<NotificationModel> getAllData() {
        return list;
    }

    public void setRead(int position) {
        list.get(position).setRead();
        // Only this row is rebound, so it picks up the read color.
        notifyItemChanged(position);
    }

    public void removeData(int position) {
        list.remove(position);
        // Rows after it shift up by one; selection positions in SelectableAdapter are not shifted
        // here.
        notifyItemRemoved(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.notification_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.message.setText(list.get(position).getMessage());
        holder.message.setTextColor(list.get(position).isRead() ? READ_COLOR : UNREAD_COLOR);
        holder.message.setActivated(isSelected(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView message;

        ViewHolder(View itemView) {
            super(itemView);
            // The text view has the id foregroundView, so it carries both the message and the
            // selection state.
            message = (TextView) itemView.findViewById(R.id.foregroundView);
        }
    }
}

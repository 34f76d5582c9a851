package com.miralio.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.miralio.models.NotificationModel;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be implemented (issue 6)
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<NotificationModel> list;

    public NotificationAdapter(ArrayList<NotificationModel> list, Activity activity) { this.list = list; }

    public NotificationModel getItem(int position) { return list.get(position); }
    public List<NotificationModel> getAllData() { return list; }
    public void setRead(int position) { }
    public void removeData(int position) { }
    public List<Integer> getSelectedItems() { return new ArrayList<>(); }
    public void toggleSelection(int position) { }
    public int getSelectedItemCount() { return 0; }
    public void clearSelections() { }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

    @Override
    public int getItemCount() { return 0; }
}

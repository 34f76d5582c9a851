package com.miralio.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.miralio.models.NoteModel;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be implemented (issue 6)
public class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<NoteModel> list;

    public NoteAdapter(Activity activity, ArrayList<NoteModel> list) { this.list = list; }

    public void removeItem(int position) { }
    public ArrayList<NoteModel> getList() { return list; }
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

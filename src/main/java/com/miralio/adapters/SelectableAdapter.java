/*
 * Keeps selected positions in a SparseBooleanArray that holds only true entries. Its size is
 * therefore the selected count, and its keys, kept sorted, are the selected positions. Each change
 * rebinds the rows concerned so subclasses can redraw them.
 */
package com.miralio.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/** The row selection of the note and notification lists; subclasses show selected rows as activated. */
abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public void toggleSelection(int position) {
        if (selectedItems.get(position)) {
            // Deleted rather than set to false, so size() counts only selected positions; toggling
            // 2, then 5, then 2 again leaves {5} and a count of 1.
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    boolean isSelected(int position) {
        return selectedItems.get(position);
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /** The selected positions, ascending. */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public void clearSelections() {
        selectedItems.clear();
        // Any row may have been selected, so every row is rebound.
        notifyDataSetChanged();
    }
}

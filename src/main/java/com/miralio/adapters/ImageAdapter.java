package com.miralio.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miralio.models.GalleryModel;
import com.miralio.views.twowayview.TwoWayView;

import java.util.ArrayList;

// SKELETON: to be implemented (issue 7)
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    public ImageAdapter(Activity activity, ArrayList<GalleryModel> galleryModels, TwoWayView recyclerView, int layoutType) { }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageViewHolder(View itemView) { super(itemView); }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) { }

    @Override
    public int getItemCount() { return 0; }
}

/*
 * Each cell is an ImageView made in code. Binding sizes it from the TwoWayView's inner width and
 * span count, then loads the image at exactly that size. Heights depend on layoutType and, for
 * type 5, on the position.
 */
package com.miralio.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miralio.models.GalleryModel;
import com.miralio.views.twowayview.TwoWayView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The gallery's cells: one image each, a lane of the grid wide. Layout types 1 to 3 make square
 * cells, type 4 cells half as high as wide, and type 5 (the staggered default) makes every third
 * cell twice as high.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private Activity activity;
    private ArrayList<GalleryModel> galleryModels;
    /**
     * Read at bind time for its width, padding and span count, so it must already be laid out when
     * cells are bound.
     */
    private TwoWayView recyclerView;
    private int layoutType;

    public ImageAdapter(Activity activity, ArrayList<GalleryModel> galleryModels, TwoWayView recyclerView, int layoutType) {
        this.activity = activity;
        this.galleryModels = galleryModels;
        this.recyclerView = recyclerView;
        this.layoutType = layoutType;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // The whole item view is the image view, so no layout is inflated.
            imageView = (ImageView) itemView;
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Lane width is the inner width divided by the span count, so 1080 px wide with no padding
        // and 3 spans gives 360. The layout manager must be a StaggeredGridLayoutManager or this
        // cast throws.
        int width = (recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight())
                / ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        // With a width of 360: type 4 gives 180, type 5 gives 720 at positions 0, 3 and 6 and 360
        // elsewhere, and other types give 360.
        int height = layoutType == 4 ? width / 2 : layoutType == 5 && position % 3 == 0 ? width * 2 : width;
        holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Resizing to the cell's own size with center crop matches the view's CENTER_CROP scale
        // type.
        Picasso.with(activity).load(galleryModels.get(position).getImageURL()).resize(width, height).centerCrop().into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return galleryModels == null ? 0 : galleryModels.size();
    }
}

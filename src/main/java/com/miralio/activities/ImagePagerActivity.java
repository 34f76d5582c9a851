/*
 * Reads the gallery list, start index, download flag and title from the launching intent. It then
 * builds a view pager whose pages are image views that Picasso fills from each item's image URL.
 * The pager opens on the start index, and only that page carries the shared transition name. In
 * onCreateOptionsMenu the download flag decides whether the download item exists at all. Selecting
 * that item saves the current page's image on a background thread through the inherited
 * fileDownloader, then posts a toast back to the UI thread.
 */
package com.miralio.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.miralio.models.GalleryModel;
import com.miralio.preview.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Full-screen pager over a gallery's images ("imageList"), opened at "position" under the
 * "ToolbarTitle". When "isDownloadable", a menu item saves the shown image into the app's file
 * path.
 */
public class ImagePagerActivity extends AveActivity {

    /**
     * Filled once in onCreate and read later by the menu callbacks.
     */
    private ArrayList<GalleryModel> imageList;
    private boolean isDownloadable;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager);
        // The cast is unchecked: the extra must be an ArrayList of GalleryModel, and the pager's
        // page count is its size.
        imageList = (ArrayList<GalleryModel>) getIntent().getSerializableExtra("imageList");
        isDownloadable = getIntent().getBooleanExtra("isDownloadable", false);
        final int position = getIntent().getIntExtra("position", 0);
        try {
            // A JSONException from the title setter is only printed, and setup continues.
            setToolbarTitle(getIntent().getStringExtra("ToolbarTitle"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewPager = (ViewPager) findViewById(R.id.image_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                // The tapped gallery cell moves into the first page shown.
                if (i == position) {
                    ViewCompat.setTransitionName(imageView, "galleryImage");
                }
                // fit() sizes the load to the image view's laid-out size and defers the load until
                // the view is measured.
                Picasso.with(ImagePagerActivity.this).load(imageList.get(i).getImageURL()).fit().centerInside().into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                // Pages that leave the pager's kept range are detached here and rebuilt by
                // instantiateItem when the user comes back.
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the pager already has a count; with the default of 0 it opens
        // on the first image.
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the flag off the download item is never inflated, so the download branch below is
        // reached only for downloadable galleries.
        if (isDownloadable) {
            getMenuInflater().inflate(R.menu.image_pager, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.download) {
            return super.onOptionsItemSelected(item);
        }
        // Captured before the thread starts, so the saved image is the page shown at tap time even
        // if the user swipes meanwhile.
        final GalleryModel image = imageList.get(viewPager.getCurrentItem());
        // The download does network I/O, which Android does not allow on the main thread.
        new Thread() {
            @Override
            public void run() {
                fileDownloader.downloadImageFromUrl(image.getImageURL());
                // Toasts must be shown from the UI thread, so the message is posted back there
                // after the download call returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ImagePagerActivity.this, getString(R.string.image_saved, image.getName()), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
        // Returning true marks the item as handled.
        return true;
    }
}

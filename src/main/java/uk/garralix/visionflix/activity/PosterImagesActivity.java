/*
 * Shows a list of files in a three-column grid. getExtra rebuilds the list from the FILES intent
 * extra, initRecyclerView sets up the grid, setRecyclerAdapter creates the adapter, and loadOnline
 * pushes the files into it. notifyRecyclerAdapter dereferences posterImagesAdapter, so
 * setRecyclerAdapter has to run before loadOnline. files stays null when the extra is absent.
 */
package uk.garralix.visionflix.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

import uk.garralix.visionflix.R;
import uk.garralix.visionflix.adapter.PosterImagesAdapter;
import uk.garralix.visionflix.view.BaseRecyclerView;
import uk.garralix.visionflix.view.ProgressWheel;
import uk.garralix.visionflix.view.RtlGridLayoutManager;

public class PosterImagesActivity extends BaseActivity {
    /**
     * Intent extra key; its value must be a JSON array string that Gson can turn back into File
     * objects.
     */
    public static String FILES = "FILES";
    private RecyclerView.LayoutManager layoutManager;
    private BaseRecyclerView recyclerView;
    private ProgressWheel progressWheel;
    private ArrayList<File> files;
    private PosterImagesAdapter posterImagesAdapter;

    @Override
    protected void registerWidgets() {
        recyclerView = findViewById(R.id.recycler_images);
        progressWheel = findViewById(R.id.progress_wheel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_images);
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // Three columns stacked vertically, with layout order not reversed.
        layoutManager = new RtlGridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
            // The progress wheel is registered as the empty view but starts hidden.
            recyclerView.setEmptyView(progressWheel);
            recyclerView.setEmptyViewVisibility(View.GONE);
            // Removing the animator means notifyDataSetChanged redraws the grid without item
            // animations.
            recyclerView.setItemAnimator(null);
        }
    }

    @Override
    protected void notifyRecyclerAdapter() {
        super.notifyRecyclerAdapter();
        // Passes files as is, which may be null if no FILES extra arrived.
        posterImagesAdapter.setImages(files);
        posterImagesAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setRecyclerAdapter() {
        super.setRecyclerAdapter();
        posterImagesAdapter = new PosterImagesAdapter(this);
        recyclerView.setAdapter(posterImagesAdapter);
    }

    @Override
    public void loadOnline() {
        super.loadOnline();
        notifyRecyclerAdapter();
    }

    @Override
    protected void getExtra() {
        super.getExtra();

        // The anonymous TypeToken subclass keeps the generic type, so Gson builds an
        // ArrayList<File> instead of a list of untyped maps.
        if (getIntent().getStringExtra(FILES) != null)
            files = new Gson().fromJson(getIntent().getStringExtra(FILES), new TypeToken<ArrayList<File>>() {
            }.getType());
    }
}

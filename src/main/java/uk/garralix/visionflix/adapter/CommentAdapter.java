/*
 * RecyclerView adapter that inflates a comment row for each CommentModel and lets
 * CommentViewHolder.bind fill it from the model.
 */
package uk.garralix.visionflix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

import uk.garralix.common.network.response.CommentModel;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.view.holder.CommentViewHolder;

public class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    private Context context;
    private ArrayList<CommentModel> commentModels = new ArrayList<>();

    public CommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored by reference, and no change is signalled from here, so the RecyclerView
     * redraws only when notified elsewhere.
     */
    public void setCommentModels(ArrayList<CommentModel> commentModels) {
        this.commentModels = commentModels;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CommentViewHolder(this.context,
                LayoutInflater.from(this.context).inflate(R.layout.view_holder_comment, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder commentViewHolder, int i) {
        // Row i shows commentModels.get(i); getItemCount reads the same list, so the count and the
        // rows stay in step.
        commentViewHolder.bind(this.commentModels.get(i));
    }

    @Override
    public int getItemCount() {
        return this.commentModels.size();
    }
}

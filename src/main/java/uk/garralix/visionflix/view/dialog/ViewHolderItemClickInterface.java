/*
 * FullscreenPicturesDialog implements this to act on a clicked view by its id.
 */
package uk.garralix.visionflix.view.dialog;

import android.view.View;

public interface ViewHolderItemClickInterface {
    void onViewClicked(View view);
}

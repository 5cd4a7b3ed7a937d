/*
 * FullscreenPicturesDialog calls onClose when a click on its item layout reaches it.
 */
package uk.garralix.visionflix.view.dialog;

public interface FullscreenPictureDialogInterface {
    void onClose();
}

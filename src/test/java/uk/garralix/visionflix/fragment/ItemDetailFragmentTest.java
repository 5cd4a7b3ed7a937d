/*
 * Exercises the item details screen on the home activity. It covers an app tile opening its
 * details; the status button downloading and installing an APK, launching an installed app or
 * opening the content URL; and Main's pending-install list. It also covers the preview list and
 * its picture dialog, an item opened by id, and a comment that fails to send. Screens are pushed
 * onto the current tab through ItemScreenTest's helpers, with the item as JSON or by id. await and
 * row wait for the server's answers and for lists to lay out. Package-manager and Main state is
 * set up in each test before the screen opens.
 */
package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import uk.garralix.common.enums.ContentFragment;
import uk.garralix.common.network.request.AdInfoDTO;
import uk.garralix.common.network.response.ItemModel;
import uk.garralix.common.network.response.PreviewFileModel;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.util.PathUtil;

/**
 * Inherits the guest start, paused frames and item helpers from ItemScreenTest.
 */
public class ItemDetailFragmentTest extends ItemScreenTest {

    @Test
    public void appTileOpensItsDetailsAndTheStatusButtonDownloadsAndInstallsTheApk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = home();
        // The apps tile is a VitrinFragment whose PARENT_ID is CAT-3, pushed onto the current tab
        // as a tile would push it.
        VitrinFragment apps = new VitrinFragment();
        Bundle arguments = new Bundle();
        arguments.putString(VitrinFragment.PARENT_ID, "CAT-3");
        apps.setArguments(arguments);
        home.pushFragments(home.getCurrentTab(), apps, true, true);
        await("apps tile", () -> shows(home, "Counting Game"));

        // The first row is expected to be the counting game; clicking it must put
        // ItemDetailFragment on top of the VITRIN stack.
        row(home.findViewById(R.id.recycler_view), 0).performClick();
        // Peeking the VITRIN fragment stack proves the details screen is on top, not only that its
        // texts are somewhere on screen.
        await("app details", () -> HomeActivity.fragmentStack.get(ContentFragment.VITRIN).peek() instanceof ItemDetailFragment
                && shows(home, "A free counting game.") && shows(home, "Tiny Apps") && shows(home, "Apps"));
        TextView status = home.findViewById(R.id.status_button);
        assertEquals(string(R.string.download), status.getText().toString());

        // Clicking Download must fetch the APK into the cache, start an ACTION_VIEW intent with
        // the APK MIME type through the file provider, and change the button to Install.
        status.performClick();
        await("install intent", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI is the provider authority plus the cache path, with the file name
        // percent-encoded, so each space in "Counting Game 1.2.apk" becomes %20.
        assertEquals(Uri.parse("content://uk.garralix.visionflix.uk.garralix.visionflix.util.GenericFileProvider/cache/files/Counting%20Game%201.2.apk"),
                install.getData());
        // A non-empty file proves the bytes were written, not just that the intent was built.
        assertTrue(new File(PathUtil.getCacheDir(home), "Counting Game 1.2.apk").length() > 0);
        assertEquals(string(R.string.install), status.getText().toString());
    }

    @Test
    public void statusButtonOpensAnInstalledAppOrTheContentUrl() throws Exception {
        // The package is installed in the shadow package manager with a MAIN/LAUNCHER activity, so
        // a launch intent for it resolves and the screen offers run instead of download.
        String packageName = "uk.garralix.sample.counting";
        HomeActivity home = home();
        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        packages.installPackage(installed);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);

        // Without a content URL, run must start the installed app's launcher component.
        open(home, new ItemDetailFragment(), item("ITM-109"));
        await("open button", () -> shows(home, string(R.string.run)));
        home.findViewById(R.id.status_button).performClick();
        assertEquals(launcher, shadowOf(home).getNextStartedActivity().getComponent());

        // With a content URL set on the same installed item, the button must open that address in
        // a VIEW intent instead.
        open(home, new ItemDetailFragment(), item("ITM-109").setContentURL("https://apps.example/counting"));
        await("details", () -> shows(home, "A free counting game."));
        home.findViewById(R.id.status_button).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("https://apps.example/counting"), page.getData());
    }

    @Test
    public void aSentInstallLeavesOnlyItsOwnRecordPending() throws Exception {
        // The details screen keeps its pending installs through Main.
        Main.savePendingAppInstall(Arrays.asList(pending("game.one"), pending("game.one"), pending("game.two")));
        // One call must drop both duplicate game.one records and keep game.two.
        Main.removeFromPendingAppInstall("game.one");
        assertTrue(Main.isPackageNameExist("game.two"));
        assertFalse(Main.isPackageNameExist("game.one"));

        // A record that also carries a name entry equal to the package is still removed, leaving
        // exactly one pending record.
        AdInfoDTO twice = pending("game.one");
        twice.getMetadata().put("name", "game.one");
        Main.savePendingAppInstall(Arrays.asList(twice, pending("game.two")));
        Main.removeFromPendingAppInstall("game.one");
        assertTrue(Main.isPackageNameExist("game.two"));
        assertEquals(1, Main.getPendingAppInstall().size());
    }

    /**
     * Builds a pending-install record whose metadata holds only the packageName entry.
     */
    private static AdInfoDTO pending(String packageName) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("packageName", packageName);
        AdInfoDTO record = new AdInfoDTO();
        record.setMetadata(metadata);
        return record;
    }

    /** The counting game with the seed's preview files of the given ids, in that order. */
    private static ItemModel withPreviews(String... ids) throws Exception {
        // Pools the previews of two seeded items and picks them by id in the order asked; an id
        // asked twice is added twice, and an id matching none is skipped.
        List<PreviewFileModel> seeded = new ArrayList<>(item("ITM-102").getPreviewFiles());
        seeded.addAll(item("ITM-104").getPreviewFiles());
        List<PreviewFileModel> previews = new ArrayList<>();
        for (String id : ids) {
            for (PreviewFileModel preview : seeded) {
                if (preview.getId().equals(id)) {
                    previews.add(preview);
                }
            }
        }
        // The counting game's own previews are replaced by the picked list.
        return item("ITM-109").setPreviewFiles(previews);
    }

    @Test
    public void aTappedPictureOpensAtItselfAndTheVideoPreviewStaysInTheList() throws Exception {
        HomeActivity home = home();
        // One video followed by two pictures: tapping list position 2 must open a dialog with only
        // the 2 pictures, scrolled to index 1, that is 2 minus the one video before it, while the
        // screen's list keeps all 3.
        open(home, new ItemDetailFragment(), withPreviews("VID-1", "IMG-RED", "IMG-BLUE"));
        await("details", () -> shows(home, "A free counting game."));
        RecyclerView list = home.findViewById(R.id.recycler_pictures);
        // Scrolling first brings position 2 into the laid-out range before row waits for it.
        list.scrollToPosition(2);
        row(list, 2).performClick();
        RecyclerView pictures = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_pictures);
        await("the dialog's picture", () -> pictures.getChildCount() > 0);
        assertEquals(2, pictures.getAdapter().getItemCount());
        assertEquals(1, ((LinearLayoutManager) pictures.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aVideoPreviewsRowReusedForAPictureShowsThePicture() throws Exception {
        HomeActivity home = home();
        // One video and seven pictures make the list longer than the screen, so rows get recycled
        // while it scrolls.
        open(home, new ItemDetailFragment(), withPreviews("VID-1", "IMG-RED", "IMG-BLUE", "IMG-GREEN",
                "IMG-AMBER", "IMG-RED", "IMG-BLUE", "IMG-GREEN"));
        await("details", () -> shows(home, "A free counting game."));
        RecyclerView list = home.findViewById(R.id.recycler_pictures);
        // Waits for the first row so the list is laid out before its scroll range is read.
        row(list, 0);
        // Scrolls toward whichever side can still move, 40 pixels a step, for at most 100 steps.
        int direction = list.canScrollHorizontally(1) ? 1 : -1;
        for (int i = 0; i < 100 && list.canScrollHorizontally(direction); i++) {
            list.scrollBy(direction * 40, 0);
            // Lets the list lay out the scrolled position before its children are read.
            step();
            for (int k = 0; k < list.getChildCount(); k++) {
                View row = list.getChildAt(k);
                // Each row bound to a picture (adapter position above 0) must show img_picture and
                // hide layout_play_preview, even when its view was recycled from the video row.
                if (list.getChildAdapterPosition(row) > 0) {
                    assertTrue(row.findViewById(R.id.img_picture).getVisibility() == View.VISIBLE);
                    assertFalse(row.findViewById(R.id.layout_play_preview).getVisibility() == View.VISIBLE);
                }
            }
        }
        // The last preview, position 7, must have been reached, so the scroll went far enough to
        // recycle rows.
        assertTrue(list.findViewHolderForAdapterPosition(7) != null);
    }

    @Test
    public void anItemOpenedByIdShowsOnceItsAnswerComes() throws Exception {
        HomeActivity home = home();
        // Only the id is passed, so the description and the download button can appear only once
        // the server's answer has arrived.
        openById(home, new ItemDetailFragment(), "ITM-109");
        await("details", () -> shows(home, "A free counting game.") && shows(home, string(R.string.download)));
    }

    @Test
    public void aCommentThatFailsToGoOutCanBeSentAgain() throws Exception {
        HomeActivity home = home();
        open(home, new ItemDetailFragment(), item("ITM-109"));
        await("details", () -> shows(home, "A free counting game."));
        ((EditText) home.findViewById(R.id.txt_comment)).setText("Easy to learn.");
        // The send is clicked offline and the network restored straight after; the error must
        // still show, with the send icon back and progress_wheel hidden.
        offline(true);
        home.findViewById(R.id.img_send_comment).performClick();
        offline(false);
        await("the error", () -> shows(home, string(R.string.comment_send_error)));
        assertTrue(visible(home, R.id.img_send_comment));
        assertFalse(visible(home, R.id.progress_wheel));
    }
}

/*
 * Shows four intro slides through the AppIntro library, each a SampleSlide that inflates one
 * layout. Skip and Done do the same thing: save the show-intro preference as true, open
 * HomeActivity when Main.userEntity.isSelfUser() is true and LoginActivity otherwise, and finish
 * this activity so back does not return to it.
 */
package uk.garralix.visionflix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.paolorotolo.appintro.AppIntro;

import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.SharedPreferencesUtil;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(SampleSlide.newInstance(R.layout.fragment_intro1));
        addSlide(SampleSlide.newInstance(R.layout.fragment_intro2));
        addSlide(SampleSlide.newInstance(R.layout.fragment_intro3));
        addSlide(SampleSlide.newInstance(R.layout.fragment_intro4));

        // The skip button is shown, so both exits below must lead to the same place.
        showSkipButton(true);
        setSkipText(getString(R.string.skip_intro));
        setDoneText(getString(R.string.done_intro));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // The preference is saved before starting the next screen, so it is stored even if this
        // activity is finished right after.
        SharedPreferencesUtil.saveBoolean(getString(R.string.shared_preferences_show_intro), true);

        Intent intent;
        if (Main.userEntity.isSelfUser()) {
            intent = new Intent(this, HomeActivity.class);
        }
        else {
            intent = new Intent(this, LoginActivity.class);
        }

        startActivity(intent);
        // finish removes the intro from the back stack once the next screen has started.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Same steps as onSkipPressed, so finishing the slides and skipping them leave the same
        // state.
        SharedPreferencesUtil.saveBoolean(getString(R.string.shared_preferences_show_intro), true);

        Intent intent;
        if (Main.userEntity.isSelfUser()) {
            intent = new Intent(this, HomeActivity.class);
        }
        else {
            intent = new Intent(this, LoginActivity.class);
        }

        startActivity(intent);
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    /**
     * Keeps the layout id in the fragment's arguments rather than a constructor parameter, because
     * Android re-creates fragments with the no-argument constructor and restores their arguments.
     */
    public static class SampleSlide extends Fragment {

        private static final String ARG_LAYOUT_RES_ID = "layoutResId";

        private int layoutResId;

        public static SampleSlide newInstance(int layoutResId) {
            SampleSlide sampleSlide = new SampleSlide();

            Bundle args = new Bundle();
            args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
            sampleSlide.setArguments(args);

            return sampleSlide;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without the argument, layoutResId stays 0.
            if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
                layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(layoutResId, container, false);
        }
    }

}

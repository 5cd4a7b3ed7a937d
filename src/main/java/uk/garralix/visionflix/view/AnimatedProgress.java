/*
 * Runs a pulse animation that restarts itself on an image view. Each constructor sets the icon and
 * calls startAnimation, which builds a fresh AnimatorSet of scale and rotation animators and
 * starts it. The set's end listener calls startAnimation again, so each cycle is a 3 s delay
 * followed by a 1 s wobble. The set field is shared with the window callbacks: detaching cancels
 * the cycle and attaching starts it again.
 */
package uk.garralix.visionflix.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import uk.garralix.visionflix.R;

/**
 * Image view that shows the app icon and pulses it while it is in a window, starting from
 * whichever constructor runs.
 */
public class AnimatedProgress extends AppCompatImageView {
    /**
     * Replaced with a new set on every cycle, and never null after construction because each
     * constructor calls startAnimation.
     */
    private AnimatorSet set;

    public AnimatedProgress(Context context) {
        super(context);

        setImageResource(R.mipmap.icon);

        startAnimation();
    }

    public AnimatedProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setImageResource(R.mipmap.icon);

        startAnimation();
    }

    public AnimatedProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setImageResource(R.mipmap.icon);

        startAnimation();
    }

    public void startAnimation() {
        set = new AnimatorSet();

        // The ten keyframes are spread evenly over the 1000 ms, giving nine steps of about 111 ms:
        // the view shrinks to 0.8, grows to 1.2, holds there, then returns to 1.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1, 0.8f, 0.8f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1, 0.8f, 0.8f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1);
        // Rotation swings between -4 and 4 degrees while the scale holds at 1.2, and ends at 0 so
        // one cycle joins the next without a jump.
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, -4, -4, 4, -4, 4, -4, 4, -4, 0);

        set.playTogether(scaleXAnimator, scaleYAnimator, rotationAnimator);
        set.setDuration(1000);
        // Each new set gets this delay, so a 3 s pause comes before every wobble, including the
        // first.
        set.setStartDelay(3000);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains the next cycle. The detach handler removes this listener before
                // cancelling, because cancelling also ends the animation and would otherwise start
                // a new cycle here.
                startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /** The pulse stops when the view leaves its window and starts again when it comes back. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the cancelled set is no longer started, so a new cycle begins. On the
        // first attach the set started by the constructor is still running, even during its start
        // delay, and is kept.
        if (!set.isStarted())
            startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        set.removeAllListeners();
        set.cancel();
    }
}

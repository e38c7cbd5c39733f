package os.sdk.luckscratchsdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 粒子效果: a burst puts images of one drawable into a parent view (a FrameLayout, e.g.
 * android.R.id.content). They fly out in straight lines from the burst point, change as the
 * modifiers say, and are removed from the parent when they are older than timeToLive.
 */
public class ParticleEmitter {

    /**
     * Changes one particle over its life.
     */
    public interface ParticleModifier {
        /**
         * @param particle the particle's view
         * @param millis   ms since the burst
         * @param seed     this particle's own random number in [0, 1), fixed for its life
         */
        void apply(View particle, long millis, float seed);
    }

    public Activity mActivity;
    public int mMaxParticles;
    public Drawable mDrawable;
    public long mTimeToLive;
    public int mParentViewId;
    /** Speed range in px per ms. */
    public float mMinSpeed, mMaxSpeed;
    /** Angle range in degrees; 0 points right, 90 down (screen y grows downwards). */
    public int mMinAngle, mMaxAngle;
    public List<ParticleModifier> modifiers = new ArrayList<>();
    public Random mRandom = new Random();

    /**
     * @param activity     the page holding the parent view
     * @param maxParticles most particles one burst puts out
     * @param drawable     the image of every particle
     * @param timeToLive   ms a particle lives before it is removed
     * @param parentViewId id of the FrameLayout the particles are added to
     */
    public ParticleEmitter(Activity activity, int maxParticles, Drawable drawable, long timeToLive, int parentViewId) {
        mActivity = activity;
        mMaxParticles = maxParticles;
        mDrawable = drawable;
        mTimeToLive = timeToLive;
        mParentViewId = parentViewId;
    }

    /**
     * Each particle gets a speed (px per ms) and a direction (degrees) picked at random within
     * these ranges. minAngle may be greater than maxAngle, e.g. -110, -140.
     */
    public ParticleEmitter setSpeed(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        mMinSpeed = minSpeed;
        mMaxSpeed = maxSpeed;
        mMinAngle = minAngle;
        mMaxAngle = maxAngle;
        return this;
    }

    /**
     * Puts count particles (at most maxParticles) at (x, y) in the parent view and animates them
     * for duration ms. Each one is removed once it is older than timeToLive, all of them at the
     * end of the animation. Runs on the main thread.
     */
    public void burst(int x, int y, int count, int duration) {
        final ViewGroup parent = mActivity.findViewById(mParentViewId);
        int number = Math.min(count, mMaxParticles);
        final List<ImageView> particles = new ArrayList<>();
        final float[] dx = new float[number];
        final float[] dy = new float[number];
        final float[][] seeds = new float[number][modifiers.size()];
        int width = Math.max(mDrawable.getIntrinsicWidth(), 0);
        int height = Math.max(mDrawable.getIntrinsicHeight(), 0);
        final float startX = x - width / 2f;
        final float startY = y - height / 2f;
        for (int i = 0; i < number; i++) {
            float speed = mMinSpeed + mRandom.nextFloat() * (mMaxSpeed - mMinSpeed);
            double angle = Math.toRadians(mMinAngle + mRandom.nextFloat() * (mMaxAngle - mMinAngle));
            dx[i] = (float) (speed * Math.cos(angle));
            dy[i] = (float) (speed * Math.sin(angle));
            for (int j = 0; j < modifiers.size(); j++) {
                seeds[i][j] = mRandom.nextFloat();
            }
            ImageView particle = new ImageView(mActivity);
            // Each particle gets its own copy, so rotation and scale stay per view.
            particle.setImageDrawable(mDrawable.getConstantState() != null
                    ? mDrawable.getConstantState().newDrawable().mutate() : mDrawable);
            particle.setTranslationX(startX);
            particle.setTranslationY(startY);
            for (int j = 0; j < modifiers.size(); j++) {
                modifiers.get(j).apply(particle, 0, seeds[i][j]);
            }
            parent.addView(particle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            particles.add(particle);
        }
        ValueAnimator animator = ValueAnimator.ofInt(0, duration);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            long millis = (long) animation.getCurrentPlayTime();
            for (int i = 0; i < particles.size(); i++) {
                ImageView particle = particles.get(i);
                if (particle.getParent() == null) {
                    continue;
                }
                if (millis >= mTimeToLive) {
                    parent.removeView(particle);
                    continue;
                }
                particle.setTranslationX(startX + dx[i] * millis);
                particle.setTranslationY(startY + dy[i] * millis);
                for (int j = 0; j < modifiers.size(); j++) {
                    modifiers.get(j).apply(particle, millis, seeds[i][j]);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (ImageView particle : particles) {
                    parent.removeView(particle);
                }
                particles.clear();
            }
        });
        animator.start();
    }
}

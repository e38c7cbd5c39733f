package os.sdk.luckscratchsdk;

import android.view.View;

/**
 * Scales a particle: it starts at startPercent / 100 and grows by rate per ms, so (0.0005f,
 * 0.0005f, 120, 120) goes from 1.2 to 2.2 in 2 s and (0f, 0f, 90, 90) stays at 0.9.
 */
public class ParticleScaleModifier implements ParticleEmitter.ParticleModifier {
    public float mMinRate;
    public float mMaxRate;
    public int mMinStartPercent;
    public int mMaxStartPercent;

    /**
     * @param minRate         smallest growth of the scale per ms (negative shrinks)
     * @param maxRate         largest growth of the scale per ms
     * @param minStartPercent smallest starting size, percent of the drawable's size
     * @param maxStartPercent largest starting size, percent of the drawable's size
     */
    public ParticleScaleModifier(float minRate, float maxRate, int minStartPercent, int maxStartPercent) {
        mMinRate = minRate;
        mMaxRate = maxRate;
        mMinStartPercent = minStartPercent;
        mMaxStartPercent = maxStartPercent;
    }

    @Override
    public void apply(View particle, long millis, float seed) {
        float start = (mMinStartPercent + seed * (mMaxStartPercent - mMinStartPercent)) / 100f;
        float rate = mMinRate + seed * (mMaxRate - mMinRate);
        // Never below 0, a negative scale would mirror the image.
        float scale = Math.max(0f, start + rate * millis);
        particle.setScaleX(scale);
        particle.setScaleY(scale);
    }
}

package os.sdk.luckscratchsdk;

import android.view.View;

/**
 * Spins a particle at a constant speed.
 */
public class ParticleRotateModifier implements ParticleEmitter.ParticleModifier {
    public float mMinSpeed;
    public float mMaxSpeed;

    /**
     * @param minSpeed slowest rotation speed, degrees per second
     * @param maxSpeed fastest rotation speed, degrees per second; each particle gets its own speed
     *                 in [minSpeed, maxSpeed]
     */
    public ParticleRotateModifier(float minSpeed, float maxSpeed) {
        mMinSpeed = minSpeed;
        mMaxSpeed = maxSpeed;
    }

    @Override
    public void apply(View particle, long millis, float seed) {
        float speed = mMinSpeed + seed * (mMaxSpeed - mMinSpeed);
        particle.setRotation(speed * millis / 1000f);
    }
}

/*
 * Maps t in (0, 1) onto straight-line segments between evenly spaced sample values, returning
 * exactly 0 and 1 outside that range; at least two values are needed.
 */
package unnamed;

import android.view.animation.Interpolator;

/**
 * Interpolate by piecewise linear
 */
abstract class PiecewiseInterpolator implements Interpolator
{
    private final float[] values_;
    private final float step_;
    public PiecewiseInterpolator(float[] values)
    {
        values_ = values;
        step_ = 1.0f / (values.length - 1);
    }
    @Override
    public float getInterpolation(float t)
    {
        if(t >= 1.0f)
        {
            return 1.0f;
        }
        if(t <= 0.0f)
        {
            return 0.0f;
        }
        // With five values, t = 0.6 gives index min(2, 3) = 2, weight (0.6 - 0.5) / 0.25 = 0.4, so
        // values[2] plus 0.4 of the step to values[3].
        int index = Math.min((int)((values_.length - 1) * t),
                        values_.length - 2);
        float weight = (t - index * step_) / step_;
        return values_[index] +
            weight * (values_[index + 1] - values_[index]);
    }
}

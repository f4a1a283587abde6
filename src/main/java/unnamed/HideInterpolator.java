/*
 * Fixes the values that PiecewiseInterpolator works from.
 */
package unnamed;

/**
 * Starts slowly and speeds up, for sliding the fast scroller away.
 */
public class HideInterpolator extends PiecewiseInterpolator {
	public HideInterpolator() {
		// 0, 0.0625, 0.25, 0.5625 and 1 are the squares of 0, 0.25, 0.5, 0.75 and 1, so each step
		// is larger than the one before.
		super(new float[] { 0f, 0.0625f, 0.25f, 0.5625f, 1f });
	}
}

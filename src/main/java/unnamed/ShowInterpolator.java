/*
 * Passes PiecewiseInterpolator five rising values from 0 to 1 whose steps shrink.
 */
package unnamed;

/**
 * Starts fast and slows down, for sliding the fast scroller in.
 */
public class ShowInterpolator extends PiecewiseInterpolator {
	public ShowInterpolator() {
		super(new float[] { 0f, 0.4375f, 0.75f, 0.9375f, 1f });
	}
}

/*
 * Checks DrawableCompat on the test's SDK: wrap and unwrap hand back the same drawable, and
 * setTint recolours it directly. A DrawableCompatBase wrapper is tinted through its tint, and a
 * null tint list clears the tint. Native graphics mode makes the drawing produce real pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableCompatTest {

	/**
	 * Draws over a 4×4 bitmap and reads the centre pixel (2,2) as the drawable's colour.
	 */
	private static int drawn(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 4, 4);
		drawable.draw(new Canvas(bitmap));
		return bitmap.getPixel(2, 2);
	}

	@Test
	public void fromApi23DrawablesAreTintedAsTheyAreAndWrappersUnwrap() {
		Drawable white = new ColorDrawable(Color.WHITE);
		assertSame(white, DrawableCompat.wrap(white));
		assertSame(white, DrawableCompat.unwrap(white));
		DrawableCompat.setTint(white, Color.RED);
		assertEquals(Color.RED, drawn(white));

		// a wrapper made below API 21 keeps its tint as a colour filter on what it wraps
		Drawable inner = new ColorDrawable(Color.WHITE);
		Drawable wrapper = DrawableCompatBase.wrapForTinting(inner);
		// Wrapping a wrapper again returns it unchanged rather than nesting a second one.
		assertSame(wrapper, DrawableCompatBase.wrapForTinting(wrapper));
		assertSame(inner, DrawableCompat.unwrap(wrapper));
		DrawableCompat.setTint(wrapper, Color.BLUE);
		assertEquals(Color.BLUE, drawn(wrapper));
		// A null tint list removes the tint, so the white inner drawable shows again.
		DrawableCompat.setTintList(wrapper, null);
		assertEquals(Color.WHITE, drawn(wrapper));
	}
}

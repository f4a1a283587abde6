/*
 * Composites one ARGB colour over another with the source-over formula, and replaces a colour's
 * alpha byte.
 */
package unnamed;

import android.graphics.Color;

public final class ColorUtils{
	private static final ThreadLocal<double[]> threadLocalBuffer = new ThreadLocal<>();
	
	public static int compositeColors(final int foreground,final int background) {
		final int bgAlpha = Color.alpha(background);
		final int fgAlpha = Color.alpha(foreground);
		final int a = blendAlpha(fgAlpha,bgAlpha);
		
		final int r = blendChannel(Color.red(foreground),fgAlpha,Color.red(background),bgAlpha,a);
		final int g = blendChannel(Color.green(foreground),fgAlpha,Color.green(background),bgAlpha,a);
		final int b = blendChannel(Color.blue(foreground),fgAlpha,Color.blue(background),bgAlpha,a);
		
		return Color.argb(a,r,g,b);
	}
	
	private static int blendChannel(final int src,final int srcA,final int dst,final int dstA,final int a) {
		// A zero result alpha would divide by zero below, so a fully transparent result yields 0.
		if (a == 0) return 0;
		final int src2 = 0xFF * src * srcA;
		final int dst2 = dst * dstA * (0xFF - srcA);
		// Weighted average, truncated. Red 255 at alpha 128 over red 0 at alpha 255 gives a=255
		// and (255*255*128)/(255*255)=128.
		return (src2 + dst2) / (a * 0xFF);
	}
	
	public static int setAlphaComponent(final int color,final int alpha) {
		if ((alpha < 0) || (alpha > 255)) {
			throw new IllegalArgumentException("alpha must be between 0 and 255.");
		}
		return (color & 0x00FFFFFF) | (alpha << 24);
	}
	
	private static int blendAlpha(final int src,final int dst) {
		// Alpha 128 over alpha 0 gives 255-(255*127/255)=128. Over alpha 255 the result stays 255.
		return 0xFF - (((0xFF - dst) * (0xFF - src)) / 0xFF);
	}
}

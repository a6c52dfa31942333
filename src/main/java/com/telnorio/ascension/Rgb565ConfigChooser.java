/*
 * Still asks EGL for at least 4 bits per channel, but ranks configs by closeness to 5/6/5.
 */
package com.telnorio.ascension;

public final class Rgb565ConfigChooser extends ComponentSizeChooser{
	public Rgb565ConfigChooser(boolean withDepthBuffer) {
		super(withDepthBuffer ? 16 : 0);
		redSize = 5;
		greenSize = 6;
		blueSize = 5;
	}
}

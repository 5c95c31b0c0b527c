/*
 * Paints the loading screen: a filled background, an optional centred logo, a progress bar along
 * the bottom edge with a text label, and fixed text lines. setSize must run before drawProgress,
 * since it derives the bar geometry from the screen size and the font. One shared instance is
 * used.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {

	private int width;
	private int height;
	public Image logo;
	private final int[] barColors = {0x00202020, 0x00606060, 0x00A4A4A4};
	private final Font font = Font.getFont(0, 0, 8);
	private int barLeft, barTop, barWidth, barBottom;
	private int lineHeight = 0; 

	private static SplashScreen instance;

	public static SplashScreen getInstance() {
		if (instance == null) {
			instance = new SplashScreen();
		}
		return instance;
	}
	private SplashScreen() {
	}
	/**
	 * Height comes first. The bar is 13 pixels high at the bottom; if the font is at least as tall
	 * as the bar, its top is raised to fit one line plus a pixel.
	 */
	public final void setSize(final int h, final int w) {
		height = h; width = w;
		barLeft = 0;
		barTop = height - 13;
		barWidth = width - 1;
		barBottom = height - 1;

		if(lineHeight == 0) { lineHeight = font.getHeight(); }
		if(lineHeight>=(barBottom - barTop))
			barTop = barBottom - lineHeight - 1;
	}

	public final void drawProgress(final Graphics g, final int units, final String label, final int scale) {
		g.setColor(0x00E09F02); 
		g.fillRect(0, 0, width, height);
		if (logo != null) {
			g.drawImage(logo, width / 2, height / 2 - 5, Graphics.HCENTER | Graphics.VCENTER);
		}

		// Filled length in pixels: with bar width 175, 30 units of 100 give 52. scale must not be
		// zero.
		final int chunk = barWidth * units / scale;
		g.setColor(0x00AA0000);
		g.fillRect(2, barTop + 2, chunk - 3, barBottom - barTop - 3);
		g.setColor(0x00FA0000);
		g.drawLine(0, barTop, chunk, barTop);
		g.drawLine(0, barTop, 0, barBottom);
		g.setColor(0x00C80000);
		g.drawLine(1, barTop + 1, chunk - 1, barTop + 1);
		g.drawLine(1, barTop + 1, 1, barBottom - 1);
		g.setColor(0x008C0000);
		g.drawLine(2, barBottom - 1, chunk - 1, barBottom - 1);
		g.drawLine(chunk - 1, barTop + 2, chunk - 1, barBottom - 1);
		g.setColor(0x005A0000);
		g.drawLine(1, barBottom, chunk, barBottom);
		g.drawLine(chunk, barTop + 1, chunk, barBottom);
		// A partly filled bar gets a three-line shaded edge after the filled part and a grey
		// remainder.
		if (chunk < barWidth) {
			for (int i=0; i<3; i++) {
				g.setColor(barColors[i]);
				g.drawLine(chunk + i + 1, barTop, chunk + i + 1, barBottom);
			}

			g.setColor(0x00C4C4C4);
			g.fillRect(chunk + 4, barTop, barWidth - chunk - 3, barBottom - barTop + 1);
		}
		// Without a label the percentage is shown: 30 of 100 reads 30%.
		final String info = (label != null) ? label : Integer.toString(units * 100 / scale).concat("%");
		g.setColor(0x00BEBE00);
		g.setFont(font);
		g.drawString(info, 0 + barWidth / 2, barBottom - lineHeight, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0);
		// Two text lines sit at the top and two just above the bar, spaced by the font height.
		g.drawString("(C) Ivan & Petr", width/2, 1, Graphics.TOP | Graphics.HCENTER);
		g.drawString("http://tv.example", width/2, 1 + lineHeight, Graphics.TOP | Graphics.HCENTER);
		g.drawString("ver. 0.5 27 beta", width/2, barTop - (lineHeight << 1), Graphics.TOP | Graphics.HCENTER);
		g.drawString("Источник: teleweb.ru", width/2, barTop - lineHeight, Graphics.TOP | Graphics.HCENTER);
	}
}

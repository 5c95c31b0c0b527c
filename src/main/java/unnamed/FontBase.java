/*
 * Abstract text drawing and metrics API that BitmapFont implements. The font chosen at startup is
 * kept in TvCanvas.font.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class FontBase {
    public abstract void drawBytes(Graphics g, byte[] cp1251Bytes, int x, int y);
    public abstract void drawBytesClipped(Graphics g, byte[] bytes, int x, int y, int highlightEnd, boolean wrap);
    public abstract void drawString(Graphics g, String str, int x, int y);
    public abstract void setClip(int x, int y, int w, int h);
    public abstract int measureBytes(byte[] cp1251Bytes);
    public abstract int getSampleWidth();
    /**
     * BitmapFont returns the glyph width plus the horizontal gap, for codes of 32 or more.
     */
    public abstract int charAdvance(int ascii);
    public abstract int getDigitAdvance();
    public abstract int getSpacingX();
    public abstract int getSpacingY();
    public abstract int getHeight();
    public abstract int getBaseline();
}

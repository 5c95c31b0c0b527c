/*
 * Turns two packed rectangle fonts into per-glyph rectangle arrays and draws text by filling those
 * rectangles with Graphics.fillRect. The full font serves byte strings: each byte minus 32 indexes
 * its glyph, with clipping, optional row wrapping and a two-color highlight. The digit font serves
 * drawString for digits, spaces and dots. Advance widths are computed once at load time, and
 * drawing, measuring and the metric getters all read them, so they agree on spacing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
  extends FontBase
{
  private int digitSpacing;
  private byte[] digitAdvances;
  private int height;
  private int spacingX;
  private int spacingY;
  private int ascent;
  /**
   * Indexed [field][glyph][rect]: field 0 is x, 1 is y, 2 width and 3 height, all relative to the
   * pen position. Glyphs with no rectangles stay null.
   */
  private byte[][][] glyphRects;
  private byte[][][] digitRects;
  /**
   * For each glyph, the largest x + width over its rectangles, or 0 for an empty glyph.
   */
  private byte[] advanceWidths;

  public BitmapFont(byte[] allFont, byte[] digitFont, int width, int height)
  {
    byte[] buffer = allFont;
    // Header bytes 0 to 2 give the row height, the horizontal gap and the row gap. Glyph records
    // start at byte 3 and fill slots in order from slot 0.
    this.height = (buffer[0]);
    this.spacingX = (buffer[1]);
    this.spacingY = (buffer[2]);
    int limit = buffer.length - 3;

    this.glyphRects = new byte[4][][];
    this.glyphRects[0] = new byte[256][];
    this.glyphRects[1] = new byte[256][];
    this.glyphRects[2] = new byte[256][];
    this.glyphRects[3] = new byte[256][];
    int charIdx = -1;
    this.advanceWidths = new byte[256];
    for (int i = 3; i < limit; i++) {
      charIdx++;
      int rectCount = buffer[i];
      if (rectCount == 0) {
        this.advanceWidths[charIdx] = 0;
      } else {
        this.glyphRects[0][charIdx] = new byte[rectCount];
        this.glyphRects[1][charIdx] = new byte[rectCount];
        this.glyphRects[2][charIdx] = new byte[rectCount];
        this.glyphRects[3][charIdx] = new byte[rectCount];
        i++;
        byte maxRight = 0;
        for (int r = 0; r < rectCount; r++) {
          this.glyphRects[0][charIdx][r] = buffer[i];
          this.glyphRects[1][charIdx][r] = buffer[(i + 1)];
          this.glyphRects[2][charIdx][r] = buffer[(i + 2)];
          int effectiveX = buffer[i] + buffer[(i + 2)];
          // The advance is the rightmost edge. Rectangles (1,0,3,h) and (0,2,5,h) give max(4, 5) =
          // 5.
          maxRight = maxByte((byte)effectiveX, maxRight);
          this.glyphRects[3][charIdx][r] = buffer[(i + 3)];
          i += 4;
        }
        this.advanceWidths[charIdx] = maxRight;
        // The inner loop leaves i on the next count byte, so it steps back once for the outer i++.
        // For a one-rectangle record at byte 3, i runs 4..7 and ends at 8, drops to 7, and the
        // outer loop lands on 8.
        i--;
      }
    }
    // Slot 0, used for byte value 32, takes the advance of slot 13.
    this.advanceWidths[0] = this.advanceWidths[13];

    buffer = digitFont;
    // Digit header: byte 0 is what getBaseline returns and byte 1 is the digit gap. Byte 2 is not
    // read.
    this.ascent = (buffer[0]);
    this.digitSpacing = (buffer[1]);
    limit = buffer.length - 3;

    this.digitRects = new byte[4][][];
    // Twelve slots: 0 to 9 for the digits, 10 for the space advance and 11 for the dot, matching
    // how drawString maps characters.
    this.digitRects[0] = new byte[12][];
    this.digitRects[1] = new byte[12][];
    this.digitRects[2] = new byte[12][];
    this.digitRects[3] = new byte[12][];
    charIdx = -1;
    this.digitAdvances = new byte[12];
    for (int i = 3; i < limit; i++) {
      charIdx++;
      int rectCount = buffer[i];
      if (rectCount == 0) {
        this.digitAdvances[charIdx] = 0;
      } else {
        this.digitRects[0][charIdx] = new byte[rectCount];
        this.digitRects[1][charIdx] = new byte[rectCount];
        this.digitRects[2][charIdx] = new byte[rectCount];
        this.digitRects[3][charIdx] = new byte[rectCount];
        i++;
        byte maxRight = 0;
        for (int r = 0; r < rectCount; r++) {
          this.digitRects[0][charIdx][r] = buffer[i];
          this.digitRects[1][charIdx][r] = buffer[(i + 1)];
          this.digitRects[2][charIdx][r] = buffer[(i + 2)];
          int effectiveX = buffer[i] + buffer[(i + 2)];
          maxRight = maxByte((byte)effectiveX, maxRight);
          this.digitRects[3][charIdx][r] = buffer[(i + 3)];
          i += 4;
        }
        this.digitAdvances[charIdx] = maxRight;
        i--;
      }
    }
    // The initial clip spans the given size from origin 0,0.
    this.clipWidth = width;
    this.clipHeight = height;
  }

  private byte maxByte(byte a, byte b) {
    return a >= b ? a : b;
  }

  private int clipX = 0;
  private int clipY = 0;
  private int clipWidth;
  private int clipHeight;

  public final void setClip(int x, int y, int w, int h)
  {
    this.clipX = x;
    this.clipY = y;
    this.clipWidth = w;
    this.clipHeight = h;
  }

  public final void drawBytes(Graphics g, byte[] cp1251Bytes, int startX, int startY) {
    drawBytesClipped(g, cp1251Bytes, startX, startY, -1, false);
  }

  private int unsignedByte(byte b) { return b < 0 ? b + 256 : b; }

  public final void drawBytesClipped(Graphics g, byte[] bytes, int startX, int startY, int highlightEnd, boolean allowWrap) {
    int rowOverflow = 0;
    int curX = startX;
    int curY = startY;
    for (int i = 0; i < bytes.length; i++) {
      int ch = unsignedByte(bytes[i]) - 32;
      byte advance = this.advanceWidths[ch];
      // Spaces, empty glyphs and glyphs ending at or left of clipX only move the pen. They are
      // never drawn and never start a wrap, so null rectangle arrays are never read.
      if ((ch == 0) || (advance == 0) || (!(curX + advance > this.clipX))) {
        curX += advance + this.spacingX;
      }
      else {
        // With wrapping on, a glyph reaching the clip's right edge restarts at startX one row
        // lower (height + spacingY) and is drawn there.
        if ((curX + advance >= this.clipX + this.clipWidth) && (allowWrap)) {
          rowOverflow++;
          curX = startX;
          curY += this.height + this.spacingY;
        }
        // Drawing stops at the first visible glyph whose row lies wholly above clipY or starts at
        // or below clipHeight, and the remaining bytes are skipped.
        if ((curY + this.height <= this.clipY) || (curY >= this.clipHeight))
          return;
        // When highlightEnd is 0 or more, first-row bytes before that index use the lit color and
        // later ones the dim color. After a wrap no color is set, so the last one carries on. A
        // negative highlightEnd keeps the caller's color.
        if ((highlightEnd >= 0) && (rowOverflow < 1) && (i < highlightEnd))
          g.setColor(Theme.litColor);
        else if ((highlightEnd >= 0) && (rowOverflow < 1)) {
          g.setColor(Theme.dimColor);
        }
        for (int r = 0; r < this.glyphRects[0][ch].length; r++) {
          g.fillRect(curX + this.glyphRects[0][ch][r], curY + this.glyphRects[1][ch][r], this.glyphRects[2][ch][r], this.glyphRects[3][ch][r]);
        }
        curX += advance + this.spacingX;
      }
    }
  }

  /**
   * Adds advance plus spacingX for every byte, trailing gap included: advances 4 and 5 with
   * spacing 1 give 11. Bytes below 32 give a negative index.
   */
  public final int measureBytes(byte[] cp1251Bytes) {
    int w = 0;
    for (int i = 0; i < cp1251Bytes.length; i++) {
      w += this.advanceWidths[(unsignedByte(cp1251Bytes[i]) - 32)] + this.spacingX;
    }
    return w;
  }

  public final int getSampleWidth() {
    // Six digit gaps plus five widths of slot 0 and one width of slot 11. With gap 1, digit width
    // 5 and slot 11 width 2, this gives 6 + 25 + 2 = 33.
    return 6 * this.digitSpacing + this.digitAdvances[0] * 5 + this.digitAdvances[11];
  }

  /**
   * ascii must be 32 or more. The result includes the gap, matching one step of measureBytes.
   */
  public final int charAdvance(int ascii) {
    return this.advanceWidths[(ascii - 32)] + this.spacingX;
  }

  public final int getDigitAdvance() {
    return this.digitAdvances[0] + this.digitSpacing;
  }

  public final int getSpacingX() {
    return this.spacingX;
  }

  public final int getSpacingY() {
    return this.spacingY;
  }

  public final int getHeight() {
    return this.height;
  }

  public final int getBaseline() {
    return this.ascent;
  }

  public final void drawString(Graphics g, String s, int cx, int cy)
  {
    // Only space, '.' and '0' to '9' map into the twelve slots, and other characters give indexes
    // outside them. getBytes uses the platform default encoding.
    byte[] bytes = s.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      int ch = unsignedByte(bytes[i]);
      if (ch == 32) {
        // A space moves the pen by the slot 10 advance without drawing anything.
        cx += this.digitAdvances[10] + this.digitSpacing;
      }
      else
      {
        // '.' (46) becomes slot 11, and digits '0' to '9' become slots 0 to 9.
        if (ch == 46)
          ch -= 35;
        else {
          ch -= 48;
        }
        for (int r = 0; r < this.digitRects[0][ch].length; r++) {
          g.fillRect(cx + this.digitRects[0][ch][r], cy + this.digitRects[1][ch][r], this.digitRects[2][ch][r], this.digitRects[3][ch][r]);
        }

        cx += this.digitAdvances[ch] + this.digitSpacing;
      }
    }
  }
}

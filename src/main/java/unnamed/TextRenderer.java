/*
 * Implements FontBase with the platform's medium and small system fonts, taking every metric from
 * them. Byte strings are decoded by TvCanvas.encoder and drawn one character at a time inside a
 * clip rectangle that setClip sets. Lines can wrap, and the first line can be split into a
 * highlighted part and a dim part.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer extends FontBase {
   private Font mediumFont;
   private Font smallFont;
   
   private int clipLeft = 0;
   private int clipTop = 0;
   private int clipWidth;
   private int clipHeight;
      
   public TextRenderer(byte[] chars, byte[] widths, int width, int height) {
      clipWidth = width;
      clipHeight = height;
      
      mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   }
   
   public final void setClip(int x, int y, int width, int height) {
      clipLeft = x;
      clipTop = y;
      clipWidth = width;
      clipHeight = height;
   }

   public final void drawBytes(Graphics g, byte[] buf, int x, int y) {
      drawBytesClipped(g, buf, x, y, -1, false);
   }

   /**
    * Characters wholly left of clipLeft are skipped while still advancing x. With wrap set, a
    * character reaching the right clip edge moves drawing back to the starting x and down one line
    * of getHeight() + 1. Drawing stops at the first character whose line lies above clipTop or at
    * or below y = clipHeight.
    */
   public final void drawBytesClipped(Graphics g, byte[] buf, int x, int y, int highlightEnd, boolean wrap) {
      g.setFont(mediumFont);
      
      String text = TvCanvas.encoder.decode(buf);
      char[] chars = text.toCharArray();
      
      int length = chars.length;

      int paintX = x;
      int lines = 0;

      for(int i=0; i<length; i++) {
         char c = chars[i];

         int cW = charAdvance(c);
         
         // For example, with clipLeft 20, a character 8 wide at x 10 is skipped because 10 + 8 <=
         // 20.
         if (x + cW <= clipLeft) {
            x += cW + getSpacingX();
            continue;
         }
         else if ((x + cW >= clipLeft + clipWidth) && wrap) {
            x = paintX;
            y += getHeight()+1;
            ++lines;
         }

         if ((y + getHeight() <= clipTop) || y >= clipHeight) {
            // outside the visible area, stop drawing
            return;
         }

         // On the first line the first highlightEnd characters take the highlight colour and the
         // rest the dim colour; with a negative highlightEnd the caller's colour is kept.
         if ((highlightEnd >= 0) && (lines < 1) && (i < highlightEnd)) {
            g.setColor(Theme.litColor);
         }
         else if ((highlightEnd >= 0) && (lines < 1)) {
             g.setColor(Theme.dimColor);
         }
         
         g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
         x += cW + getSpacingX();
      }
   }

   public final int measureBytes(byte[] text) {
      return mediumFont.stringWidth(TvCanvas.encoder.decode(text));
   }

   /**
    * The width of five '0' digits and one colon in the medium font.
    */
   public final int getSampleWidth() {
      return mediumFont.charWidth('0')*5 + mediumFont.charWidth(':');
   }
   
   public final int charAdvance(int index) {
      return mediumFont.charWidth((char)index);
   }
   
   public final int getDigitAdvance() {
      return smallFont.charWidth('0');
   }
   
   /**
    * The gap the font puts between two digits: the width of "00" minus twice the width of '0'. It
    * is 0 when the pair measures exactly two digits wide.
    */
   public final int getSpacingX() {
      return mediumFont.stringWidth("00") - (mediumFont.charWidth('0') << 1);
   }
   
   public final int getSpacingY() {
      return 1;
   }
   
   public final void drawString(Graphics g, String text, int x, int y) {
      g.setFont(smallFont);
      g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);        
   }
   
   /**
    * The medium font's height less 2; wrapped lines are spaced one pixel more than this.
    */
   public final int getHeight() {
      return mediumFont.getHeight()-2;
   }

   public final int getBaseline() {
      return smallFont.getHeight() - 4;
   }
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer extends FontBase {
   private Font smallFont;
   private Font bigFont;
   
   private int clipLeft = 0;
   private int clipTop = 0;
   private int clipWidth;
   private int clipHeight;
      
   public TextRenderer(byte[] chars, byte[] widths, int width, int height) {
      clipWidth = width;
      clipHeight = height;
      
      // The names are swapped: smallFont is the MEDIUM system font and bigFont the SMALL one.
      smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   }
   
   public final void setBounds(int x, int y, int width, int height) {
      clipLeft = x;
      clipTop = y;
      clipWidth = width;
      clipHeight = height;
   }

   public final void drawText(Graphics g, byte[] buf, int x, int y) {
      drawWrapped(g, buf, x, y, -1, false);
   }

   public final void drawWrapped(Graphics g, byte[] buf, int x, int y, int len, boolean wrap) {
      g.setFont(smallFont);
      
      String text = TvCanvas.encoder.toText(buf);
      char[] chars = text.toCharArray();
      
      int len1 = chars.length;

      int paintX = x;
      int lines = 0;

      for(int i=0; i<len1; i++) {
         char c = chars[i];

         int cW = charWidth(c);
         
         // Characters left of clipLeft are not drawn but still move x forward, so the visible text
         // keeps its place when scrolled sideways.
         if (x + cW <= clipLeft) {
            x += cW + spacing();
            continue;
         }
         else if ((x + cW >= clipLeft + clipWidth) && wrap) {
            x = paintX;
            y += fontHeight()+1;
            ++lines;
         }

         // The first character above clipTop or at or below clipHeight ends the whole draw;
         // clipHeight is compared here as an absolute y.
         if ((y + fontHeight() <= clipTop) || y >= clipHeight) {
            // outside the visible area, stop drawing
            return;
         }

         // On the first line the first len characters take the highlight colour and the rest the
         // dim colour; with a negative len the caller's colour is kept.
         if ((len >= 0) && (lines < 1) && (i < len)) {
            g.setColor(Theme.highlightColor);
         }
         else if ((len >= 0) && (lines < 1)) {
             g.setColor(Theme.dimColor);
         }
         
         g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
         x += cW + spacing();
      }
   }

   public final int stringWidth(byte[] text) {
      return smallFont.stringWidth(TvCanvas.encoder.toText(text));
   }

   public final int timeWidth() {
      return smallFont.charWidth('0')*5 + smallFont.charWidth(':');
   }
   
   public final int charWidth(int index) {
      return smallFont.charWidth((char)index);
   }
   
   public final int digitWidth() {
      return bigFont.charWidth('0');
   }
   
   public final int spacing() {
      // Spacing is the extra width the font adds between two glyphs, found by measuring "00"
      // against two single zeros.
      return smallFont.stringWidth("00") - (smallFont.charWidth('0') << 1);
   }
   
   public final int gap() {
      return 1;
   }
   
   public final void drawLabel(Graphics g, String text, int x, int y) {
      g.setFont(bigFont);
      g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);        
   }
   
   public final int fontHeight() {
      return smallFont.getHeight()-2;
   }

   public final int lineHeight() {
      return bigFont.getHeight() - 4;
   }
}

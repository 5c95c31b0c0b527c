/*
 * Draws one line of text in black, vertically centred within the item's row and indented by the
 * item's padding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Label extends BaseItem {
   private String text;
   
   protected int textOffsetX = 0;

   public Label(String text) {
      this(text, 0, 1);
   }

   public Label(String text, int lineHeight, int padding) {
      setHeightMode(lineHeight);
      this.text = text;
      this.padding = padding;
   }

   public void paint(Graphics g) {
      int y = top + itemHeight / 2 - lineHeight / 2;

      g.setColor(0);
      drawText(g, text, y + textOffsetX, padding);
   }
}

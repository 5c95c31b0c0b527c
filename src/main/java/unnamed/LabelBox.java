/*
 * Toggleable button-style box that draws a beveled, gradient-filled rectangle with a centered
 * label and flips its selected flag on the select key. Alignment 0 draws the left half of the row,
 * 2 the right half and any other value the full width. A right-half box takes its height from the
 * static headerHeight set by the last non-right box painted and moves itself up by that height, so
 * such a box must be painted before it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelBox extends BaseItem {
   private boolean selected;
   private static int headerHeight;
   private int alignment;
   private String label;

   public LabelBox(String label) {
      this(label, 1);
   }

   public LabelBox(String label, int alignment) {
      if(alignment != 2) {
         this.setHeightMode(1);
      }

      this.alignment = alignment;
      this.label = label;
      super.focusable = true;
   }

   public final void setSelected(boolean selected) {
      this.selected = selected;
   }

   public final boolean isSelected() {
      return this.selected;
   }

   public final void paint(Graphics graphics) {
      if(this.alignment != 2) {
         headerHeight = this.getItemHeight();
      }

      // Half-screen box width: on a screen 240 wide it is 113, so the left box spans 5 to 118 and
      // the right box 121 to 234.
      int boxWidth = super.screenWidth / 2 - 7;
      int labelWidth;
      int pos = (labelWidth = this.textWidth(this.label)) / 2;
      int edge = 0;
      int textX;
      int boxHeight;
      if(this.alignment == 0) {
         edge = 5;
         textX = 5 + boxWidth / 2 - pos;
      } else if(this.alignment == 2) {
         edge = super.screenWidth - boxWidth - 6;
         textX = super.screenWidth - 6 - boxWidth / 2 - pos;
         super.top -= headerHeight;
      } else {
         boxWidth = super.screenWidth - 11;
         edge = 5;
         textX = super.screenWidth / 2 - labelWidth / 2;
      }

      pos = super.top + 1;
      boxHeight = headerHeight - 2;
      int bottom = pos + boxHeight;
      // From here on, edge is the right side of the box and edge - boxWidth its left side.
      edge += boxWidth;
      graphics.setColor(148, 149, 162);
      graphics.drawLine(edge - boxWidth, bottom - 1, edge - boxWidth, pos + 1);
      graphics.drawLine(edge - boxWidth + 1, pos, edge - 1, pos);
      graphics.setColor(90, 91, 100);
      graphics.drawLine(edge, pos + 1, edge, bottom - 1);
      graphics.drawLine(edge - 1, bottom, edge - boxWidth + 1, bottom);
      // Fills the box between its left and right sides with a gradient, after the bevel lines are
      // drawn.
      TvCanvas.fillGradient(graphics, edge - boxWidth, pos, edge, bottom, 16777215, 12375286, 2);
      if(this.isFocused()) {
         this.drawFrame(graphics, edge - boxWidth, pos, boxWidth, headerHeight - 2);
      }

      // Centers the label vertically within the header height.
      pos = super.top + headerHeight / 2 - super.lineHeight / 2;
      graphics.setColor(0);
      this.drawTextAt(graphics, this.label, textX + 1, pos + 1);
   }

   public final boolean handleKey(int key) {
      if(key == super.selectKey) {
         this.setSelected(!this.isSelected());
         return true;
      } else {
         return super.handleKey(key);
      }
   }
}

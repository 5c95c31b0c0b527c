/*
 * Shows a vertical, scrolling list of BaseItem rows on a TvCanvas, with an optional title header,
 * text footer and clock bar. The constructor fixes the top offset and view height, and layout must
 * run before the first paint: it places compact lists and creates a scroll bar only when the
 * content is taller than the view. handleKey moves the selection among focusable items through
 * select and setSelected, which set the dirty flag. The next paint reads that flag to adjust
 * scrollY so the selected item is fully visible, then places and draws each item. selected,
 * scrollY and dirty are the state these methods share.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemList extends TvCanvas {
   /**
    * Static, so every constructor overwrites it for all lists and the most recently built list
    * sets the step. For example, with a font height of 14 and footerAlign 0, the step is 16
    * pixels.
    */
   private static int     SCROLL_STEP = 10;

   private ObjectList     items;

   /**
    * -1 means no item has focus; add sets it to the first focusable item added.
    */
   public int             selected = -1;
   public int             scrollY = 0;
   /**
    * Set by setSelected and cleared by paint once the scroll offset has been corrected for the new
    * selection.
    */
   private boolean        dirty = false;
   
   private boolean        hasFooter = false;

   private int            top;
   private int            clockHeight;
   private int            viewHeight;

   private String         title;
   private String         footer;
   private int            dayIndex;
   private int            dayCount;
   private int            footerAlign = 0;
   private boolean        compact = false;
   private int            contentHeight = 0;

   private ScrollBar      scrollBar;
   private boolean        blink = true;
   private int            bgColor;
   private int            offsetX = 0;
   private int            offsetY = 0;
   private String         footerLabel = null;

   public ItemList() {
      this (null);
   }

   public ItemList(String title) {
      this(title, null, 0, 0, 0, false, false);
   }
   
   public ItemList(String title, boolean compact) {
      this(title, null, 0, 0, 0, false, compact);
   }

   
   public ItemList(String title, String footer, int dayIndex, int dayCount, 
                   int footerAlign, boolean hasFooter, boolean compact) {
      this.compact = compact;
      this.title = title;
      this.footer = footer;
      this.dayIndex = dayIndex;
      this.dayCount = dayCount;
      this.footerAlign = footerAlign;
      
      this.hasFooter = hasFooter;
      // A non-zero value reserves a band of this height at the bottom of the screen for the clock.
      clockHeight = hasFooter ? font.getBaseline()+5 : 0;
      
      scrollBar = null;
      
      if (this.compact) {
         // Compact lists start their content at the inherited menuTop and only get viewHeight
         // in layout.
         top = menuTop;
      }
      else {
         // The content starts below the header: barHeight with a title, barHeight + footerHeight
         // with a title and a footer, 0 without a title. For example, barHeight 30 with no footer
         // on a 320-pixel canvas with no clock gives a viewHeight of 290.
         top = (this.title != null) ?
                    ((this.footer != null) ? barHeight + footerHeight : barHeight) 
                    : 0;
         viewHeight = canvasHeight - top - clockHeight;
         screenHeight = canvasHeight;
         screenWidth = canvasWidth;
      }
      
      // When footerAlign is 1 or 3 a scroll moves almost a page, the view height less one line;
      // otherwise it moves one line of font height + 2.
      SCROLL_STEP = (footerAlign == 1 || footerAlign == 3) ?
                        viewHeight - (font.getHeight() + 2) :
                        font.getHeight() + 2;
      items = new ObjectList(25);
   }

   //---[ life-cycle methods ]---//
   public final void layout() {
      if (compact) {
         // 0 centres the box, 1 puts it bottom-left, 2 bottom-centre and 3 bottom-right, each with
         // a 1-pixel margin. For example, a 240-wide canvas and a 200-wide box under case 0 give
         // offsetX 20. Any other value leaves the previous offsets in place.
         switch (Theme.alignment) {
            case 0: {
               offsetX = canvasWidth/2 - screenWidth/2;
               offsetY = canvasHeight/2 - screenHeight/2;
               break;
            }
            case 1: {
               offsetX = 1;
               offsetY = canvasHeight - screenHeight - 1;
               break;
            }
            case 2: {
               offsetX = canvasWidth/2 - screenWidth/2;
               offsetY = canvasHeight - screenHeight - 1;
               break;
            }
            case 3: {
               offsetX = canvasWidth - screenWidth - 1;
               offsetY = canvasHeight - screenHeight - 1;
               break;
            }
         }
         bgColor = 0xe3eefe;
         viewHeight = screenHeight - top;
      }
      else {
         offsetX = 0;
         offsetY = 0;
         bgColor = 0xf3f7fd;
      }

      contentHeight = measureHeight();     
      
      // The bar sits 4 pixels (5 when compact) in from the right edge and spans the view height;
      // when the content fits, scrollBar stays null and paint draws no bar.
      if (contentHeight > viewHeight) {
         scrollBar = new ScrollBar(screenWidth - (compact ? 5 : 4), top - (compact ? 1 : 0), 
                                   viewHeight, contentHeight);
      }
   }

   //---[ public methods ]---//
   public final void setDays(int dayCount, int dayIndex) {
      this.dayCount = dayCount;
      this.dayIndex = dayIndex;
   }

   public final void toggleBlink() {
      blink = !blink;         
   }

   public final void paint(Graphics g) {
      // The translation stays in force for the rest of paint, so items, header, clock and the
      // compact border are all drawn relative to the box.
      g.translate(offsetX, offsetY);
      g.setColor(bgColor);
      g.fillRect(0, 0, screenWidth, screenHeight);

      // dirty is set by setSelected; on the next paint the offset moves just far enough to
      // show the whole selected item, either its top or its bottom edge.
      if (dirty) {
         // The bottom edge used for visibility; the clock band is excluded only for non-compact
         // lists that have a footer.
         int effectiveHeight = screenHeight - 
                (compact || !hasFooter ? 0:clockHeight); 
         
         if (selected >= 0 && selected < items.size()) {
            // Screen y of the selected item: start at top minus the scroll offset and add the
            // heights of every item above it.
            int y = -scrollY + top;
            for(int i=0; i<selected; i++) {
               y += ((BaseItem)items.get(i)).getItemHeight();
            }

            int h = ((BaseItem)items.get(selected)).getItemHeight(); 
            
            boolean visible = (y + h) > top && y < (effectiveHeight) &&
                              (y + h <= effectiveHeight) && y >= top; 

            // When the item sticks out above, scroll back by the overhang; otherwise scroll
            // forward by the overhang at the bottom. For example, top 30 and y 20 lower scrollY by
            // 10, and y + h = 310 against an edge of 300 raises it by 10.
            if (!visible) {
               if (y < top) {
                  scrollY -=  (top - y);
               }
               else {
                  scrollY += (y + h) - effectiveHeight;
               }
            }
         }
         dirty = false;
      }
      int itemCount = items.size();
      int paintHeight = 0;
      int yPos = 0;
      
      int effectiveHeight = screenHeight - 
                               (compact || !hasFooter ? 0:clockHeight);
      
      for(int i=0; i<itemCount; i++) {
         BaseItem item = (BaseItem)items.get(i);
         paintHeight = item.getItemHeight();
         
         // The item's screen y, which the item uses when drawing itself; compact lists move it up
         // 1 pixel, matching the scroll bar's top - 1.
         item.top = (yPos-scrollY + top) -
                    (compact ? 1 : 0);
         
         // determine if the item is within visible area
         boolean top = (item.top + paintHeight) > this.top;
         // Compact lists need the whole item above the bottom edge. Otherwise -font.getHeight()
         // << 1 works out to minus twice the font height, so an item is still drawn up to two
         // lines past the edge.
         boolean bottom = (item.top < effectiveHeight - (compact ? 
                            paintHeight : -font.getHeight() << 1));         
         // Items outside the view are not painted, but yPos still advances by their height so the
         // items after them keep their positions.
         item.enabled = top && bottom;
         
         if (item.enabled) {
            item.paint(g);
         }
         yPos += paintHeight;
      }

      if (title != null) {
         if (compact) {
            drawTitle(g, title);
         }
         else {
            // Non-compact lists get the full header with the day index and count; compact lists
            // get only the title.
            drawHeader(g, dayIndex, dayIndex - 1, dayCount, title);
         }
      }

      if (footer != null) {
         drawFooter(g, footer, footerAlign);
      }

      if (scrollBar != null) {
         scrollBar.drawProgress(g, scrollY);
      }
      
      if (compact) {
         g.setClip(0, 0, screenWidth, screenHeight);
         g.setColor(0x333300);
         g.drawRect(0, 0, screenWidth-1, screenHeight-1);
      }
      else {
         // With profile 4 the clip is widened 40 pixels below the screen and that band is filled.
         if (profile == 4) {
            g.setClip(0, 0, screenWidth, screenHeight+40);
            g.setColor(0x00ff00);
            g.fillRect(0, screenHeight, screenWidth, screenHeight + 40);
         }
      }

      if (hasFooter) {
         g.setColor(0xaaaaff);
         g.fillRect(0, screenHeight - clockHeight, screenWidth, screenHeight);
         g.setColor(0x886600);
         g.drawLine(0, screenHeight-clockHeight, screenWidth, screenHeight-clockHeight);
         
         // The clock text keeps its first two characters and everything from index 3, and the
         // character at index 2 is replaced by a separator that toggleBlink switches. For example,
         // "12:34" is drawn as "12 34" when blink is false.
         String text = getClockText();
         String left = text.substring(0, 2);
         String right = text.substring(3);
         
         char separator = blink ? ':' : ' ';
         
         g.setColor(Theme.textColor);
         if (footerLabel == null) {
            // Formatted once and cached; later paints reuse the same label.
            footerLabel = dateHelper.format(11);
         }
         
         drawStringAt(g, footerLabel, font.getDigitAdvance(), 
                         screenHeight - clockHeight + 2);
         

         // Placed font.getSampleWidth() pixels in from the right edge, so the clock keeps a fixed
         // slot whatever its digits are.
         drawStringAt(g, left + separator + right, 
                         screenWidth - font.getSampleWidth(), 
                         screenHeight - clockHeight + 2);
      }
   }

   /**
    * The selected item gets the key first, and if it consumes the key the list neither moves nor
    * scrolls. UP, DOWN, 2 and 8 always report the key as handled; other keys are never handled
    * here.
    */
   public final boolean handleKey(int keyCode) {      
      boolean handled = false;
      int move = 0;

      if (selected >= 0 && selected < items.size()) {
         // allow list item to handle the key code
         if (((BaseItem)items.get(selected)).handleKey(keyCode)) {
            return true;
         }
      }
    
      switch(keyCode) {
         case UP:
         case KEY_NUM2:
         {
            handled = true;
            int currentSelection = -1;

            // UP selects the nearest focusable item above the current one. If there is none, it
            // scrolls up one step when scrolled down, or else wraps to the last focusable item.
            if (footerAlign != 1 || footerAlign != 3) {
               if (selected != 0) {
                  for(int i=selected-1; i>= 0; i--) {
                     BaseItem candidate = (BaseItem)items.get(i);
                     if (candidate.focusable) {
                        currentSelection = i;
                        break;
                     }
                  }
               }
               if (currentSelection != -1) {
                  select(currentSelection);
                  break;
               }
            }
            move = scrollDirections();
               
            if ((move & 0x01) > 0) {
               // Clamped at 0: a scrollY of 6 with a step of 16 becomes 0.
               scrollY -= (scrollY > SCROLL_STEP) ? SCROLL_STEP : scrollY;
               repaintScreen();
            }
            else {
               currentSelection = -1;
               for (int i=items.size()-1; i >= 0; i--) {
                  BaseItem candidate = (BaseItem)items.get(i);
                  if (candidate.focusable) {
                     currentSelection = i;
                     break;
                  }
               }
               select(currentSelection);
            }
            break;
         }

         case DOWN:
         case KEY_NUM8:
         {
            handled = true;
            int currentSelection = -1;

            if (footerAlign != 1 || footerAlign != 3) {
               if (selected != items.size()) {
                  for(int i=selected+1; i < items.size(); i++) {
                     BaseItem candidate = (BaseItem)items.get(i);
                     if (candidate.focusable) {
                        currentSelection = i;
                        break;
                     }
                  }
               }
               if (currentSelection != -1) {
                  select(currentSelection);
                  break;
               }
            }
            move = scrollDirections();
               
            if ((move & 0x02) > 0) {     
               // rem is the scroll still left before the end. For example, content 500, view 200
               // and scrollY 290 give rem 10; with a step of 16 the increase is 16 - 6 = 10, so
               // scrollY stops at exactly 300.
               int rem = measureHeight() - viewHeight - scrollY;     
               scrollY += SCROLL_STEP - ((rem) < SCROLL_STEP ? (SCROLL_STEP - rem) : 0);
               repaintScreen();
            }
            else {
               // With no further focusable item and nothing left to scroll, the selection wraps to
               // the first focusable item.
               currentSelection = -1;
               for (int i=0; i < items.size(); i++) {
                  BaseItem candidate = (BaseItem)items.get(i);
                  if (candidate.focusable) {
                     currentSelection = i;
                     break;
                  }
               }
               select(currentSelection);
            }
            break;
         }
      }
      return handled;
   }

   /**
    * Negative when the content is shorter than the view.
    */
   public final int getMaxScroll() {
      return measureHeight() - viewHeight;
   }
  
   /**
    * Bit 0x01 means the list can still scroll up, and bit 0x02 means it can still scroll down.
    */
   private int scrollDirections() {
      int scrollDirection = 0;

      if (scrollY > 0) {
         scrollDirection |= 0x01;
      }

      if ((scrollY + viewHeight) < measureHeight()) {
         scrollDirection |= 0x02;
      }
      return scrollDirection;
   }

   //---[ public methods ]---//
   public final void add(BaseItem item) {
      items.add(item);

      // Only the first focusable item added gets focus automatically; later ones leave the
      // selection alone.
      if (item.focusable && selected == -1) {
         item.focus();
         selected = items.size() - 1;
      }
   }
   
   public final void insert(BaseItem item, int index) {
      items.insert(item, 2);

      if (selected == -1) {
         if (item.focusable) {
            item.focus();
            selected = 2;
         }
      }
      else {
         if (selected >= 2) {
            selected++;
         }
      }      
   }
   
   /**
    * Removes the item at position 2 whatever index is, and moves the selection back when it was
    * at or after that slot.
    */
   public final void removeItem(int index) {
      if (selected >= 2) {
         selected--;
      }
      items.removeAt(2);
   }
   
   /**
    * Recomputed by summing every item's height on each call, so it follows any change in item
    * heights since layout.
    */
   private int measureHeight() {
      int size = 0;
      for(int i=0; i < items.size(); i++) {
         BaseItem item = (BaseItem)items.get(i);
         size += item.getItemHeight();
      }
      return size;
   }

   /**
    * Nothing is repainted when the index is already selected.
    */
   public final void select(int index) {
      // set to current selection
      if (index != selected) {
         setSelected(index);
         repaintScreen();         
      }
   }

   /**
    * index has to be a valid one; -1 would throw on focus(), and the select calls above
    * can pass -1 when no item is focusable.
    */
   public final void setSelected(int index) {
      if (selected >= 0 && selected < items.size()) {
         ((BaseItem)items.get(selected)).blur();
      }

      selected = index;

      ((BaseItem)items.get(selected)).focus();
      // The scroll correction waits for paint, which walks the item heights to find the selected
      // item's position.
      dirty = true;
   }

   public final ObjectList getItems() {
      return items;
   }

   /**
    * items is null afterwards, so the list must not be painted or given keys again.
    */
   public final void dispose() {
      if(items != null) {
         items.clear();
         items = null;
      }

   }
}

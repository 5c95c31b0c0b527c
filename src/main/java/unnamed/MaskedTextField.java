/*
 * Wraps TextBuffer with three behaviours picked by mode. Mode 1 holds fixed text: cursor moves and
 * deletions are refused, the cursor reads as 3, and setText swaps in the text's own array. Mode 2
 * is a fixed-width field: the whole buffer always counts as text, blanks are fillChar, deleting
 * writes fillChar in place, and typing always overwrites. Other modes behave like TextBuffer but
 * start empty and filled with fillChar.
 */
package unnamed;

public class MaskedTextField extends TextBuffer {
   private byte mode;
   private char fillChar = ' ';

   public MaskedTextField(byte mode, int capacity, char fillChar) {
      super(capacity);
      this.mode = mode;
      this.fillChar = fillChar;
      this.reset();
   }

   public final void reset() {
      if(this.mode == 1) {
         return;
      } else {
         for(int i = 0; i < super.buffer.length; ++i) {
            super.buffer[i] = this.fillChar;
         }

         // Mode 2 counts every slot as text, so a new field of capacity 2 with fill '0' reads
         // "00".
         super.length = this.mode == 2?super.buffer.length:0;
         super.cursor = 0;
      }
   }

   public final boolean moveLeft() {
      return this.mode == 1?false:super.moveLeft();
   }

   public final boolean moveRight() {
      return this.mode == 1?false:super.moveRight();
   }

   public final boolean backspace() {
      return this.mode == 1?false:super.backspace();
   }

   public final boolean delete() {
      if(this.mode == 1) {
         return false;
      } else if(super.cursor >= 0 && super.cursor < super.length) {
         if(this.mode == 2) {
            super.buffer[super.cursor] = this.fillChar;
            return true;
         } else {
            return super.delete();
         }
      } else {
         return false;
      }
   }

   public boolean accept(char c, boolean insert) {
      return this.mode == 2?super.accept(c, false):super.accept(c, insert);
   }

   public final int getCursor() {
      // In mode 1 the reported position is fixed at 3, and setCursor accepts only position 3.
      return this.mode == 1?3:super.getCursor();
   }

   public final boolean setCursor(int pos) {
      if(this.mode == 1) {
         return pos == 3?true:false;
      } else {
         return super.setCursor(pos);
      }
   }

   public final void setText(String text) {
      if(this.mode == 1) {
         // The buffer becomes exactly the text's length, so getCapacity changes with it.
         super.buffer = text.toCharArray();
         super.length = super.buffer.length;
      } else {
         super.setText(text);
         super.cursor = 0;
         if(this.mode == 2) {
            for(int i = text.length(); i < super.buffer.length; ++i) {
               super.buffer[i] = this.fillChar;
            }

            super.length = super.buffer.length;
         }

      }
   }

   public boolean isValid() {
      return true;
   }
}

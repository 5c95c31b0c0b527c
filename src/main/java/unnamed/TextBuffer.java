/*
 * Fixed-capacity character buffer with a cursor and a logical length; slots past the length hold
 * spaces. The editing methods move the cursor, insert or overwrite at it, and shift the tail left
 * or right, keeping length between 0 and the capacity. A non-positive capacity leaves the buffer
 * null.
 */
package unnamed;

public class TextBuffer implements InputState {
   protected int cursor = 0;
   protected char[] buffer;
   protected int length = 0;

   public TextBuffer(int capacity) {
      if(capacity > 0) {
         this.buffer = new char[capacity];
      }

   }

   public final int getCapacity() {
      return this.buffer.length;
   }

   /**
    * Moves the cursor one step left and reports whether it moved.
    */
   public boolean moveLeft() {
      if(this.cursor > 0) {
         --this.cursor;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Moves the cursor one step right, never beyond length or capacity.
    */
   public boolean moveRight() {
      if(this.cursor < this.length && this.cursor < this.buffer.length) {
         ++this.cursor;
         return true;
      } else {
         return false;
      }
   }

   public boolean backspace() {
      // Moves left first, then deletes the character now under the cursor; at position 0 nothing
      // changes.
      return !this.moveLeft()?false:this.delete();
   }

   public boolean delete() {
      if(this.cursor < 0) {
         return false;
      } else if(this.cursor >= this.length) {
         return false;
      } else {
         // Example: "abcd" with the cursor at 1 becomes "acd" with length 3, and the freed last
         // slot is set to a space.
         --this.length;
         if(this.cursor != this.length) {
            System.arraycopy(this.buffer, this.cursor + 1, this.buffer, this.cursor, this.length - this.cursor);
         }

         this.buffer[this.length] = ' ';
         return true;
      }
   }

   public boolean accept(char c, boolean insert) {
      // Only an insert into a full buffer is refused; in overwrite mode the cursor is clamped
      // below the capacity, so typing into a full buffer replaces the last character.
      if(this.length >= this.buffer.length && insert) {
         return false;
      } else {
         if(this.cursor >= this.length) {
            this.cursor = this.length;
         }

         while(this.cursor >= this.buffer.length) {
            this.moveLeft();
         }

         while(this.cursor < 0) {
            this.moveRight();
         }

         if(insert && this.cursor != this.length) {
            if(this.cursor != this.length) {
               // Insert shifts the tail right: "ab" with the cursor at 0 and 'x' becomes "xab".
               System.arraycopy(this.buffer, this.cursor, this.buffer, this.cursor + 1, this.length - this.cursor);
            }

            this.buffer[this.cursor] = c;
            ++this.length;
         } else {
            this.buffer[this.cursor] = c;
            // Overwriting at the end appends, so length grows only when the cursor was at length.
            if(this.cursor == this.length) {
               ++this.length;
            }
         }

         return true;
      }
   }

   public final int getLength() {
      return this.length;
   }

   public final String getText() {
      return new String(this.buffer, 0, this.length);
   }

   public final char[] getChars() {
      return this.buffer;
   }

   public void setText(String text) {
      int textLength = 0;
      if(text != null) {
         textLength = text.length();
      }

      for(int i = 0; i < this.buffer.length; ++i) {
         this.buffer[i] = i < textLength?text.charAt(i):' ';
      }

      // Text longer than the capacity is cut off, and the cursor ends after the last kept
      // character.
      this.length = textLength > this.buffer.length?this.buffer.length:textLength;
      this.cursor = this.length;
   }

   /**
    * Returns the cursor position.
    */
   public int getCursor() {
      return this.cursor;
   }

   public boolean setCursor(int pos) {
      // Accepts positions up to the capacity, even past length; accept later pulls such a cursor
      // back to length.
      if(pos >= 0 && pos <= this.buffer.length) {
         this.cursor = pos;
         return true;
      } else {
         return false;
      }
   }

   public final void clear() {
      this.buffer = null;
   }
}

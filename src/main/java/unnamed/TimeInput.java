/*
 * Edits a signed hours-and-minutes value as separate fields in a TimeEditor and shows them as one
 * line. Since pairMode is fixed at -1, style 1 is used: a one-character sign field, hours up to 23
 * and minutes up to 59, while style 2 would hold two hour:minute pairs. prepareText joins the
 * fields' texts into the displayed characters and, when asked, updates the cursor index and its
 * pixel position.
 */
package unnamed;

public final class TimeInput extends TextInputField {
   private byte style;
   private char separator = ':';

   public TimeInput(String value, String extra) {
      super(-1, 1);
      super.pendingFirstChar = true;
      this.style = 1;
      byte pairMode = -1;
      if(pairMode == 0) {
         this.style = 2;
      }

      if(super.buffer != null) {
         // Drops the character array of the existing buffer before a TimeEditor takes its place.
         super.buffer.clear();
      }

      MaskedTextField[] fields;
      if(this.style == 2) {
         (fields = new MaskedTextField[4])[0] = new TimeField((byte)2, 2, '0', 0, 23);
         fields[1] = new TimeField((byte)2, 2, '0', 0, 59);
         fields[2] = new TimeField((byte)2, 2, '0', 0, 23);
         fields[3] = new TimeField((byte)2, 2, '0', 0, 59);
      } else {
         (fields = new MaskedTextField[3])[0] = new TimeField((byte)2, 1, '-');
         fields[1] = new TimeField((byte)2, 2, '0', 0, 23);
         fields[2] = new TimeField((byte)2, 2, '0', 0, 59);
      }

      super.buffer = new TimeEditor(this, fields);
      // A null value clears every field; otherwise "+0530" splits into the sign "+", hours "05"
      // and minutes "30".
      if(value == null) {
         ((MultiFieldEditor)super.buffer).clearAll();
      } else if(pairMode == 0) {
         ((MultiFieldEditor)super.buffer).fields[0].setText(value.substring(0, 2));
         ((MultiFieldEditor)super.buffer).fields[1].setText(value.substring(2));
         ((MultiFieldEditor)super.buffer).fields[2].setText(value.substring(0, 2));
         ((MultiFieldEditor)super.buffer).fields[3].setText(value.substring(2));
      } else {
         ((MultiFieldEditor)super.buffer).fields[0].setText(value.substring(0, 1));
         ((MultiFieldEditor)super.buffer).fields[1].setText(value.substring(1, 3));
         ((MultiFieldEditor)super.buffer).fields[2].setText(value.substring(3));
      }

      super.resetCursor(0);
   }

   protected final char[] prepareText(boolean updateCursor) {
      MaskedTextField[] parts = ((MultiFieldEditor)super.buffer).fields;
      String text;
      if(this.style == 2) {
         text = new StringBuffer()
                 .append(parts[0]
                 .getText())
                 .append(this.separator)
                 .append(parts[1]
                 .getText())
                 .append("-")
                 .append(parts[2]
                 .getText())
                 .append(this.separator)
                 .append(parts[3]
                 .getText())
                 .toString();
      } else {
         // Style 1 shows a leading space, the sign, the hours, the separator and the minutes, so
         // "+0530" is shown as " +05:30".
         text = new StringBuffer()
                 .append(" ")
                 .append(parts[0]
                 .getText())
                 .append(parts[1]
                 .getText())
                 .append(this.separator)
                 .append(parts[2]
                 .getText())
                 .toString();
      }

      char[] chars = text.toCharArray();
      if(updateCursor) {
         // Adds the current field index to the editor's cursor, then measures the pixel width of
         // the characters before that index.
         super.cursorPos = super.buffer.getCursor() + ((MultiFieldEditor)super.buffer).getCurrentField();
         super.cursorX = super.measureWidth(chars, super.cursorPos);
      }

      return chars;
   }

   public final String getText() {
      return super.getText();
   }

   /**
    * Ignores its argument; the value is loaded by the constructor instead.
    */
   public final void setText(String text) {
   }
}

/*
 * Fixed-width field of one or two characters (MaskedTextField mode 2) whose isValid checks its
 * digits against a range.
 */
package unnamed;

public final class TimeField extends MaskedTextField {
   private int minValue;
   private int maxValue;

   public TimeField(byte mode, int capacity, char fill) {
      // Always builds a one-character field filled with '-'.
      super((byte)2, 1, '-');
   }

   public TimeField(byte mode, int capacity, char fill, int min, int max) {
      // Always builds a two-character field filled with '0', with a lower bound of 0 and an upper
      // bound of max.
      super((byte)2, 2, '0');
      this.minValue = 0;
      this.maxValue = max;
   }

   public final boolean isValid() {
      char c;
      // A sign in the first slot counts as valid; otherwise the digits are parsed, so "07" with
      // max 23 passes and "30" fails.
      if((c = this.getChars()[0]) != '+' && c != '-') {
         char[] chars = this.getChars();
         StringBuffer digits = new StringBuffer(chars.length);

         for(int i = 0; i < chars.length; ++i) {
            if(Character.isDigit(c = chars[i])) {
               digits.append(c);
            }
         }

         int number;
         if((number = Integer.parseInt(digits.toString())) < this.minValue) {
            return false;
         } else if(number > this.maxValue) {
            return false;
         } else {
            return true;
         }
      } else {
         return true;
      }
   }

   public final boolean accept(char c, boolean insert) {
      // Insert is requested only while the field isn't full, and MaskedTextField in mode 2
      // overwrites either way.
      return super.accept(c, this.getLength() != this.getCapacity()?insert:false);
   }
}

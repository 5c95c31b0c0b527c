/*
 * Base for multi-tap text entry. The constructor turns the flag bits into the set of characters
 * that may be entered. A subclass maps a key to a keySequences row with indexOfKey, calls
 * keyChanged to end cycling when a different key arrives, cycles with pickChar, and calls
 * startTimer so an unfinished character is committed 900 ms later. committed and pressCount are
 * shared with the timer's thread and are therefore volatile.
 */
package unnamed;

import java.util.Timer;

/**
 * Base class for text input with multi-tap key behavior.
 * Handles character cycling through keypresses and timer-based commit.
 */
public abstract class MultiTapInput extends BaseItem {
   /**
    * Bit 1 adds digits plus '+' and '-', bits 2 and 4 add the two letter tables, and 0x80 adds a
    * full punctuation set including space. Without 0x80, bit 8 adds "~_.@" and bit 0x10 adds a
    * space.
    */
   protected int flags = 0;

   public static String   upperCaseChars =
   "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a" +
   "\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426" +
   "\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f" +
   "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

   public static String lowerCaseChars =
   "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a" +
   "\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446" +
   "\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f" +
   "abcdefghijklmnopqrstuvwxyz";

   private char[] allowedChars = null; 

   protected volatile boolean committed = true;
   private volatile int   pressCount = 0;
   private Timer          commitTimer = null;
   
   public boolean         editable = true;
 
   public static char[][] keySequences;
   /**
    * The position of a key code in this array is the row of keySequences used for that key.
    */
   private static int[]   keyCodes = 
   { 
      '0','1','2','3','4','5','6','7','8','9','#'
   };

   protected int          lastKey = 0;
   
   protected abstract InputState getState();
   
   //---[ constructor ]---//
   public MultiTapInput(int flags) {
      this.flags = flags;
      focusable = true;
      
      // Two passes over the same flags: the first sizes allowedChars and the second fills it, so
      // each block must contribute the same length in both.
      int allowed = 0; 
      
      if ( (flags & 1) > 0) {
         allowed += "0123456789+-".length();
      } 
      if ( (flags & 2) > 0) {
         allowed += upperCaseChars.length();
      } 
      if ((flags & 4) > 0) {
         allowed += lowerCaseChars.length();
      }
      // The 0x80 set already contains space, '~', '_', '.' and '@', so bits 8 and 0x10 are
      // considered only without it.
      if ( (flags & 0x80) > 0) {
         allowed += " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]".length();
      }
      else {
         if ((flags & 8) > 0) {
            allowed += "~_.@".length();
         }
         if ((flags & 0x10) > 0) {
            allowed += " ".length();
         }
      }
      
      allowedChars = new char[allowed];
      
      int o = 0;
      if ((flags & 1) > 0) {
         int i=0, len = "0123456789+-".length();
         for(; i < len; i++) {
            allowedChars[o++] = "0123456789+-".charAt(i);
         } 
      }
      if ((flags & 2) > 0) {
         int i=0, len = lowerCaseChars.length();
         for(; i < len; i++) {
            allowedChars[o++] = lowerCaseChars.charAt(i);
         } 
      }
      if ((flags & 4) > 0) {
         int i=0, len = upperCaseChars.length();
         for(; i < len; i++) {
            allowedChars[o++] = upperCaseChars.charAt(i);
         } 
      }
      if ((flags & 0x80) > 0) {
         int i=0, len = " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]".length();
         for(; i < len; i++) {
            allowedChars[o++] = " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]".charAt(i);
         } 
      }
      else {
         if ((flags & 8) > 0) {
            int i=0, len = "~_.@".length();
            for(; i < len; i++) {
               allowedChars[o++] = "~_.@".charAt(i);
            } 
         }
         if ((flags & 0x10) > 0) {
            int i=0, len = " ".length();
            for(; i < len; i++) {
               allowedChars[o++] = " ".charAt(i);
            } 
         }
      }
   }

   //---[ helper methods ]---//
   protected final boolean keyChanged(int key) {
      // lastKey is not updated here, so the caller has to store the new key itself.
      boolean changed = (key != lastKey);
      
      if (changed) {
         committed = true;
         pressCount = 0;
      }

      return changed;
   }

   protected final char pickChar(int key, int keyIndex) {
      // A key not found in keyCodes is returned as its own character and is committed at once.
      if (keyIndex == -1) {
         committed = true;
         pressCount = 0;
         return (char)key;
      }
      
      // Starting at pressCount, the loop finds the first allowed character and then looks for
      // another. For example, with a row {a,b,c} all allowed and pressCount 0, it picks a, sets
      // pressCount to 1, finds b and returns a uncommitted; the next press picks b. If the row has
      // only one allowed character, it is returned committed, and with none it returns 0.
      int expected = pressCount;
      int count = keySequences[keyIndex].length;

      if (expected >= count) {
         expected = expected % count;
      }
      
      int j = 0; 
      char picked = 0; 
      for (; j<count; j++) {
         char c = keySequences[keyIndex][expected];
         if (isAllowed(c)) {
            if (picked != 0) {
               committed = false;
               return picked;
            }

            pressCount = expected + 1;
            picked = c;
         }
         expected = (expected + 1) % count;
      }

      committed = true;
      pressCount = 0;

      return picked;
   }

   /**
    * A linear search of the allowed set built by the constructor.
    */
   protected final boolean isAllowed(char c) {
      int i=0, len = allowedChars.length;
      for(; i < len; i++) {
         if (allowedChars[i] == c) return true;
      }
      return false;
	}
   
   protected final int indexOfKey(int code) {
      int i=0, len = keyCodes.length;
      for(; i < len; i++) {
         if (keyCodes[i] == code) return i;
      }
      return -1;
   }

   /**
    * Moves the state's cursor to position 0 and returns the state's result.
    */
   public final boolean resetCursor(int key) {
      return getState().setCursor(0);
   }
   
   protected final void commit() {
      committed = true;
      pressCount = 0;
   }
   
   protected final synchronized void cancelTimer() {
      if (commitTimer != null) {
         commitTimer.cancel();
         commitTimer = null;
      }
   }
   
   /**
    * A new Timer is created for each uncommitted character.
    */
   protected final void startTimer() {
      // The timer runs only while a character is still cycling; after 900 ms CommitTask fires on
      // this instance.
      if (!committed) {
         commitTimer = new Timer();
         commitTimer.schedule(new CommitTask(this, this), 900);
      }
   }
}

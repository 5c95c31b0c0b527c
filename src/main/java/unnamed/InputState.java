package unnamed;

public interface InputState {
   public boolean moveLeft();
   public boolean moveRight();
   public boolean backspace();

   /**
    * insert puts c in before the cursor rather than over the character at it; the result tells
    * whether the state took it.
    */
   public boolean accept(char c, boolean insert);

   public char[] getChars();
   public String getText();
   public void setText(String text);
   
   public int getCursor();
   public boolean setCursor(int flag);
   public void clear();
}

package unnamed;

public interface InputState {
   public boolean isFull();
   public boolean isEmpty();
   public boolean isEditing();

   /**
    * backspace marks a delete rather than entering c; the result tells whether the state took it.
    */
   public boolean accept(char c, boolean backspace);

   public char[] getChars();
   public String getText();
   public void setText(String text);
   
   public int getMaxLength();
   public boolean isKeyAllowed(int flag);
   public void clear();
}

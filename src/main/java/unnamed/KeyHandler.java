package unnamed;

public final class KeyHandler extends TextInputField {
   /**
    * Last key code captured; also shown in the field text as "key kode - /code/".
    */
   public int keyCode;

   public KeyHandler(int code) {
      super(20, 131);
      this.setKeyCode(code);
   }

   public final boolean handleKey(int key) {
      // Keys 1, 2, 5 and 6 are passed on unhandled; any other key is captured as the new code.
      if(key != 2 && key != 1 && key != 6 && key != 5) {
         this.setKeyCode(TvCanvas.lastKeyCode);
         return true;
      } else {
         return false;
      }
   }

   private void setKeyCode(int code) {
      this.keyCode = code;
      super.setText(new StringBuffer()
              .append("key kode - /")
              .append(String.valueOf(code))
              .append("/")
              .toString());
   }
}

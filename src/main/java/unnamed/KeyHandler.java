package unnamed;

import javax.microedition.lcdui.Canvas;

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
      // The four direction keys are passed on unhandled; any other key is captured as the new code.
      if(key != Canvas.LEFT && key != Canvas.UP && key != Canvas.DOWN && key != Canvas.RIGHT) {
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

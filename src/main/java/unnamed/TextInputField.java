/*
 * Draws and edits a one-line multi-tap text field on top of MultiTapInput, with a dropdown of
 * search history entries. handleKey either drives the open history menu or edits the buffer. For
 * digit keys it also stores the allowed characters of the pressed key in keyChars, which paint
 * later passes to the character picker. The open menu is published through the shared
 * TvCanvas.overlay, and erasing an entry rewrites TvCanvas.searchHistory.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextInputField
    extends MultiTapInput {
  public TextInputField(int maxLen, int capacity) {
    super(capacity);
    // Only a positive maxLen gives the field its own TextBuffer; null is then passed to setText.
    if (maxLen > 0) {
      buffer = new TextBuffer(maxLen);
    }
    setHeightMode(2);
    setText(null);
  }

  public String getText() {
    return buffer.getText();
  }

  public void setText(String newText) {
    buffer.setText(newText);
  }

  protected final InputState getState() {
    return buffer;
  }

  /**
   * keyChars is rebuilt only when the index from indexOfKey differs from this value.
   */
  private int lastCharSet = 100;
  protected InputState buffer;
  private char[] keyChars;
  protected int cursorPos;
  protected int cursorX;
  protected boolean pendingFirstChar = false;
  private boolean menuActive = false;
  private ContextMenu menu = null;

  /**
   * The box starts at x 5 and is screenWidth - 11 wide, with text at x 8 and centred vertically.
   * For example, itemHeight 20 and lineHeight 14 give ty = top + 3.
   */
  public final void paint(Graphics g) {
    int tWidth = screenWidth - 11;
    int tMin = top;
    int tMax = itemHeight - 1;
    int ty = top + itemHeight / 2 - lineHeight / 2;

    // draw box outline
    g.setColor(0x000000);
    g.drawRect(5, tMin, tWidth, tMax);

    // draw field text
    char[] subs = prepareText(isFocused());
    int textX = 8 + cursorX;

    // highlight current char
    if (isFocused()) {
      // draw focused frame
      drawFrame(g, 5, tMin, tWidth, tMax);

      g.setColor(0x8888ff);
      // While a letter is still cycling, its cell is filled and the picker opens below the field;
      // after commit only a one-pixel caret is drawn at the cursor.
      if (!committed) {
        // With a pending first character, the highlight moves back by the font height. At position
        // 0 it also advances cursorPos and adds a space's width.
        if (pendingFirstChar && cursorPos == 0) {
          cursorPos++;
          textX += charWidth(' ') - TvCanvas.font.getHeight();
        }
        else if (pendingFirstChar) {
          textX -= TvCanvas.font.getHeight();
        }
        char marked = subs[cursorPos];
        int charWidth = charWidth(marked);
        g.fillRect(textX, tMin + 2, charWidth, itemHeight - 4);
        // open char picker
        if (flags != 1) {
          engine.openCharPicker(marked, keyChars, charWidth, top + itemHeight);
        }
      }
      else {
        // thin caret
        g.fillRect(textX - 1, tMin + 2, 1, itemHeight - 4);
      }
    }

    if (subs.length > 0) {
      g.setColor(0);
      drawTextAt(g, new String(subs), 8, ty);
    }

    // paint menu dropdown
    if (menuActive) {
      if (menu == null) {
        menu = new ContextMenu(top);
      }
      menuActive = menu.visible;
      if (menuActive) {
        TvCanvas.overlay = menu;
        return;
      }
      menu = null;
      TvCanvas.overlay = null;
    }
  }

  /**
   * Only a focused field updates the cursor index and its pixel offset.
   */
  protected char[] prepareText(boolean isFocused) {
    char[] subs = buffer.getChars();
    if (isFocused) {
      cursorPos = buffer.getCursor();
      cursorX = measureWidth(subs, cursorPos);
    }
    return subs;
  }

  public final int measureWidth(char[] chars,
                                int count) {
    int sum = 0;
    for (int i = 0; i < count; i++) {
      sum += charWidth(chars[i]);
    }
    return sum;
  }

  /**
   * While the menu is open, LEFT closes it, UP and DOWN move through it, and RIGHT or select
   * copies the chosen entry into the field.
   */
  public synchronized boolean handleKey(int code) {
    boolean handled = false;
    if (menuActive) {
      if (code == Canvas.LEFT) {
        menuActive = false;
        menu = null;
        TvCanvas.overlay = null;
        handled = true;
      }
      else if (code == Canvas.UP) {
        handled = menu.moveUp();
      }
      else if (code == Canvas.DOWN) {
        handled = menu.moveDown();
      }
      else if (code == Canvas.RIGHT ||
               code == TvCanvas.keySelect) {
        setText(menu.items[menu.scroll + menu.selected]);
        TvCanvas.overlay = null;
        menuActive = false;
        handled = true;
      }
      else if (code == TvCanvas.keyErase) {
        // remove the selected history entry
        if (menu.count - 1 > 0) {
          String[] old = TvCanvas.searchHistory;
          TvCanvas.searchHistory = new String[menu.count - 1];
          int oldIdx = 0;
          int newIdx = 0;
          while (oldIdx < menu.count) {
            if (oldIdx != menu.scroll + menu.selected) {
              TvCanvas.searchHistory[newIdx] = old[oldIdx];
              newIdx++;
            }
            oldIdx++;
          }
        }
        else {
          TvCanvas.searchHistory = null;
        }
        menu.reload();
        handled = true;
      }
    }
    else {
      cancelTimer();
      // A different key pressed while a letter is cycling first steps past that letter.
      if (!committed && keyChanged(code)) {
        buffer.moveRight();
      }
      // Captures the commit state before this key changes it, and passes it to accept.
      boolean receivedShifted = committed;
      if (code == Canvas.LEFT) {
        handled = buffer.moveLeft();
      }
      else if (code == Canvas.RIGHT) {
        handled = buffer.moveRight();
        // RIGHT at the end of the text opens the history menu unless flags is 1.
        if (!handled && flags != 1) {
          handled = true;
          menuActive = true;
        }
      }
      if (editable) {
        if (code == TvCanvas.keyErase) {
          handled = buffer.backspace();
        }

        if (code == '#' ||
            (code >= '0' && code <= '9')) {

          int charsIdx = indexOfKey(code);
          char ch = pickChar(code, charsIdx);
          // keyChars keeps only the key's characters that isAllowed accepts, in their original
          // order.
          if (flags != 1 && lastCharSet != charsIdx) {
            // keep only the allowed characters of this key
            char[] base = keySequences[charsIdx];
            char[] subset = new char[base.length];
            int idx = 0;
            int size = 0;
            for (int i = 0; i < base.length; i++) {
              char c = base[i];
              if (isAllowed(c)) {
                subset[idx++] = c;
                size++;
              }
            }
            keyChars = new char[size];
            System.arraycopy(subset, 0, keyChars, 0, size);
          }
          lastCharSet = charsIdx;
          if (ch != '\0') {
            handled =
                buffer.accept(ch, receivedShifted);
            if (committed) {
              buffer.moveRight();
            }
            else if (!handled) {
              // a full field took no letter, so none is left cycling
              commit();
            }
          }
          else {
            // A key with no character returns here, so the timer is not restarted and lastKey is
            // not updated.
            return false;
          }
        }
      }
      // A handled key repaints at once; each key that gets this far restarts the timer and is
      // stored as lastKey.
      if (handled) {
        engine.repaint();
        engine.serviceRepaints();
      }
      startTimer();
      lastKey = code;
    }
    return handled;
  }
}

/*
 * Captures a key on the key bindings screen and checks what По умолчанию, Отмена and Готово do
 * with it: reset it, drop it and save it. It then checks that the saved binding takes over after a
 * restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class KeyBindingsTest {
	@Test
	public void aCapturedKeyIsSavedAndActsAfterARestart() throws Exception {
		Phone.start();
		Phone.choose("secondaryButton");
		assertEquals(65536, Phone.mode());
		KeyHandler[] keys = (KeyHandler[]) Phone.get(Phone.tv, "keyItems");
		assertEquals(12, keys.length);
		assertEquals("Главное меню on FIRE", 8, keys[0].keyCode);
		Phone.press('2');
		assertEquals("the focused action captures the key", '2', keys[0].keyCode);
		Phone.choose("secondaryButton");
		keys = (KeyHandler[]) Phone.get(Phone.tv, "keyItems");
		assertEquals("По умолчанию", 8, keys[0].keyCode);

		Phone.press('2');
		Phone.choose("cancelButton");
		assertEquals("Отмена", 8192, Phone.mode());
		assertEquals(null, Phone.tv.readString("tv_key_0.5"));
		Phone.choose("secondaryButton");
		Phone.press('2');
		Phone.choose("okButton");
		assertEquals(8192, Phone.mode());
		assertTrue((Boolean) Phone.get(Phone.tv, "settingsChanged"));
		// The record lists codes by action, so action 0 now holds 50, the code of '2', where
		// FIRE's 8 stood before.
		assertTrue(Phone.tv.readString("tv_key_0.5").startsWith("50|53|8|42|"));
		Phone.choose("okButton");

		Phone.restart();
		assertEquals(1, Phone.mode());
		Phone.press(Canvas.FIRE);
		// The saved binding replaced FIRE, so FIRE leaves screen 1 as it is, while '2' opens the
		// main menu.
		assertEquals("FIRE no longer opens the main menu", 1, Phone.mode());
		Phone.press('2');
		assertEquals("'2' does", 16, Phone.mode());
	}
}

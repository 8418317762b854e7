/*
 * Drives the logo, the menu levels and the text dialogs by keys, and checks their state by
 * reflection. dialog() reads the dialog off whichever screen is current, so after a resize it
 * returns the rebuilt one. The resize test counts polling threads before the change and waits for
 * the same count after it, so rebuilt widgets must not leave their old threads running.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** The logo, the menus and their dialogs, driven by keys in MicroEmulator. */
class MenuTest {
    private final Phone phone = Phone.start(true);

    private Object dialog() {
        return Phone.get(phone.screen(), "dialog");
    }

    @Test
    void anyKeyOnTheLogoOpensTheMainMenu() {
        // Before any key the menu exists but is unfocused. Any key, here '7', focuses it.
        assertEquals(false, Phone.get(phone.menu(), "focused"));
        phone.press('7');
        assertEquals(true, Phone.get(phone.menu(), "focused"));
        assertEquals("Меню", phone.menuTitle());
    }

    @Test
    void heldKeysMoveTheHighlightFireOpensAndBackReturnsToTheItemLeft() {
        phone.press(Phone.FIRE);
        // The menu index counts from 1, so one step down from the first item gives 2, the settings
        // entry.
        phone.hold(Phone.DOWN, phone::menuIndex);
        assertEquals(2, phone.menuIndex());
        phone.press(Phone.FIRE);
        assertEquals("Настройки", phone.menuTitle());
        phone.choose(1);
        assertEquals("Цвета", phone.menuTitle());
        // Seven themes overflow the six rows of the box: the list scrolls by one.
        phone.highlight(7);
        assertEquals(1, Phone.get(phone.menu(), "scrollOffset"));
        // RIGHT_SOFT goes back one level. Settings shows item 1 again, the entry it was left
        // through, with its scroll reset to 0. The main menu keeps item 2.
        phone.hold(Phone.UP, phone::menuIndex);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("Настройки", phone.menuTitle());
        assertEquals(1, phone.menuIndex());
        assertEquals(0, Phone.get(phone.menu(), "scrollOffset"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("Меню", phone.menuTitle());
        assertEquals(2, phone.menuIndex());
    }

    @Test
    void instructionsAndAboutScrollWhileUpOrDownIsHeldAndFireReturns() {
        phone.press(Phone.FIRE);
        phone.choose(3);
        Object dialog = dialog();
        assertEquals(true, Phone.get(dialog, "focused"));
        assertEquals("Инструкция", Phone.get(dialog, "title"));
        // Scrolling runs only while the key is down: after release the offset stays put for 300
        // ms.
        phone.hold(Phone.DOWN, () -> Phone.get(dialog, "scrollOffset"));
        Object released = Phone.get(dialog, "scrollOffset");
        Phone.sleep(300);
        assertEquals(released, Phone.get(dialog, "scrollOffset"));
        phone.hold(Phone.UP, () -> Phone.get(dialog, "scrollOffset"));
        phone.press(Phone.FIRE);
        assertEquals(true, Phone.get(phone.menu(), "focused"));
        // Item 4 reuses the same dialog object with a new title, so the earlier reference still
        // reads it.
        phone.choose(4);
        assertEquals("О программе", Phone.get(dialog, "title"));
        phone.press(Phone.FIRE);
        assertEquals(false, Phone.get(dialog, "focused"));
        assertEquals(true, Phone.get(phone.menu(), "focused"));
    }

    @Test
    void exitEndsTheMidlet() {
        phone.press(Phone.FIRE);
        phone.choose(5);
        // Exit ends this MIDlet, and the current one becomes a MIDlet whose class is named
        // Launcher.
        Phone.await("Launcher", () -> MIDletBridge.getCurrentMIDlet().getClass().getSimpleName());
    }

    @Test
    void sizeChangeRebuildsMenuDialogsAndBoardWhichKeepWorking() {
        phone.press(Phone.FIRE);
        phone.choose(3);
        Object menu = phone.menu();
        long pollers = Phone.pollers("NavMenu", "ScrollText");
        phone.resize(240, 320);
        // Resizing replaces the menu object, and its y of 320 / 3 = 106 follows the new height.
        assertNotSame(menu, phone.menu());
        assertEquals(320 / 3, Phone.get(phone.menu(), "y"));
        assertEquals(true, Phone.get(dialog(), "focused"), "the dialog on show stays on show");
        assertEquals("Инструкция", Phone.get(dialog(), "title"));
        assertTrue(String.join("", (Vector<String>) Phone.get(dialog(), "lines"))
                .startsWith("Перемещение по сетке кроссворда"), "with its text");
        // Waits for the count of NavMenu and ScrollText loops to return to its earlier value, so
        // the replaced ones have ended.
        Phone.await(pollers, () -> Phone.pollers("NavMenu", "ScrollText"));
        phone.press(Phone.FIRE);
        assertEquals(true, Phone.get(phone.menu(), "focused"));
        phone.choose(1);
        phone.choose(1);
        phone.choose(1);
        Object game = phone.awaitScreen("PuzzleCanvas");
        Object board = Phone.get(game, "board");
        Object dialog = dialog();
        // At 240 pixels wide the board shows 9 columns, and back at 176 it shows 7.
        assertEquals(9, Phone.get(board, "visibleCols"));
        // Opens the clue of (0,0) before the resize, to check that it survives the rebuild.
        phone.press(Phone.FIRE);
        phone.resize(176, 220);
        assertNotSame(board, Phone.get(game, "board"));
        assertNotSame(dialog, dialog());
        assertEquals(7, Phone.get(Phone.get(game, "board"), "visibleCols"));
        assertEquals(true, Phone.get(dialog(), "focused"), "the clue on show stays on show");
        assertEquals("вопрос", Phone.get(dialog(), "title"));
        phone.press(Phone.FIRE);
        // Typing after the rebuild puts a letter in (0,0), so the new board takes input.
        phone.press('2');
        Phone.await('А', () -> phone.letter(game, 0, 0));
    }
}

package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The game screen, driven by keys in MicroEmulator. */
class GameTest {

    @Test
    void digitKeyWritesItsLetterInTheCellUnderTheCursor() {
        Phone phone = Phone.start(true);
        Object game = phone.solve(0);
        phone.press('4');
        Phone.await('И', () -> phone.letter(game, 0, 0));
    }

    @Test
    void viewScrollsRightToTheLastColumnOfAWideBoardWhichTakesALetter() {
        Phone phone = Phone.start(true);
        Object game = phone.solve(1);
        phone.holdToEnd(Phone.RIGHT, () -> Phone.cursor(game));
        assertEquals("(10,0)", Phone.cursor(game));
        assertEquals("(3,-1)", Phone.viewOrigin(game));
        phone.press('2');
        Phone.await('А', () -> phone.letter(game, 10, 0));
    }
}

/*
 * Tests MultiTapCycler directly, without the emulator. taps feeds each key character to nextLetter
 * and joins the letters it returns.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The multi-tap rules, on the class itself: it uses nothing of the phone but key codes. */
class MultiTapCyclerTest {
    private final MultiTapCycler cycler = new MultiTapCycler();

    private String taps(String keys) throws InvalidKeyException {
        StringBuilder letters = new StringBuilder();
        for (char key : keys.toCharArray())
            letters.append(cycler.nextLetter(key));
        return letters.toString();
    }

    @Test
    void aKeyGivesItsLettersInTurnAndWrapsToTheFirst() throws InvalidKeyException {
        // Key 9 holds four letters, so the fifth tap wraps back to the first.
        assertEquals("ЬЭЮЯЬ", taps("99999"));
    }

    @Test
    void anotherKeyOrAResetStartsAGroupAfreshAndZeroAndOneGiveASpace()
            throws InvalidKeyException {
        // Two 8s cycle, 5 starts its own group, 0 and 1 each give a space, and the last 8 starts
        // again from its first letter.
        assertEquals("ШЩМ  Ш", taps("885018"));
        cycler.reset();
        assertEquals("Ш", taps("8"));
    }

    @Test
    void aKeyThatIsNoDigitThrowsAndLeavesTheCycleWhereItWas() throws InvalidKeyException {
        taps("2");
        // A rejected key must not reset the cycle, so the next '2' gives the group's second
        // letter.
        assertThrows(InvalidKeyException.class, () -> cycler.nextLetter('*'));
        assertEquals("Б", taps("2"));
    }
}

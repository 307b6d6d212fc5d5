/*
 * Checks the name screen's multi-tap field and the screens that follow it: letters built by
 * repeated key presses, soft keys that change with the name's length, the instructions screen and
 * the timed loading bar. Each test reaches the name screen through MenuTest's helpers on a memory
 * store. type pauses after its presses so that each letter is taken before the next one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: the player name screen, the instructions popup and the loading bar. */
public class NameTest {

    /**
     * Key code sent as the phone's clear key.
     */
    static final int CLEAR = -8;

    static Phone toNameScreen() {
        Phone phone = MenuTest.toMainMenu("memory", false);
        MenuTest.choose(phone, 0, 5);
        return phone;
    }

    @Test
    public void typedNameLeadsThroughInstructionsAndLoadingToTheFirstQuestion() {
        Phone phone = toNameScreen();
        // Key 5 three times gives l, capitalised as the first letter; 2 twice gives b; 9 three
        // times gives y and four times gives z. The pause in type keeps the two runs on key 9
        // apart.
        phone.type('5', 3);
        phone.type('2', 2);
        phone.type('9', 3);
        phone.type('9', 4);
        assertEquals("Lbyz", phone.midlet.answerField.getString());
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(14, 3000);
        assertEquals("Lbyz", GrobeIQTestQuizMidlet.playerName);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(44, 3000);
        Phone.sleep(1000);
        // 0xE07000 is the fill colour set on Theme.loadingBox, so these pixels show the bar one
        // second into its 2000 ms run.
        assertEquals("the loading bar is filling", true, Phone.count(phone.shot("loading"), 0xE07000) > 100);
        phone.waitFor(4, 5000);
        assertEquals("the loading bar does not start again when it is hidden", true,
                ((TimedBox) phone.get("loadingTask")).isComplete());
        phone.exit();
    }

    @Test
    public void deleteAndNextFollowTheLengthOfTheName() {
        Phone phone = toNameScreen();
        assertArrayEquals(new String[] {"Back", null}, phone.softKeys());
        phone.type('2', 1);
        assertArrayEquals(new String[] {"Delete", null}, phone.softKeys());
        phone.type('3', 1);
        assertArrayEquals("two letters are too few", new String[] {"Delete", null}, phone.softKeys());
        phone.type('4', 1);
        // Keys 2, 3 and 4 once each give A, d and g, and Next comes with the third letter.
        assertArrayEquals(new String[] {"Delete", "Next"}, phone.softKeys());
        phone.press(Phone.LEFT_SOFT);
        assertEquals("Ad", phone.midlet.answerField.getString());
        assertArrayEquals(new String[] {"Delete", null}, phone.softKeys());
        phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertEquals("", phone.midlet.answerField.getString());
        assertArrayEquals(new String[] {"Back", null}, phone.softKeys());
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(0, 3000);
        phone.exit();
    }

    @Test
    public void multiTapCyclesAKeysLettersAndAnotherKeyTakesTheLetter() {
        Phone phone = toNameScreen();
        phone.press('2', '2');
        assertEquals("the first letter is a capital", "B", phone.midlet.answerField.getString());
        phone.press('3');
        assertEquals("Bd", phone.midlet.answerField.getString());
        // There is no pause since the last 3, so these presses go on cycling the same key, as does
        // the single press in type just after.
        phone.press('3', '3', '3', '3', '3', '3', '3');
        assertEquals("after the digit the key starts again", "Bd", phone.midlet.answerField.getString());
        phone.type('3', 1);
        assertEquals("the cycled letter is replaced, not taken", "Be", phone.midlet.answerField.getString());
        phone.type('0', 1);
        phone.type('1', 1);
        phone.type('1', 2);
        phone.type('7', 4);
        phone.type('5', 4);
        phone.type('6', 1);
        assertEquals("key 6 once gives m", "Be .,s5m", phone.midlet.answerField.getString());
        phone.type('6', 2);
        phone.type('4', 1);
        phone.type('4', 1);
        // The field held ten characters after the g, so the second 4 adds nothing.
        assertEquals("at most ten characters", "Be .,s5mng", phone.midlet.answerField.getString());
        phone.exit();
    }

    @Test
    public void clearKeyDropsTheCycledLetterAndOnlyASentenceEndCapitalizes() {
        Phone phone = toNameScreen();
        phone.press('2');
        // Clear comes while the 2 is still cycling, and the wait after it shows that nothing is
        // taken later.
        phone.press(CLEAR);
        Phone.sleep(1300);
        assertEquals("the clear key drops the letter not yet taken", "", phone.midlet.answerField.getString());
        phone.type('2', 1);
        phone.type('0', 1);
        phone.type('2', 2);
        assertEquals("a space after a word keeps lower case", "A b", phone.midlet.answerField.getString());
        phone.type('1', 1);
        phone.type('0', 1);
        // After a full stop and a space, 2 once gives a capital A again, while after a space alone
        // it gave b.
        phone.type('2', 1);
        assertEquals("A b. A", phone.midlet.answerField.getString());

        // A field made outside any screen, with null label and text, so keyPressed starts from a
        // field that was never given a string.
        MultiTapTextField empty = new MultiTapTextField(null, null, 10, phone.midlet.nameConstraints, Theme.nameField);
        empty.setStyle(Theme.nameField);
        empty.keyPressed('2', 0);
        assertEquals("a field without text gives just the cycled letter", "A", empty.getString());
        phone.exit();
    }
}

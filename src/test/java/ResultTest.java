/*
 * Takes whole tests through a Phone and checks the screens after the last question, the IQ for
 * all-wrong and all-right runs, and the high-score table, opened from the results or from the
 * menu. takeTest and toTable chain into each other. tableTexts reads the table as alternating
 * names and scores. The last test works on a ScoreTable alone, with no phone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Jobs 8 and 9: the result, the IQ gauge and the high scores; the score table's rules. */
public class ResultTest {

    /** Answers all 25 questions, right or wrong (an empty answer for typed ones), and waits for "Test finished". */
    static void takeTest(Phone phone, boolean right) {
        for (int q = 1; q <= 25; q++) {
            // Wrong typed answers are sent empty, with no keys, while key questions get a wrong
            // option from answer.
            if (right || GrobeIQTestQuizMidlet.currentQuestion.answerType.equals("key")) {
                QuizTest.answer(phone, right);
            } else {
                phone.press(Phone.RIGHT_SOFT);
                phone.waitFor(30, 3000);
                phone.waitForKey(0, "OK");
            }
            phone.press(Phone.LEFT_SOFT);
            // Screen 4 follows every question but the 25th, which leads to screen 44.
            phone.waitFor(q < 25 ? 4 : 44, 3000);
        }
        phone.waitFor(23, 5000);
    }

    /** From "Test finished" through the IQ popup and the gauge to the table. */
    static void toTable(Phone phone, int iq) {
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(22, 3000);
        assertEquals(iq, phone.get("iqPower"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(24, 3000);
        Phone.sleep(1500);
        phone.shot("gauge");
        AnimatedCustomItem gauge = (AnimatedCustomItem) ((AbstractScreen) phone.current()).content.getItems()[0];
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(46, 3000);
        Phone.sleep(200);
        // Two reads 500 ms apart must be equal once screen 46 is shown.
        int value = AnimatedCustomItem.getCurrentValue(gauge);
        Phone.sleep(500);
        assertEquals("the gauge stops when its screen is left", value, AnimatedCustomItem.getCurrentValue(gauge));
    }

    static String[] tableTexts(Phone phone) {
        Widget[] items = ((AbstractScreen) phone.current()).content.getItems();
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) texts[i] = ((TextItem) items[i]).getText();
        return texts;
    }

    @Test
    public void twoFinishedTestsShowTheirIqAndBothScoresBestFirst() {
        Phone phone = QuizTest.toFirstQuestion(false);
        takeTest(phone, false);
        // All wrong gives 90 and all right gives 130, and the later table lists 130 first.
        toTable(phone, 90);
        assertArrayEquals(new String[] {"Aml", "90"}, tableTexts(phone));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(0, 3000);
        MenuTest.choose(phone, 0, 5);
        assertArrayEquals("the name is kept; a key brings Next", new String[] {"Back", null}, phone.softKeys());
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(14, 3000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(4, 6000);
        takeTest(phone, true);
        toTable(phone, 130);
        phone.shot("table");
        assertArrayEquals(new String[] {"Aml", "130", "Aml", "90"}, tableTexts(phone));
        phone.exit();
    }

    @Test
    public void highscoresFromTheMenuShowTheTableOrSayThereAreNone() {
        Phone phone = MenuTest.toMainMenu("memory", false);
        // Screen 29 comes while the table is empty; after addRecord the same entry opens screen
        // 46.
        MenuTest.choose(phone, 1, 29);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(0, 3000);
        ((ScoreTable) phone.get("highscoreStore")).addRecord(112, 0, "Eve");
        MenuTest.choose(phone, 1, 46);
        assertArrayEquals(new String[] {"Eve", "112"}, tableTexts(phone));
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(0, 3000);
        phone.exit();
    }

    @Test
    public void scoreTableKeepsTheTenBestInOrderAndSurvivesItsBytes() throws Exception {
        ScoreTable table = new ScoreTable();
        // Scores 90 + (i * 7) % 40 for i from 0 to 11 give 90, 97, 104, 111, 118, 125, 92, 99,
        // 106, 113, 120 and 127.
        for (int i = 0; i < 12; i++) table.addRecord(90 + (i * 7) % 40, i, "P" + i);
        ScoreTable copy = new ScoreTable();
        copy.fromBytes(table.toBytes(false));
        for (int i = 0; i < 9; i++) {
            assertEquals(true, copy.scores[i] <= copy.scores[i + 1]);
        }
        // Only ten are kept, in rising order: 90 and 92 are gone, so slot 0 holds 97 and slot 9
        // the best, 127 by P11.
        assertEquals(127, copy.scores[9]);
        assertEquals("P11", copy.names[9]);
        assertEquals("the two lowest fell out", 97, copy.scores[0]);
        // The bytes from toBytes(true) load into a table that is not full, unlike the ten records
        // above.
        copy.fromBytes(table.toBytes(true));
        assertEquals(false, copy.isFull());
    }
}

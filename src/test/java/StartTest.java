/*
 * Drives a phone through the start screen and sound question twice, checking the painted
 * background, the soft key labels and that each answer is stored in soundEnabled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** Jobs 1 and 2: the start screen, then the sound question. */
public class StartTest {

    @Test
    public void startScreenThenSoundQuestionOpensTheMainMenu() {
        Phone phone = new Phone("memory");
        phone.waitFor(60, 5000);
        BufferedImage start = phone.shot("start");
        // Requires more than 17,600 pixels of this colour.
        assertTrue("start background painted", Phone.count(start, 0x8CC8F0) > 176 * 100);

        phone.press('5');
        phone.waitFor(61, 3000);
        phone.shot("sound-question");
        assertEquals("On", phone.softKeys()[0]);
        assertEquals("Off", phone.softKeys()[1]);

        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(0, 3000);
        assertEquals(Boolean.TRUE, phone.get("soundEnabled"));
        phone.exit();

        phone = new Phone("memory");
        phone.waitFor(60, 5000);
        // The right soft key also leaves the start screen, like '5' did.
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(61, 3000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(0, 3000);
        assertFalse((Boolean) phone.get("soundEnabled"));
        phone.exit();
    }
}

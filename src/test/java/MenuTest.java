/*
 * Drives the game through a Phone to check the main menu, the options menu with its help, about
 * and volume entries, exiting, and the records kept between starts. toMainMenu and choose are
 * shared with the other test classes. The first starts a phone and answers the two opening
 * screens, and the second walks the open menu to an entry and opens it. Static fields of
 * GrobeIQTestQuizMidlet keep their values from one Phone to the next, so tests reset them where a
 * value must come from the game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 3, 4, 10 and 11: the main menu, the options with help, about and volume, exit and the saved data. */
public class MenuTest {

    /** Starts a phone and answers the start screen and the sound question (On or Off). */
    static Phone toMainMenu(String rms, boolean sound) {
        // The name is static and would otherwise carry over from an earlier test's phone.
        GrobeIQTestQuizMidlet.playerName = "";
        Phone phone = new Phone(rms);
        phone.waitFor(60, 5000);
        phone.press('0');
        phone.waitFor(61, 3000);
        // The left soft key answers the sound question with sound on, and the right one with sound
        // off.
        phone.press(sound ? Phone.LEFT_SOFT : Phone.RIGHT_SOFT);
        phone.waitFor(0, 3000);
        // The menu opens with an animation, and choose and the selection checks need it fully
        // open.
        phone.waitForMenu();
        return phone;
    }

    /** Chooses the entry of the open menu screen with the right soft key and waits for the screen it opens. */
    static void choose(Phone phone, int entry, int screen) {
        phone.waitForMenu();
        while (phone.midlet.startMenu.getSelectedIndex() != entry) phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(screen, 4000);
    }

    @Test
    public void mainMenuSelectionWrapsRoundAndRunsTheChosenEntry() {
        Phone phone = toMainMenu("memory", false);
        assertEquals(0, phone.midlet.startMenu.getSelectedIndex());
        // The menu has four entries, 0 to 3, so Up from 0 wraps round to 3.
        phone.press(Phone.UP);
        assertEquals("Up from the first entry goes to Exit", 3, phone.midlet.startMenu.getSelectedIndex());
        phone.press(Phone.DOWN);
        assertEquals(0, phone.midlet.startMenu.getSelectedIndex());
        phone.press(Phone.DOWN, Phone.DOWN);
        // Two Downs from 0 select entry 2, the options, and Fire opens it as the right soft key
        // does in choose.
        phone.press(Phone.FIRE);
        phone.waitFor(1, 4000);
        phone.exit();
    }

    @Test
    public void optionsShowHelpAndAboutAndGoBack() {
        Phone phone = toMainMenu("memory", false);
        choose(phone, 2, 1);
        phone.waitForMenu();
        assertArrayEquals(new String[] {"Back", "OK"}, phone.softKeys());
        choose(phone, 0, 11);
        assertTrue("help text painted", Phone.count(phone.shot("help"), 0x5A5A5A) > 300);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(1, 3000);
        phone.waitForMenu();
        choose(phone, 1, 12);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(1, 3000);
        phone.waitForMenu();
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(0, 3000);
        phone.exit();
    }

    @Test
    public void volumeEntryChangesBetweenZeroAndNineOnlyWithSoundOn() {
        Phone phone = toMainMenu("memory", true);
        choose(phone, 2, 1);
        phone.waitForMenu();
        while (phone.midlet.startMenu.getSelectedIndex() != 2) phone.press(Phone.DOWN);
        // Twelve presses are more than the nine steps there are, so the value stops at 90; each
        // step is 10, from 0 up to 90.
        for (int i = 0; i < 12; i++) phone.press(Phone.RIGHT);
        assertEquals(90, GrobeIQTestQuizMidlet.volumeSetting);
        for (int i = 0; i < 12; i++) phone.press(Phone.LEFT);
        assertEquals(0, GrobeIQTestQuizMidlet.volumeSetting);
        phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(20, GrobeIQTestQuizMidlet.volumeSetting);
        phone.press(Phone.UP);
        phone.press(Phone.RIGHT);
        assertEquals("only the volume entry takes Left/Right", 20, GrobeIQTestQuizMidlet.volumeSetting);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(0, 3000);
        phone.exit();

        phone = toMainMenu("memory", false);
        choose(phone, 2, 1);
        phone.waitForMenu();
        phone.press(Phone.UP);
        assertEquals("without sound the menu has two entries", 1, phone.midlet.startMenu.getSelectedIndex());
        phone.press(Phone.RIGHT);
        assertEquals(20, GrobeIQTestQuizMidlet.volumeSetting);
        phone.exit();
    }

    @Test
    public void exitSavesTheDataThatTheNextStartReads() throws Exception {
        // createTempFile, delete and mkdirs give a new, empty directory. With user.home pointing
        // to it, the file record store is written there, and the finally block sets user.home
        // back.
        File home = File.createTempFile("home", "");
        home.delete();
        home.mkdirs();
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            Phone phone = toMainMenu("file", false);
            GrobeIQTestQuizMidlet.playerName = "Ada";
            GrobeIQTestQuizMidlet.volumeSetting = 30;
            ((ScoreTable) phone.get("highscoreStore")).addRecord(104, 0, "Ada");
            // Entry 3 is Exit, and the store file must exist once screen 101 is shown.
            choose(phone, 3, 101);
            assertTrue(new File(home, ".microemulator/suite-null/grobeiqtest1.rs").exists());

            // Other values are set before the second start, so the checks below pass only if the
            // game reads them back from the file.
            GrobeIQTestQuizMidlet.playerName = "";
            GrobeIQTestQuizMidlet.volumeSetting = 60;
            phone = new Phone("file");
            phone.waitFor(60, 5000);
            assertEquals("Ada", GrobeIQTestQuizMidlet.playerName);
            assertEquals(30, GrobeIQTestQuizMidlet.volumeSetting);
            assertFalse((Boolean) phone.get("soundEnabled"));
            // The score table keeps its best score in the last of its ten slots.
            assertEquals(104, ((ScoreTable) phone.get("highscoreStore")).scores[9]);
            phone.exit();
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    public void aRecordStoreWithoutItsRecordIsMadeAgainAtTheStart() throws Exception {
        Phone phone = new Phone("memory");
        phone.waitFor(60, 5000);
        // Creates the store with no record in it, then runs the private loadRecords on it as a
        // start would.
        RecordStore.openRecordStore("grobeiqtest1", true).closeRecordStore();
        Method load = GrobeIQTestQuizMidlet.class.getDeclaredMethod("loadRecords", int.class);
        load.setAccessible(true);
        load.invoke(phone.midlet, 1);
        phone.press('5');
        phone.waitFor(61, 3000);
        RecordStore store = RecordStore.openRecordStore("grobeiqtest1", false);
        assertEquals("the record is written on the first key, as at a first launch", 1, store.getNumRecords());
        store.closeRecordStore();
        phone.exit();
    }
}

/*
 * Plays questions through a Phone and checks scoring, explanations, quitting and the countdown,
 * then loads the shipped quiz data straight through QuizLoader to check every record. answer types
 * a question's stored correct label, or a changed one, with the keys its answer type needs.
 * comesNext swaps a chosen Question into the loader's array, so a test decides what is shown next.
 * The loader's private fields are set and read by reflection, and the static maxQuestions changed
 * by one test is set back to 25 for the others.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** Jobs 6 and 7: taking the test and quitting it; the quiz data and the rules the answers rest on. */
public class QuizTest {

    /**
     * Letters of each digit key, indexed by the digit, in the order multi-tap cycles them. A
     * character at position p needs p + 1 presses, so e on key 3 needs two.
     */
    private static final String[] KEYS = {" 0", ".,!?1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

    /** From the main menu through the name screen to the first question. */
    static Phone toFirstQuestion(boolean sound) {
        Phone phone = MenuTest.toMainMenu("memory", sound);
        MenuTest.choose(phone, 0, 5);
        // Keys 2, 6 and 5 give the name Aml: a capital A, then m, then l after three taps; three
        // letters bring Next.
        phone.type('2', 1);
        phone.type('6', 1);
        phone.type('5', 3);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(14, 3000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(4, 6000);
        return phone;
    }

    /** Answers the shown question, right or wrong, with OK; waits for the answer popup's commands. */
    static void answer(Phone phone, boolean right) {
        Question question = GrobeIQTestQuizMidlet.currentQuestion;
        String answer = question.correctLabel;
        if (question.answerType.equals("key")) {
            int choice = Integer.parseInt(answer);
            // Maps 1 to 2, 2 to 3 and 3 to 1, so a wrong choice always differs from a right label
            // of 1 to 3.
            if (!right) choice = choice % 3 + 1;
            phone.press('0' + choice);
        } else {
            // A trailing 9 makes the typed answer differ from the stored label.
            if (!right) answer = answer + "9";
            // Lower case is enough for text answers, which are compared without regard to case.
            for (char c : answer.toLowerCase().toCharArray()) {
                if (question.answerType.equals("numeric")) {
                    phone.press(c);
                } else {
                    int key = 0;
                    while (KEYS[key].indexOf(c) < 0) key++;
                    phone.type('0' + key, KEYS[key].indexOf(c) + 1);
                }
            }
        }
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(30, 3000);
        // The answer popup's commands come after a delay, and OK on the left soft key shows they
        // are there.
        phone.waitForKey(0, "OK");
    }

    /** Waits up to 5 s for the sound thread to start a player other than the old one. */
    static Object newPlayer(Phone phone, Object old) {
        long end = System.currentTimeMillis() + 5000;
        while (phone.get("musicPlayer") == old && System.currentTimeMillis() < end) Phone.sleep(50);
        return phone.get("musicPlayer");
    }

    /** Every shipped record, read by QuizLoader. */
    static Question[] loadAll() throws Exception {
        QuizLoader loader = new QuizLoader();
        // One blank Question per record, each given its index, for loadQuestions to fill; 86
        // matches the records checked in everyShippedRecordLoadsAsAQuestionWithItsAnswer.
        Question[] questions = new Question[86];
        for (int i = 0; i < questions.length; i++) {
            questions[i] = new Question();
            questions[i].quizIndex = i;
        }
        set(loader, "questions", questions);
        set(loader, "tempQuestions", new Question[86]);
        set(loader, "isr", QuizLoader.class.getResourceAsStream("/quiz_GrobeIqTest_en_DE"));
        Method load = QuizLoader.class.getDeclaredMethod("loadQuestions", int.class);
        load.setAccessible(true);
        load.invoke(loader, 86);
        return questions;
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Puts the question in the place of the next one the quiz will show. */
    static void comesNext(Phone phone, Question question) throws Exception {
        Object loader = phone.get("quizFactory");
        Field questions = QuizLoader.class.getDeclaredField("questions");
        Field current = QuizLoader.class.getDeclaredField("currentquestion");
        questions.setAccessible(true);
        current.setAccessible(true);
        ((Question[]) questions.get(loader))[current.getInt(loader)] = question;
    }

    @Test
    public void rightAndWrongAnswersAreCountedAndExplained() throws Exception {
        Phone phone = toFirstQuestion(true);
        Question first = GrobeIQTestQuizMidlet.currentQuestion;
        Object player = newPlayer(phone, null);
        assertNotNull("the question sound is played", player);
        answer(phone, true);
        assertEquals(1, GrobeIQTestQuizMidlet.correctCount);
        assertNotSame("the answer sound is played", player, newPlayer(phone, player));
        assertEquals(Arrays.asList("OK", "Explanation"), Arrays.asList(phone.softKeys()));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(58, 3000);
        assertNotNull(first.getAnswerText(""));
        phone.waitForKey(1, "OK");
        phone.shot("explanation");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(4, 3000);

        // The loop keeps the last text question. It is a new object, so the assertSame below
        // proves it was the one shown.
        Question text = null;
        for (Question q : loadAll()) {
            if ("text".equals(q.answerType)) text = q;
        }
        comesNext(phone, text);
        // This answers the question already on screen; text is the one after it.
        answer(phone, false);
        assertEquals(1, GrobeIQTestQuizMidlet.correctCount);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(4, 3000);
        assertSame(text, GrobeIQTestQuizMidlet.currentQuestion);
        answer(phone, true);
        assertEquals("a text answer is compared without regard to case", 2, GrobeIQTestQuizMidlet.correctCount);
        assertEquals(3, GrobeIQTestQuizMidlet.questionNumber - 1);

        final boolean[] notDrawn = new boolean[1];
        // reportError is overridden only to note whether the two-option question fails to draw.
        Question two = new Question() {
            public void reportError() {
                notDrawn[0] = true;
            }
        };
        two.questionText = "Two options?";
        two.answerType = "key";
        two.timeLimit = first.timeLimit;
        two.answerOptions = new String[] {"yes", "no"};
        two.answerCount = 2;
        two.correctLabel = "2";
        two.setInfo("No.");
        comesNext(phone, two);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(4, 3000);
        phone.shot("two-options");
        assertEquals("a question with two options is drawn", false, notDrawn[0]);
        answer(phone, true);
        assertEquals(3, GrobeIQTestQuizMidlet.correctCount);
        phone.exit();
    }

    @Test
    public void quitAsksFirstAndNoReturnsToTheSameQuestion() {
        Phone phone = toFirstQuestion(false);
        Question question = GrobeIQTestQuizMidlet.currentQuestion;
        // A pause of more than two seconds lets the timer count down before the quit popup opens.
        Phone.sleep(2200);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(62, 3000);
        int left = CountdownTimer.getRemaining();
        assertTrue(left < 60);
        Phone.sleep(1500);
        // On screen 62 the right soft key returns to the question, and the left one quits to
        // screen 0.
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(4, 3000);
        assertSame(question, GrobeIQTestQuizMidlet.currentQuestion);
        assertEquals("the time stood still while the popup was shown", left, CountdownTimer.getRemaining());
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(62, 3000);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(0, 3000);
        phone.exit();
    }

    @Test
    public void timerRunningOutSubmitsTheAnswer() {
        final Phone phone = toFirstQuestion(false);
        ((CountdownTimer) phone.get("countdownTimer")).hideNotify();
        final Command[] sent = new Command[1];
        // The listener records the command and passes it on to the midlet, so the screen change
        // can be awaited too.
        CountdownTimer timer = new CountdownTimer(null, "", 100, -3, phone.command("cancelCommand"),
                new CommandListener() {
                    public void commandAction(Command c, Displayable d) {
                        sent[0] = c;
                        phone.midlet.commandAction(c, d);
                    }
                }, Theme.timer);
        timer.showNotify();
        assertEquals(3, CountdownTimer.getRemaining());
        long end = System.currentTimeMillis() + 2000;
        while (sent[0] == null && System.currentTimeMillis() < end) {
            // animate is called by hand every 20 ms, for up to 2 s, until the timer sends its
            // command.
            timer.animate();
            Phone.sleep(20);
        }
        assertSame(phone.command("cancelCommand"), sent[0]);
        phone.waitFor(30, 3000);
        sent[0] = null;
        // A further animate after the send must not send again.
        timer.animate();
        assertEquals("sent once", null, sent[0]);
        phone.exit();
    }

    @Test(timeout = 20000)
    public void aCategoryWithFewerQuizzesThanQuestionsGivesAShorterTest() throws Exception {
        QuizLoader loader = new QuizLoader();
        try {
            loader.generateQuiz(2);
            assertEquals(null, QuizLoader.error);
            // Category 2 holds records 69 to 85, seventeen of them, so the test is cut to 17
            // questions instead of 25.
            assertEquals(17, GrobeIQTestQuizMidlet.maxQuestions);
            Field f = QuizLoader.class.getDeclaredField("questions");
            f.setAccessible(true);
            boolean[] seen = new boolean[86];
            for (Question q : (Question[]) f.get(loader)) {
                assertTrue("records of the second category", q.quizIndex >= 69 && q.quizIndex < 86);
                assertTrue("each once", !seen[q.quizIndex]);
                seen[q.quizIndex] = true;
                assertTrue(q.questionText.length() > 0);
            }
        } finally {
            // maxQuestions is static, and the other tests take 25 questions.
            GrobeIQTestQuizMidlet.maxQuestions = 25;
        }
    }

    @Test
    public void everyShippedRecordLoadsAsAQuestionWithItsAnswer() throws Exception {
        Question[] questions = loadAll();
        assertEquals(null, QuizLoader.error);
        for (int i = 0; i < questions.length; i++) {
            Question q = questions[i];
            String where = "record " + i;
            // Records are numbered from 1, so record i carries correctNo i + 1.
            assertEquals(where, i + 1, q.correctNo);
            assertTrue(where, q.questionText.length() > 0);
            assertNotNull(where, q.getAnswerText("Ann"));
            assertNotNull(where, q.correctLabel);
            if (q.answerType.equals("key")) {
                assertEquals(where, 3, q.answerCount);
                int right = Integer.parseInt(q.correctLabel);
                assertTrue(where, right >= 1 && right <= 3);
                for (String option : q.answerOptions) assertNotNull(where, option);
            } else {
                assertTrue(where, q.answerType.equals("text") || q.answerType.equals("numeric"));
                assertEquals(where, 1, q.answerCount);
            }
        }
    }
}

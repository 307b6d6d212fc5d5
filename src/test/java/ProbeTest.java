import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import java.util.Arrays;

public class ProbeTest {
    @Test
    public void probe() {
        Phone phone = new Phone("memory");
        phone.press('5');
        phone.waitFor(61, 3000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(0, 3000);
        Phone.sleep(2000);
        phone.press(Phone.FIRE);
        phone.waitFor(5, 5000);
        phone.type('5', 3);
        phone.type('2', 1);
        phone.type('6', 3);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(14, 3000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(44, 3000);
        phone.waitFor(4, 6000);
        Phone.sleep(1200);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(62, 3000);
        phone.shot("quit");
        System.out.println("QUIT " + Arrays.toString(phone.softKeys()));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(4, 3000);
        for (int q = 1; q <= 25; q++) {
            Question question = GrobeIQTestQuizMidlet.currentQuestion;
            Phone.sleep(300);
            if (question.answerType.equals("key")) {
                phone.press('1' + Integer.parseInt(question.correctLabel) - 1);
            } else {
                for (char ch : question.correctLabel.toCharArray()) {
                    if (Character.isDigit(ch)) phone.press(ch);
                }
            }
            if (q == 3) phone.shot("q3");
            phone.press(Phone.RIGHT_SOFT);
            phone.waitFor(30, 3000);
            Phone.sleep(900);
            phone.press(Phone.LEFT_SOFT);
            if (q < 25) phone.waitFor(4, 3000);
            System.out.println("Q" + q + " " + question.answerType + " correct=" + GrobeIQTestQuizMidlet.correctCount);
        }
        phone.waitFor(44, 3000);
        phone.waitFor(23, 5000);
        phone.shot("finished");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(22, 3000);
        phone.shot("iq");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(24, 3000);
        Phone.sleep(3000);
        phone.shot("gauge");
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(46, 3000);
        phone.shot("table");
        System.out.println("KEYS " + Arrays.toString(phone.softKeys()));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(0, 3000);
    }
}

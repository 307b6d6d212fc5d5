import javax.microedition.lcdui.Graphics;

/**
 * The board of a "build" question: the rows A and B of its answer data as the
 * puzzle, and the values of row C to choose the answer from. The answer is
 * right when the chosen value is among the correct values of row D.
 */
public class QuizBoard {

    /** the answer field (or board value) being worked on */
    public static int selectedIndex;

    public boolean resized;
    private final Question question;
    private int selection;
    private int answer = -1;
    private int width;
    private int height;

    public QuizBoard() {
        question = GrobeIQTestQuizMidlet.currentQuestion;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
        resized = true;
    }

    public void moveSelection(int delta) {
        int count = question.answerSetC.length;
        selection = (selection + delta + count) % count;
    }

    public int getSelectedAnswer() {
        return selection;
    }

    /** Sets the chosen value by its index in row C; -1 for none. */
    public void setAnswer(int index) {
        answer = index >= 0 && index < question.answerSetC.length ? question.answerSetC[index] : -1;
    }

    public boolean isAnswerVisible() {
        return answer != -1;
    }

    public boolean isCorrect() {
        for (int i = 1; i < question.correctSet.length; i++) {
            if (question.correctSet[i] == answer) return true;
        }
        return false;
    }

    /** Paints rows A and B; returns their height and width. */
    public int[] paintQuiz(Graphics g, BitmapFont font) {
        int lineHeight = paintRow(g, font, question.answerSetA, 0, -1);
        paintRow(g, font, question.answerSetB, lineHeight, -1);
        return new int[] {2 * lineHeight, width};
    }

    /** Paints the values of row C, the selected one framed. */
    public void paintShuffled(Graphics g, BitmapFont font) {
        paintRow(g, font, question.answerSetC, 0, selection);
    }

    private int paintRow(Graphics g, BitmapFont font, int[] values, int y, int marked) {
        int x = 0;
        int lineHeight = font.createText("X").getLineHeight();
        for (int i = 0; i < values.length && x < width; i++) {
            GlyphText text = font.createText(values[i] + " ");
            text.draw(x, y, g);
            if (i == marked) g.drawRect(x - 1, y, text.getMaxLineWidth(), Math.min(lineHeight, height));
            x += text.getMaxLineWidth();
        }
        return lineHeight;
    }
}

/** One quiz question as QuizLoader reads it from the quiz data. */
public class Question {

    public int state;
    public int quizIndex;
    public int index;
    public int correctNo;
    /** slot of the follow-up question, -1 when there is none */
    public int sourceIndex = -1;
    public String questionText;
    public String imageName;
    public int timeLimit;
    /** "key", "text", "numeric", "none" or "build" */
    public String answerType;
    public boolean answersBuilt;
    public byte answerCount;
    public String answerText;
    public String[] answerOptions;
    public String correctLabel;
    public byte points;
    public byte category;
    public int[] answerSetA;
    public int[] answerSetB;
    public int[] answerSetC;
    public int[] correctSet;
    public int correctCount;
    public boolean multiLine;
    public boolean hasInputModes;
    public int defaultAnswer = -1;
    private String info;

    public void setInfo(String info) {
        this.info = info;
    }

    /** The explanation with the player's name put in for \u0095, or null when the question has none. */
    public String getAnswerText(String playerName) {
        if (info == null) return null;
        return QuizLoader.replaceAll(info, "\u0095", playerName);
    }

    public void reportError() {
        System.out.println("question " + correctNo + " (record " + quizIndex + ") could not be drawn");
    }

    public void reset() {
        state = 0;
    }
}

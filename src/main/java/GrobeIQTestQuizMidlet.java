/*
 * Runs a quiz game as a state machine keyed by a byte screen id. Each show method fills one of a
 * few reused forms and then calls switchScreen, which records the previous and current ids.
 * commandAction then switches on currentScreenId to decide what each command does next. Player
 * name, sound flag, volume and high scores live in one record of a record store, written by
 * createRecords and saveRecords and read by loadRecords. A background thread started from the
 * start screen polls currentScreenId to play MIDI sounds, and it stops once exitApp sets the id to
 * 101. Quiz progress sits in questionNumber, correctCount and totalAnswered, which computeIqPower
 * turns into the final score.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GrobeIQTestQuizMidlet extends MIDlet implements CommandListener, SelectionListener,Runnable,CommandTarget {

	/**
	 * Filled in commandAction's main-menu case from the resources "/0.png" to "/9.png" through
	 * loadCachedImage.
	 */
	public static Image[] screenImages = new Image[10];
	public static Image startScreenImage;
	/**
	 * Maps a resource path to the Image created for it, so later loads of the same path return the
	 * same object; nothing in this class removes entries.
	 */
	private static Hashtable imageCache = new Hashtable();

	public static byte volumeLevel = 10;
	private Display display;
	private Displayable previousDisplayable;
	private boolean started;
	/**
	 * Upper bound for questionNumber; cases 4, 30 and 58 and handleScreenAction compare against it
	 * to choose between the next question and the final loading screen.
	 */
	public static int maxQuestions = 25;

	// game fields
	public static int levelCount;
	/**
	 * Set to 1 when a quiz starts; case 4 increments it only when the current question's
	 * sourceIndex is -1.
	 */
	public static int questionNumber = 0;
	/**
	 * Incremented once per answer judged correct; the numerator in computeIqPower.
	 */
	public static int correctCount = 0;
	/**
	 * Incremented once per cancel on the question screen while questionNumber is within range; the
	 * divisor in computeIqPower.
	 */
	private int totalAnswered = 0;
	/**
	 * True until loadRecords finds a stored record or createRecords succeeds; it picks the name
	 * field style and the first command on the input screen.
	 */
	private boolean firstLaunch = true;
	private Commands menuList;

	/**
	 * Holds the last selected index of a Commands list, indexed by screen id 0 to 3; slot 3
	 * restores the selection on the level menu.
	 */
	private byte[] levelResults = new byte[4];
	/**
	 * The state that commandAction, onSelected and the sound thread switch on; -1 before the first
	 * screen, and any value of 100 or more ends the sound thread.
	 */
	private byte currentScreenId = -1;
	private byte previousScreenId = -1;
	/**
	 * Screen that the loading screen (id 44) hands to handleScreenAction once its TimedBox reports
	 * completion.
	 */
	private byte pendingScreenArg;

	/**
	 * Reused for the quiz, name input and high score screens; setFormTitleAndImage clears its
	 * items and commands before each reuse.
	 */
	private ChoiceForm mainForm;
	private ChoiceForm startForm;
	/**
	 * Shared by every popup screen; created lazily by showPopupScreen or showMessagePopup.
	 */
	private ChoiceForm popupForm;

	private ChoiceForm loadingForm;
	private ChoiceForm resultIqForm;

	// commands
	private Command backCommand;
	private Command okCommand;
	private Command nextCommand;
	private Command cancelCommand;
	private Command acceptRightWrongCommand;
	private Command hintCommand;
	private Command startQuizCommand;
	private Command infoCommand;
	private Command editCommand;
	private Command continueCommand;

	private Command yesCommand;
	private Command noCommand;
	private Command skipCommand;
	private Command replayCommand;
	private Command helpCommand;
	private Command deleteCommand;

	private Command submitCommand;
	private Command detailsCommand;
	private Command closeCommand;
	private Command exitCommand;
	private Command soundOnCommand;
	private Command soundOffCommand;

	/**
	 * Built during field initialisation, before createCommands has run; showMainMenu and
	 * showOptionsMenu call reset with the live commands before showing it.
	 */
	public MenuScreen startMenu = new MenuScreen(Strings.get(68), nextCommand, null, new String [] {Strings.get(68),Strings.get(24),Strings.get(50)},Theme.startMenu);

	/**
	 * Records whether the input screen's command set currently matches non-empty text, so
	 * onSelected only rebuilds the commands when that state or the 3-character threshold changes.
	 */
	private boolean inputValid = false;
	/**
	 * Constraints passed to every name MultiTapTextField built by showInputScreen.
	 */
	public int nameConstraints = TextField.INITIAL_CAPS_WORD;

	public MultiTapTextField answerField = null;
	/**
	 * Text length at the last command rebuild; onSelected compares it with the current length to
	 * detect crossing the 3-character minimum.
	 */
	private int previousAnswerLength = 0;

	/**
	 * Value errorNo held at the end of the last commandAction that did not throw; it is printed
	 * next to errorNo when something fails.
	 */
	private int lastErrorNo = 0;
	/**
	 * Overwritten with marker numbers as steps run, so the catch blocks can print how far a method
	 * got before it threw.
	 */
	private int errorNo = 0;
	
	public static byte language = 0;
	/**
	 * Set to 1 before the high score table and the IQ result screens are shown.
	 */
	public static byte ssText = -1;
	/**
	 * Read from the record store, replaced in case 5 by the trimmed input, and written back by
	 * saveRecords.
	 */
	public static String playerName = "";
	/**
	 * Filled from the input field on screen 49; showInputScreen prefers it over playerName for
	 * that screen when it is non-empty.
	 */
	public static String secondaryAnswer = "";

	private String pendingAnswer;

	/**
	 * Reset to -1 when screen 41 is built and when screen 39 gets a yes.
	 */
	private byte connectionState;

	private String lastMessage = null;

	private String lastTitle = null;
	private AnswerItem quizSession = null;
	private QuizLoader quizFactory = null;
	/**
	 * Null makes prepareQuestion fetch the next question; the loading screen clears it before
	 * handleScreenAction runs.
	 */
	public static Question currentQuestion;
	/**
	 * One input field per answer slot of currentQuestion; case 4 reads the one at
	 * QuizBoard.selectedIndex.
	 */
	public static MultiTapTextField[] answerFields;

	private boolean answerLocked = false;
	private CountdownTimer countdownTimer = null;
	public static int pendingCommandId = -1;
	/**
	 * Polled through isComplete by onSelected while screen 44 is shown.
	 */
	private TimedBox loadingTask;

	public static int reservedHeight = 0;
	public static int viewWidth;
	public static int canvasWidth;
	public static String separator = " ";

	// the question area, measured when the screens are first painted
	public static boolean reservedHeightSet = false;

	public static int contentBottom = 190;
	public static int contentTop = 46;
	public static int bgBlue = 139;
	public static int contentLeft = 4;
	public static int contentRight = 131;

	/**
	 * The current MIDI player; playMidi replaces it and stopMusic closes it.
	 */
	private Player musicPlayer;
	private boolean soundEnabled = true;
	/**
	 * Set by showRightWrongPopup and read by the sound thread to choose between "/right.mid" and
	 * "/wrong.mid".
	 */
	public static boolean lastAnswerCorrect = false;

	/**
	 * Must exist before loadRecords runs, because loadRecords passes the stored high score bytes
	 * into it.
	 */
	private ScoreTable highscoreStore = null;
	public static int levelIndex = 1;
	/**
	 * Persisted with the record; the options menu shows it divided by 10 (60 shows as 6), and
	 * playMidi sets the player volume to this plus 10.
	 */
	public static int volumeSetting = 60;

	private int optionCount = 4;
	private boolean hintsEnabled = true;
	private boolean timeoutActive = false;

	/**
	 * Filled by loadRecords for a record type other than 1, with levelCount spare slots beyond the
	 * stored count.
	 */
	private int[] levelScores = new int[10];
	private int levelScoreCount = 0;

	/**
	 * Starts at 80; computeIqPower keeps it at 90 or more, and popup 22 picks its message by
	 * comparing it with 105.
	 */
	private int iqPower = 80;

	/**
	 * The MIDP runtime can call startApp again after a pause, so the started flag keeps setup to
	 * the first call.
	 */
	public void startApp() throws MIDletStateChangeException {
		// get a reference to the current display
		Theme.display = Display.getDisplay(this);


		if (!started) {
			// create commands
			createCommands("/en_DE.loc");

			// show initial load screen information page
			initStartup();
			// Replaces the splash form built by initStartup with the start screen, id 60.
			showStartScreen(true);
			
			started = true;
		}
	}
	/**
	 * Builds the start screen with one empty text item that listens for selection; onSelected on
	 * id 60 turns any selection into continueCommand. Commands are rebuilt first, so every screen
	 * built later gets the new objects.
	 */
	private void showStartScreen(boolean anyKeyListener) {
		// create new Form which will be our fullScreen page
		startForm = new ChoiceForm(null,Theme.startScreen);

		createCommands("/"+getLanguageCode()+".loc");

		TextItem titleItem = new TextItem(null, "");
		startForm.addItem(titleItem);
		
		titleItem.addCommand(closeCommand);
		titleItem.addCommand(exitCommand);
		titleItem.setListener(this);
		startForm.setListener(this);
		startForm.setCommandListener(this);
		switchScreen(startForm, (byte) 60);

	}
	
	/**
	 * Counts levels with a fixed loop, so levelCount ends at 2; loadRecords uses it to size
	 * levelScores.
	 */
	private void initStartup() {
		levelCount=0;
		for(int i=0;i<2;i++) {
			levelCount++;
		}
		System.out.println("howmanylevels : "+levelCount);

		try {
			// Loads the start background only while the static reference is null; commandAction's
			// main-menu case clears it again.
			if(startScreenImage == null)
				 startScreenImage = loadCachedImage("/bgStartScreen.png");
		}catch(IOException e) {
			System.out.println("ioe exc start screen img");
			e.printStackTrace();
		}
		
	    // The score table is created before loadRecords(1) so the stored high score bytes have
	    // somewhere to go.
	    highscoreStore = new ScoreTable();
	    loadRecords(1);

		startForm = new ChoiceForm(null,Theme.splashScreen);
		startForm.addCommand(continueCommand);
		startForm.setCommandListener(this);
	}

	/**
	 * Shows the level list as screen 3; case 3 sets levelIndex to the selected index plus 1, so
	 * entries 0, 1 and 2 start levels 1, 2 and 3.
	 */
	private void showMenuScreen() {
		menuList = new Commands(null, 3,Theme.menuList);
		menuList.setCommandListener(this);
		menuList.addEntry(Strings.get(63), null, Theme.menuEntry);
		menuList.addEntry(Strings.get(7), null, Theme.menuEntry);
		menuList.addEntry(Strings.get(70), null, Theme.menuEntry);
		
		menuList.setDefaultCommand(okCommand);
		menuList.addCommand(backCommand);

		switchScreen(menuList, (byte) 3);
		
		// Restores the level chosen last time, which commandAction stored in levelResults[3] while
		// this list was current; values of 3 or more are ignored.
		if (levelResults[3] < 3)	menuList.setSelected(levelResults[3], true);
	}
	/**
	 * Shows the four-entry start menu as screen 0; case 0 maps index 0 to a new quiz, 1 to the
	 * high scores, 2 to options and 3 to exit.
	 */
	private void showMainMenu() {
		
		startMenu.reset(Strings.get(68), okCommand, null, new String [] {Strings.get(49),Strings.get(44),Strings.get(24),Strings.get(50)});
		startMenu.setCommandListener(this);

		// Commands are removed before okCommand is added again so it is not attached twice; any
		// exception from the removal is ignored.
		try {
			startMenu.removeCommand(okCommand);
			startMenu.removeCommand(backCommand);
		}catch(Exception e) {}
		startMenu.addCommand(okCommand);

		switchScreen(startMenu, (byte) 0);
	}

	/**
	 * Shows the options menu as screen 1. The third entry, which carries the volume divided by 10,
	 * appears only while sound is enabled, so case 1 can reach its index 2 only then.
	 */
	private void showOptionsMenu() {
		
		int initSel=0;
		
		if (soundEnabled) {
			startMenu.reset(Strings.get(60), okCommand, backCommand, new String [] {Strings.get(12),Strings.get(17),Strings.get(26)+(volumeSetting/10)});
			startMenu.setFocused(true);
		} else {
			startMenu.reset(Strings.get(60), okCommand, backCommand, new String [] {Strings.get(12),Strings.get(17)});
			startMenu.setFocused(false);
		}
		try {
			startMenu.removeCommand(okCommand);
			startMenu.removeCommand(backCommand);
		}catch(Exception e) {}
		startMenu.addCommand(okCommand);
		startMenu.addCommand(backCommand);

		startMenu.setCommandListener(this);
		
		switchScreen(startMenu, (byte) 1);
	}
	
	/**
	 * Fetches a new question when none is held or the held one has sourceIndex -1; otherwise it
	 * re-reads the factory's current question and resets the board selection to 0. The factory is
	 * created lazily for levelIndex, so setting quizFactory to null starts a fresh quiz on the
	 * next call.
	 */
	private void prepareQuestion() {
		errorNo = 6603;
		if (currentQuestion == null || currentQuestion.sourceIndex == -1) {
			errorNo = 660301;
			if (quizFactory == null) {
				quizFactory = new QuizLoader();
				quizFactory.generateQuiz(levelIndex);
			}
			errorNo = 660303;
			currentQuestion = quizFactory.nextQuestion();
			
			errorNo = 660304;
		} else {
			currentQuestion = quizFactory.getCurrentQuestion();
			QuizBoard.selectedIndex=0;
		}
	}
	 
	/**
	 * Builds the question screen (id 4) unless the previous screen was the answer popup 7. In that
	 * case it only re-shows mainForm, or, when the timer has run out, fires cancel so case 4
	 * judges the answer.
	 */
	private void showQuizScreen(byte screenId) {
		try {
			errorNo = 6601;
			// previousScreenId is 7 only when case 7 sets it just before calling here.
			if (previousScreenId != 7 ) {// unless coming back from the answer popup
				String title = null;

				errorNo = 6602;
				// Only id 4 fetches a question and builds a new AnswerItem for it; other ids reuse
				// quizSession.
				if (screenId == 4) {
					prepareQuestion();
					System.out.println("q id :"+currentQuestion.correctNo);
					
					errorNo = 6604;
					errorNo = 6605;
					errorNo = 6607;
					System.out.println("No:" + questionNumber);
							
					quizSession = new AnswerItem(null,currentQuestion, this, cancelCommand, Theme.question);
					errorNo = 6608;
					
					errorNo = 6609;
				}

				errorNo = 6655;
				// Text and numeric questions use the input style, all other answer types the
				// choice style; the title stays null.
				if (currentQuestion != null && currentQuestion.answerType != null) {
					if (currentQuestion.answerType.compareTo("text") == 0 || currentQuestion.answerType.compareTo("numeric") == 0) {
						errorNo = 6655551;
						setFormTitleAndImage(mainForm, title, "mainBrainScreen2");
					} else {
						errorNo = 6655552;
						setFormTitleAndImage(mainForm, title, "mainBrainScreen1");
					}
				}

				// add views
				errorNo = 6656;
				
				// Every question gets the limit -60; the checks below and in case 62 compare the
				// timer with Math.abs(timeLimit), which is 60.
				currentQuestion.timeLimit = -60;
				countdownTimer = new CountdownTimer(null, "", 1000, currentQuestion.timeLimit, cancelCommand, this, Theme.timer);
				errorNo = 6657;
				mainForm.addItem(countdownTimer);
				
				mainForm.addItemWithImage(quizSession, Theme.question);
				errorNo = 6658;
				answerFields=new MultiTapTextField[currentQuestion.answerCount];
				if(currentQuestion.answerType != null) {
					// Text answers get unconstrained fields and every other type gets numeric
					// ones; both allow 19 characters.
					if (currentQuestion.answerType.compareTo("text") == 0) {
						for(int i=0;i<currentQuestion.answerCount;i++)
							answerFields[i]=new MultiTapTextField("", "",19,0, Theme.answerField);
						errorNo = 6659;
					} else {
						for(int i=0;i<currentQuestion.answerCount;i++)
							answerFields[i]=new MultiTapTextField("", "",19,TextField.NUMERIC, Theme.answerField);
						errorNo = 6660;
					}
				}
				errorNo = 6661;
				for(int i=0;i<currentQuestion.answerCount;i++)
					mainForm.addItemWithImage(answerFields[i], Theme.answerField);
				errorNo = 6662;
				
				// Cancel judges the current answer in case 4; submit opens confirmation popup 62.
				mainForm.addCommand(cancelCommand);
				mainForm.addCommand(submitCommand);

				mainForm.setCommandListener(this);
				mainForm.setListener(this);
				switchScreen(mainForm, screenId);
				errorNo = 6663;
			} else {
				errorNo = 6664;
				// && binds tighter than ||, so this reads (remaining <= 0 and limit negative) or
				// remaining >= 60. With the -60 limit, a remaining of 0 or 60 moves on and 30
				// shows the question again.
				if (CountdownTimer.getRemaining() <= 0
						&& currentQuestion.timeLimit < 0
						|| CountdownTimer.getRemaining() >= Math
								.abs(currentQuestion.timeLimit)) {
					System.out.println("go next");
					// Sets the ids by hand so the nested commandAction dispatches to case 4 under
					// the passed id instead of the popup's id.
					previousScreenId = currentScreenId;
					currentScreenId = screenId;
					commandAction(cancelCommand, DisplayHelper.getCurrent(display));		
				} else {
					switchScreen(mainForm, screenId);
				}
				errorNo = 6666;
			}
		} catch (Exception e) {
			System.out.println("Screen id : " + currentScreenId + " erorr: "
					+ errorNo + " / "+lastErrorNo+" error type " + e);
		}

	}

	/**
	 * Fills mainForm with name and score pairs from slot 9 down to slot 0, skipping slots whose
	 * name is null or whose score is -1, but only for id 46. backCmd picks back or cancel, and
	 * case 46 sends both to the main menu.
	 */
	private void showResultScreen(boolean backCmd, byte screenId) {
		if (screenId == 46) {
			// add views
			setFormTitleAndImage(
					mainForm,
					Strings.get(31),
					"resultScreen");
			errorNo = 11221;
			errorNo = 112223;
			for (int i = 9; i > -1; i--) {
				if (highscoreStore.names[i] != null
						&& highscoreStore.scores[i] != -1) {
					TextItem info = null;
					info = new TextItem(null,
							(highscoreStore.names[i] != null) ? highscoreStore.names[i]
									: "PlayerPlayer");
					mainForm.addItem(info);
					info = new TextItem(
							null,
							(highscoreStore.scores[i] != -1) ? "" + highscoreStore.scores[i] : "12345");
					mainForm.addItem(info);
				}
			}
			errorNo = 11222;
			errorNo = 11223;
			
		}
		if (backCmd == true)
			mainForm.addCommand(backCommand);
		else
			mainForm.addCommand(cancelCommand);

			mainForm.setCommandListener(this);

			switchScreen(mainForm, screenId);

	}

	/**
	 * Builds the name input only for ids 5 and 49; any other id leaves the display unchanged. The
	 * first command follows the path taken: start on first launch, edit for 49, back otherwise.
	 * onSelected swaps commands as the text changes.
	 */
	private void showInputScreen(byte screenId) {

		inputValid = false;

		if (screenId == 5 || screenId == 49) {

			if (mainForm == null) {
				mainForm = new ChoiceForm(Strings.get(55),Theme.inputScreen);
			} else {
				setFormTitleAndImage(mainForm, Strings.get(55), "inputUserScreen1");
			}

			// On first launch the field carries its label and theme; later calls build label-less
			// fields, and on id 49 the secondary answer is preferred when non-empty.
			if (firstLaunch) {
				if(playerName!=null) {
					answerField = new MultiTapTextField(Strings.get(54), playerName, 10, nameConstraints,Theme.nameField);
					previousAnswerLength = playerName.length();
				} else {
					answerField = new MultiTapTextField(Strings.get(54), "", 10, nameConstraints,Theme.nameField);
					previousAnswerLength = 0;
				}
			}else {
				if(playerName==null) {
					answerField = new MultiTapTextField(null, "", 10, nameConstraints);
					previousAnswerLength = 0;
				}else if(screenId!=49){
					answerField = new MultiTapTextField(null, playerName, 10, nameConstraints);
					previousAnswerLength = playerName.length();
				} else {
					if(secondaryAnswer!=null && secondaryAnswer.compareTo("")!=0) {
						answerField = new MultiTapTextField(null, secondaryAnswer, 10, nameConstraints);
						previousAnswerLength = secondaryAnswer.length();
					}else {
						answerField = new MultiTapTextField(null, playerName, 10, nameConstraints);
						previousAnswerLength = playerName.length();
					}
				}
			}

			TextItem promptItem = new TextItem(null, Strings.get(54));
			mainForm.addItem(promptItem);
			mainForm.addItemWithImage(answerField, Theme.nameField);

			if (firstLaunch) {
				mainForm.addCommand(startQuizCommand);
			} else if(screenId==49){
				mainForm.addCommand(editCommand);
			} else {
				mainForm.addCommand(backCommand);
			}
			

			mainForm.setCommandListener(this);
			mainForm.setListener(this);
			switchScreen(mainForm, screenId);
		}
	}
	/**
	 * Every branch that builds new content first calls setFormTitleAndImage to drop the previous
	 * items and commands. Ids 21, 38, 18 and 39 re-show the form as it is under the new id, and
	 * unknown ids do nothing.
	 */
	private void showPopupScreen(byte screenId) {


		// Creating the form here means the branches below always find a non-null popupForm.
		if (popupForm == null) {
			popupForm = new ChoiceForm(Strings.get(3),Theme.popupScreen);
		}
		if (screenId == 7) {

			if (popupForm == null) {
				popupForm = startForm;
				setFormTitleAndImage(popupForm, Strings.get(3), "popupScreen");
			} else {
				setFormTitleAndImage(popupForm, Strings.get(3), "popupScreen");
			}
			
			popupForm.addCommand(continueCommand);
			popupForm.setCommandListener(this);
			// Shows the current question's answer text for the player's name, then waits for
			// continue in case 7.
			currentPopup = new PopupContent(null,currentQuestion.getAnswerText(playerName),
					null, Strings.get(53),
					"", Strings.get(38), 0, null, null, false,Theme.popupContent);
					popupForm.addItem(currentPopup);
			
			switchScreen(popupForm, (byte) 7);
			
		} else if (screenId == 29) {
			setFormTitleAndImage(popupForm, Strings.get(31), "popupScreen");
			popupForm.addCommand(continueCommand);
			popupForm.setCommandListener(this);
			currentPopup = new PopupContent(null,Strings.get(36),
					null, Strings.get(53),
					"", Strings.get(38), 0, null, null, false,Theme.popupContent);
					popupForm.addItem(currentPopup);
			switchScreen(popupForm, (byte) 29);

		} else if (screenId == 14) {
			String popupTitle = Strings.get(68);
			setFormTitleAndImage(popupForm, popupTitle, "popupScreen");
			popupForm.addCommand(continueCommand);
			popupForm.addCommand(backCommand);
			popupForm.setCommandListener(this);
			currentPopup = new PopupContent(null,Strings.get(13),
					null, Strings.get(3),
					"", Strings.get(38), 0, null, null, false,Theme.popupContent);
					popupForm.addItem(currentPopup);
			switchScreen(popupForm, (byte) 14);

		} else if (screenId == 11) {
			setFormTitleAndImage(popupForm, Strings.get(67), "popupScreen");
			popupForm.addCommand(backCommand);
			popupForm.setCommandListener(this);
			currentPopup = new PopupContent(null,Strings.get(20),
					null, Strings.get(2),
					"", Strings.get(38), 0, null, null, false,Theme.popupContent);
					popupForm.addItem(currentPopup);
			switchScreen(popupForm, (byte) 11);

		} else if (screenId == 12) {
			setFormTitleAndImage(popupForm, Strings.get(9), "popupScreen");
			popupForm.addCommand(backCommand);
			popupForm.setCommandListener(this);
			currentPopup = new PopupContent(null,Strings.get(74),
					null, Strings.get(14),
					"", Strings.get(38), 0, null, null, false,Theme.popupContent);
					popupForm.addItem(currentPopup);
			switchScreen(popupForm, (byte) 12);

		} else if (screenId == 21) {
			switchScreen(popupForm, (byte) 21);
		} else if (screenId == 38) {
			switchScreen(popupForm, (byte) 38);
		} else if (screenId == 18) {
			switchScreen(popupForm, (byte) 18);
		} else if (screenId == 39) {
			switchScreen(popupForm, (byte) 39);
		} else if (screenId == 58) {
			setFormTitleAndImage(popupForm, Strings.get(40), "popupScreenRightWrong");
				popupForm.setCommandListener(this);
				// Screen 58 gets a PopupContent that targets this class with detailsCommand; case
				// 58 answers that command by swapping in cancel.
				currentPopup = new PopupContent(null,
						currentQuestion.getAnswerText(playerName),
						null,"","","",700,this,detailsCommand,false,Theme.popupContent);
				popupForm.addItem(currentPopup);

			switchScreen(popupForm, (byte) 58);
		} else if (screenId == 61) {

			System.out.println("ask TO PLAY SOUNDS screen");
			if (popupForm == null) {
				popupForm = new ChoiceForm(Strings.get(76),Theme.popupScreen);
			} else {
				setFormTitleAndImage(popupForm, Strings.get(76),
						"popupScreen");
			}

			popupForm.addCommand(soundOnCommand);
			popupForm.addCommand(soundOffCommand);
			popupForm.setCommandListener(this);
			currentPopup = new PopupContent(null,
					Strings.get(16),
					null,Strings.get(53),"",Strings.get(38),0,null,null,false,Theme.popupContent);
			popupForm.addItem(currentPopup);
			switchScreen(popupForm, (byte) 61);
		} else if (screenId == 62) {

			System.out.println("ask TO PLAY SOUNDS screen");
			if (popupForm == null) {
				popupForm = new ChoiceForm(Strings.get(19),Theme.popupScreen);
			} else {
				setFormTitleAndImage(popupForm, Strings.get(19),
						"popupScreen");
			}

			popupForm.addCommand(yesCommand);
			popupForm.addCommand(noCommand);
			popupForm.setCommandListener(this);
			currentPopup = new PopupContent(null,
					Strings.get(39),
					null,Strings.get(19),"",Strings.get(38),0,null,null,false,Theme.popupContent);
			popupForm.addItem(currentPopup);
			switchScreen(popupForm, (byte) 62);
		} else if (screenId == 22) {

			setFormTitleAndImage(popupForm, Strings.get(15),
					"popupScreen");
			popupForm.addCommand(continueCommand);
			popupForm.setCommandListener(this);
			// Chooses the score message by iqPower: 105 or less gives one text and 106 or more the
			// other.
			String scoreMsg="";
			if(iqPower<=105)
				scoreMsg=Strings.get(10);
			else scoreMsg=Strings.get(32);
			currentPopup=new PopupContent(null,scoreMsg,null,Strings.get(15),"",Strings.get(8),0,null,null,false,Theme.popupContent);
			popupForm.addItem(currentPopup);
			// Forces the form to repaint its new content, since switchScreen only calls showNotify
			// when the form is already current.
			popupForm.showNotify();
			switchScreen(popupForm, (byte) 22);
		} else if (screenId == 23) {

			setFormTitleAndImage(popupForm, Strings.get(42),
					"popupScreen");
			popupForm.addCommand(continueCommand);
			popupForm.setCommandListener(this);
			String message=Strings.get(56);
			currentPopup = new PopupContent(null,message,null,Strings.get(42),"",Strings.get(8),0,null,null,false,Theme.popupContent);
			popupForm.addItem(currentPopup);
			popupForm.showNotify();

			switchScreen(popupForm, (byte) 23);
		}

	}
	/**
	 * Message popups that carry caller-supplied text. Id 40 re-shows the form unchanged, 41 also
	 * resets connectionState, and 50 uses the high score content style.
	 */
	private void showMessagePopup(byte screenId,String message) {

		if (popupForm == null) {
			popupForm = new ChoiceForm(Strings.get(3),Theme.popupScreen);
		}
		if (screenId == 40) {
			switchScreen(popupForm, (byte) 40);
		} else if (screenId == 41) {
			connectionState = -1;
			System.out.println("info screen CONNECTION MESSAGE POPUP_SCREEN");
			System.out.println("message" + message);
			setFormTitleAndImage(popupForm, Strings.get(40), "popupScreen");
			popupForm.addCommand(continueCommand);
			popupForm.setCommandListener(this);
			currentPopup=new PopupContent(null,message,null,Strings.get(40),"", Strings.get(28),0,null,null,false,Theme.popupContent);
			popupForm.addItem(currentPopup);
			switchScreen(popupForm, (byte) 41);
		} else if (screenId == 43) {
			System.out.println("info screen CONNECTION MESSAGE POPUP_SCREEN");
			System.out.println("message" + message);
			setFormTitleAndImage(popupForm, Strings.get(73),
					"popupScreen");
			popupForm.addCommand(continueCommand);
			popupForm.setCommandListener(this);
			currentPopup=new PopupContent(null,message,null,Strings.get(73),"",Strings.get(38),0,null,null,false,Theme.popupContent);
			popupForm.addItem(currentPopup);
			switchScreen(popupForm, (byte) 43);
		} else if (screenId == 50) {
			System.out.println("info screen online highscore popup screen");
			System.out.println("message" + message);
			setFormTitleAndImage(popupForm, Strings.get(31), "popupScreen");
			popupForm.addCommand(continueCommand);
			popupForm.setCommandListener(this);
			currentPopup=new PopupContent(null,message,null,Strings.get(31),"",Strings.get(38),0,null,null,false,Theme.highscorePopupContent);
			popupForm.addItem(currentPopup);
			
			switchScreen(popupForm, (byte) 50);
		}
		
	}
	/**
	 * Shows the IQ result as screen 24 with an animated item fed iqPower; cancel there leads to
	 * the high score table.
	 */
	private void showResultIqScreen() {
		if (resultIqForm == null) {
			resultIqForm = new ChoiceForm(Strings.get(15),Theme.resultIqScreen);
		} else {
			setFormTitleAndImage(resultIqForm, Strings.get(15), "resultIqScreen");
		}
		 
		resultIqForm.setCommandListener(this);
		resultIqForm.addCommand(cancelCommand);

		AnimatedCustomItem sci = new AnimatedCustomItem(null,100,45,160,iqPower,null,this,Theme.timer);
		resultIqForm.addItem(sci);
		switchScreen(resultIqForm, (byte) 24);

	}

	/**
	 * The byte parameter, despite its name, becomes the new current screen id; every call here
	 * passes 30, which case 30 and the sound thread react to. lastAnswerCorrect is set first so
	 * the sound thread picks the right tune when it sees id 30.
	 */
	private void showRightWrongPopup(boolean correct, byte previousScreenId,
			boolean showTranscript) {

		errorNo = 88881;
		lastAnswerCorrect = correct;
		errorNo = 88882;
		setFormTitleAndImage(popupForm, "", "popupScreenRightWrong");
		errorNo = 88883;
		errorNo = 88888;
		// The accept command is attached only when showTranscript is true, and the popup content
		// is rebuilt only when it is false.
		if (showTranscript)
			popupForm.addCommand(acceptRightWrongCommand);
		popupForm.setCommandListener(this);
		errorNo = 88889;
		if (!showTranscript)
			if (correct) {
				currentPopup = new PopupContent(null, Strings.get(34), null, Strings.get(47),
						Strings.get(59),
						" ", 700, this, detailsCommand, true,Theme.popupContent);
			} else {
				currentPopup = new PopupContent(null, Strings.get(34), null, Strings.get(47),
				Strings.get(59),
				" ", 700, this, detailsCommand, true,Theme.popupContent);
			}

		errorNo = 88890;
		popupForm.addItem(currentPopup);
		errorNo = 88891;
		switchScreen(popupForm, previousScreenId);
		errorNo = 88892;
	}

	/**
	 * Shows screen 44 and stores nextScreenId as pendingScreenArg. When the TimedBox notifies this
	 * class and reports completion, onSelected clears currentQuestion and calls handleScreenAction
	 * with that id.
	 */
	private void showLoadingScreen(byte nextScreenId) {
		if (loadingForm == null) {

			loadingForm = new ChoiceForm(Strings.get(82),Theme.loadingScreen);
		} else {
			setFormTitleAndImage(loadingForm, Strings.get(82), "loadingScreen");
		}
		loadingTask = new TimedBox(null,Theme.loadingBox);
		loadingForm.addItem(loadingTask);
		loadingForm.setListener(this);

		loadingForm.setCommandListener(this);
		loadingForm.applyTitle(Strings.get(43),Theme.loadingTitle);
		loadingForm.setListener(this);
		loadingTask.setListener((SelectionListener) this);

		switchScreenWithArg(loadingForm, (byte) 44, nextScreenId);
	}
	
	/**
	 * Dispatches on currentScreenId rather than on the displayable. It is also called from
	 * showQuizScreen, case 62, onSelected and handleCommand; Java monitors are reentrant, so those
	 * nested calls on the same thread do not block.
	 */
	public synchronized void commandAction(Command c, Displayable d) {
			System.gc();
		int selIndex=0;
		// Remembers the selection of list screens; only ids below 4 fit in levelResults.
		if (d instanceof Commands) {
			selIndex = ((Commands)d).getSelectedIndex();
			if (currentScreenId < levelResults.length)	levelResults[currentScreenId] = (byte)selIndex; 
		}
		errorNo = 0;
		try {
			switch (currentScreenId) {
			// main menu
			case 0: {
				// Entering any main-menu command drops the start image and loads the ten screen
				// images, which after the first time come from the cache.
				startScreenImage = null; previousScreenId = -1;
				errorNo = 5;
				for(int i=0;i<10;i++)
					screenImages[i] = loadCachedImage("/"+i+".png");
				if (c == okCommand) {
					errorNo = 6;
					switch (startMenu.getSelectedIndex()) {
					// levelIndex 0 makes case 14 go straight to loading and the first question
					// instead of the level menu.
					case 0: {
						if (mainForm == null) {
							mainForm = new ChoiceForm(null, Theme.quizInputScreen);
						}
						levelIndex = 0;
						questionNumber=1;
						correctCount = 0;
						totalAnswered = 0;
						quizFactory=null;
						showInputScreen((byte) 5);
						break;
					}
					case 1: {
						if (mainForm == null) {
							mainForm = new ChoiceForm(null, Theme.quizInputScreen);
						}
						// Shows the table when the store reports it is full; otherwise popup 29 is
						// shown.
						if (highscoreStore!=null && highscoreStore.isFull()) {
							ssText = 1;
							showResultScreen(true,(byte)46);
						} else 
							showPopupScreen((byte)29);
						
						break;
					}
					case 2: {
						if (mainForm == null) {
							mainForm = new ChoiceForm(null, Theme.quizInputScreen);
						}
						errorNo = 17;

						showOptionsMenu();
						errorNo = 18;
						break;
					}
					case 3: {
						errorNo = 19;
						exitApp();
						errorNo = 20;
						break;
					}
					}
				}
				break;
			}
			case 1: {
				System.out.println(c.getLabel());
				if (c == okCommand || c == skipCommand || c == replayCommand) {
					switch (startMenu.getSelectedIndex()) {
					case 0: {
					showPopupScreen((byte)11);
					break;
					}
					case 1: {
					showPopupScreen((byte)12);
					
					break;
					}

					case 2: {
					startMenu.setFocused(false);
					showMainMenu();
					break;
					}
					}
				} else if (c == backCommand) {
					startMenu.setFocused(false);
					showMainMenu();
				}
				break;
			}
			// The current displayable is cast to Commands, so this case expects a list to be on
			// screen.
			case 2: {
				if (c == okCommand) {
					Commands currentMenu = (Commands)DisplayHelper.getCurrent(
							Display.getDisplay(this));
					byte selectIndex=(byte)currentMenu.getSelectedIndex();
					 
					switch (selectIndex) {
					case 0: {
						levelIndex=0;
						showInputScreen((byte) 5);
						break;
					}
					case 1: {
						showMenuScreen();
						break;
					}
					}
				} else if (c == backCommand) {
					showMainMenu();
				}
				break;
			}
			case 3: {
				// Starting a level resets all counters and drops the factory so prepareQuestion
				// builds a new quiz for the chosen level.
				if (c == okCommand) {
					questionNumber=1;
					correctCount = 0;
					totalAnswered = 0;

					quizFactory=null;
					levelIndex = selIndex+1;
					
					showLoadingScreen((byte)4);
				} else if (c == backCommand) {
					
					showMainMenu();
				}
				break;
			}
			case 4: {
				errorNo = 23;
				// Cancel on the question screen judges the answer. The bound is one above
				// maxQuestions, so with 25 questions it still judges while questionNumber is 26.
				if (c == cancelCommand) {
					
					errorNo = 24;
					countdownTimer.restart();
					errorNo = 25;
					if (questionNumber <= maxQuestions + 1) {
						// Only fresh questions, marked by sourceIndex -1, advance the counter.
						if (currentQuestion.sourceIndex == -1)
							questionNumber++;
						
						errorNo = 27;
						totalAnswered++;
						errorNo = 28;
						// handle correct/wrong answer

						if (currentQuestion.answerType
								.compareTo("key") == 0) {
							if(quizSession.keypad!=null) {
								errorNo = 29;
								countdownTimer.restart();
								showRightWrongPopup(
										quizSession.keypad.isCorrect(),
										(byte) 30, false);

								errorNo = 30;
								if (quizSession.keypad
										.isCorrect())
									correctCount++;

								errorNo = 32;
							} else {
								errorNo = 281;
								if ((quizSession.selectedIndex + 1) == Integer
										.parseInt(currentQuestion.correctLabel)) {
									errorNo = 29;
									countdownTimer.restart();
									showRightWrongPopup(
											true, (byte) 30,
											false);
	
									errorNo = 30;
	
									correctCount++;
									errorNo = 32;
									errorNo = 33;
								} else {
									errorNo = 34;
									countdownTimer.restart();
									showRightWrongPopup(
										false, (byte) 30,
										false);
									errorNo = 35;
								}
							}

						} else if (currentQuestion.answerType
							.compareTo("text") == 0 || currentQuestion.answerType
							.compareTo("numeric") == 0) {
							// Text and numeric answers compare the selected field, trimmed and
							// upper-cased, with the upper-cased label, so " paris " matches
							// "Paris".
							if(quizSession.keypad!=null) {
								showRightWrongPopup(quizSession.keypad.isCorrect(), (byte) 30,
										false);
		
								if( quizSession.keypad.isCorrect())
									correctCount++;
							} else {
								try {
									Thread.sleep(50);
								}catch(InterruptedException e) {
									e.printStackTrace();
								}
								System.gc();
								if ((answerFields[QuizBoard.selectedIndex].getString().trim().toUpperCase())
										.compareTo(currentQuestion.correctLabel.toUpperCase()) == 0) {
									errorNo = 37;
									countdownTimer.restart();
									showRightWrongPopup(
											true, (byte) 30, false);
	
									errorNo = 38;
	
									correctCount++;
									errorNo = 40;
									errorNo = 41;
								} else {
									errorNo = 42;
									countdownTimer.restart();
									showRightWrongPopup(false,
											(byte) 30, false);

									errorNo = 43;
								}
							}
						} else if (currentQuestion.answerType
								.compareTo("none") == 0 && currentQuestion.sourceIndex == -1) {
							errorNo = 37;
							countdownTimer.restart();
							showRightWrongPopup(
									true, (byte) 30, false);

							errorNo = 38;

							correctCount++;
							errorNo = 40;
							errorNo = 41;
						} else if (questionNumber <= maxQuestions) {
							errorNo = 44;
							
							showQuizScreen((byte) 4);
							errorNo = 45;

						}
					}
					errorNo = 48;
					System.out.println(
							"pointsmentalage " + correctCount
									+ " pointstotal " + totalAnswered);

				} else if(c == submitCommand) {
						showPopupScreen((byte) 62);
				}
				break;
			}
			// Name input. Next stores the trimmed name and asks for confirmation on popup 14, and
			// delete removes the character before the caret.
			case 5: {
				errorNo = 78;
				if (c == nextCommand) {
					errorNo = 79;
					playerName = (answerField.getString().trim());
					showPopupScreen((byte)14);
				} else if (c == backCommand) {
					errorNo = 82;
					showMainMenu();
					errorNo = 83;
				} else if (c == deleteCommand) {
					errorNo = 84;
					// Only deletes when the caret is past the first character, so an empty field
					// is left alone.
					if (answerField.getCaretOffset() > 0) {
						errorNo = 85;
						answerField.deleteRange(
								answerField.getCaretOffset() - 1, 1);
						errorNo = 86;
						answerField.invalidate();
						errorNo = 87;
					}
					errorNo = 88;
				} else if (c == editCommand) {
					errorNo = 89;
					showMainMenu();
					errorNo = 90;
				}
				errorNo = 91;
				break;
			}
			case 7: {
				// answer popup screen
				if (c == continueCommand) {
					errorNo = 7004;
					previousScreenId = 7;

					showQuizScreen((byte) 4);
					errorNo = 7005;
				}
				break;
			}
			case 10: {
				if (c == okCommand) {
					Commands mainMenu = (Commands)DisplayHelper.getCurrent(Display.getDisplay(this));
					byte selectIndex=(byte)mainMenu.getSelectedIndex();
					switch (selectIndex) {
					case 0: {
						previousScreenId = 10;

						if (highscoreStore!=null && highscoreStore.isFull()) {
							ssText = 1;
							showResultScreen(true,(byte)46);
						} else 
							showPopupScreen((byte)29);
						break;
					}
					case 1: {
						previousScreenId = 10;
						showMessagePopup((byte) 40, "");
						break;
					}
					}
				} else if (c == backCommand)
						showMainMenu();
				break;
			}
			case 11: {
				if (c == continueCommand || c == backCommand)
					showOptionsMenu();
				break;
			}
			case 12: {
				if (c == continueCommand || c == backCommand)
					showOptionsMenu();
				break;
			}
			// After confirming the name, a quiz started from the main menu (levelIndex 0) loads
			// the first question directly; otherwise the level menu is shown.
			case 14: {

				if (c == continueCommand) {
					errorNo = 7006;
					if (levelIndex == 0)
						showLoadingScreen((byte) 4);
					else
					showMenuScreen();

					errorNo = 7007;
				} else if (c == backCommand)
					showMainMenu();
				break;
			}
			case 21: {
				if (c == continueCommand) {
					showInputScreen((byte)5);
				}
				break;
			}
			case 22: {
				if (c == continueCommand) {
					ssText = 1;
					showResultIqScreen();
				} else if (c == yesCommand) {
					showPopupScreen((byte) 22);
				}
				break;
			}
			// Computes the IQ score, stores it with the current time and player name in the high
			// score table, and shows the score popup 22.
			case 23: {
				if (c == continueCommand) {
					computeIqPower();
				highscoreStore.addRecord(iqPower, System.currentTimeMillis(), playerName);

					showPopupScreen((byte) 22);
				} else if (c == yesCommand) {
					computeIqPower();
					highscoreStore.addRecord(iqPower, System.currentTimeMillis(), playerName);
					showPopupScreen((byte) 22);
				}
				break;
			}
			case 24: {
				if (c == cancelCommand) {
					showResultScreen(false,(byte)46);
				}
				break;
			}
			case 29: {
				if (c == continueCommand) {
					showMainMenu();
				}
				break;
			}
			// Screen 30 is the right/wrong popup. Details shows accept plus hint when the question
			// has answer text and cancel otherwise. Accept and cancel move on to the next
			// question, or to the final loading screen past maxQuestions. Submit stores
			// correctCount as a score. Hint opens popup 58.
			case 30: {
				// show results for current answer
				errorNo = 51;
				if (c == detailsCommand) {
					popupForm.removeCommand(acceptRightWrongCommand);
					popupForm.removeCommand(cancelCommand);
					popupForm.removeCommand(hintCommand);
					if(currentQuestion.getAnswerText("")!=null) {
						popupForm.addCommand(acceptRightWrongCommand);
						popupForm.addCommand(hintCommand);
					} else popupForm.addCommand(cancelCommand);

					switchScreen(popupForm, (byte) 30);
				} else if (c == acceptRightWrongCommand
						|| c == cancelCommand)
				// start next question
				{

					errorNo = 52;
					
					if (questionNumber <= maxQuestions) {
						errorNo = 54444;
						
						showQuizScreen((byte) 4);
						errorNo = 544451111;
					} else {
						showLoadingScreen((byte)23);
					}

				} else if(c == submitCommand) {
					errorNo = 57;
					highscoreStore.addRecord(correctCount, System.currentTimeMillis(), playerName);
					
					showLoadingScreen((byte)23);
					quizFactory = null;
					
					errorNo = 56;
				} else if (c == hintCommand) {
					showPopupScreen((byte) 58);

				}

				break;
			}
			// Second input step. Next keeps the trimmed text in pendingAnswer and shows message
			// popup 40; back returns to input screen 49.
			case 34: {
				errorNo = 92;
				if (c == nextCommand) {
					errorNo = 101;
					pendingAnswer = (answerField.getString().trim());
					errorNo = 103;
					previousScreenId = 37;
					errorNo = 116;
					showMessagePopup((byte) 40, "");
					errorNo = 117;
					errorNo = 118;
				} else if (c == backCommand) {
					errorNo = 119;
					showInputScreen((byte) 49);
					errorNo = 120;
				} else if (c == deleteCommand) {
					errorNo = 121;
					if (answerField.getCaretOffset() > 0) {
						errorNo = 122;
						answerField.deleteRange(
								answerField.getCaretOffset() - 1, 1);
						errorNo = 123;
						answerField.invalidate();
						errorNo = 124;
					}
					errorNo = 125;
				}
				errorNo = 126;
				break;
			}
			case 38: {
				if (c == continueCommand) {
					showInputScreen((byte)49);
				}
				
				break;
			}
			case 39: {
				
				if (c == yesCommand) {
					connectionState = -1;
					if(secondaryAnswer!=null && secondaryAnswer.compareTo("") != 0)
						showMessagePopup((byte) 40, "");
					else showInputScreen((byte)49);
				} else if (c == noCommand) {
					showMainMenu();
				}
				break;
			}
			case 43: {
				if (c == continueCommand) {
					showMainMenu();
				}
				break;
			}
			case 46: {
				if (c == helpCommand) {
					showMainMenu();
				}
				if (c == backCommand) {
					showMainMenu();
				} else if (c == cancelCommand) {
					showMainMenu();
				}
				break;
			}
			// Next stores the trimmed text as secondaryAnswer and calls showInputScreen with 34,
			// which builds nothing for that id.
			case 49: {
				errorNo = 92;
				if (c == nextCommand) {
					errorNo = 93;
					secondaryAnswer = (answerField.getString().trim());
					errorNo = 94;
					showInputScreen((byte) 34);
				} else if (c == deleteCommand) {
					errorNo = 84;
					if (answerField.getCaretOffset() > 0) {
						errorNo = 85;
						answerField.deleteRange(
								answerField.getCaretOffset() - 1, 1);
						errorNo = 86;
						answerField.invalidate();
						errorNo = 87;
					}
					errorNo = 88;
				} else if (c == editCommand) {
					errorNo = 89;
					showMainMenu();
					errorNo = 90;
				}
				errorNo = 91;
				break;
			}
			case 50: {
				// Continue and back are ignored here when the popup was reached from screen 10.
				if ((c == continueCommand || c == backCommand) && previousScreenId != 10) {
					if (hintsEnabled && timeoutActive) 
						showPopupScreen((byte) 56);
					else showMainMenu();
				}
				break;

			}
			case 51: {
				if (c == continueCommand) {
					prepareQuestion();
					showQuizScreen((byte)4);
				}
				break;

			}
			// Continue runs showInputScreen with 53, which builds nothing, and then shows the
			// options menu; back also shows the options menu.
			case 52: {
				
				if (c == continueCommand) {
					showInputScreen((byte) 53);
				} else if (c == backCommand) {
					showOptionsMenu();
				}
				// continue also ends on the question menu
				if (c == continueCommand)
					showOptionsMenu();
				break;
			} case 54: {
				if (c == continueCommand)
					showOptionsMenu();
				break;
			}
			case 55: {
				if (c == continueCommand) {
					showMainMenu();
				}
				break;
			}

			case 57: {

				if (c == continueCommand) {
					showMainMenu();
				}
				break;
			}
			case 58: {

				if (c == detailsCommand) {
					popupForm.removeCommand(acceptRightWrongCommand);
					popupForm.removeCommand(cancelCommand);
					popupForm.addCommand(cancelCommand);
					switchScreen(popupForm, (byte) 58);
				} else if (c == cancelCommand) {
					errorNo = 52;
					if (questionNumber <= maxQuestions) {
						errorNo = 54444;

						showQuizScreen((byte) 4);
						errorNo = 544451111;
					} else {
						showLoadingScreen((byte) 23);
						errorNo = 56;
					}

				}
				break;
			}
			// On the start screen, continue writes the initial record on first launch and moves to
			// the sound question popup 61. A sound thread is started for any command handled here.
			case 60: {
				errorNo = 0;
				if (c == continueCommand) {
					// create persistent user data on first launch
					errorNo = 1;
					if (firstLaunch) {
						// firstLaunch stays true when the record cannot be created, so the next
						// continue on this screen tries again.
						if (createRecords(1))
							firstLaunch = false;
					}
					showPopupScreen((byte) 61);
				}
				new Thread(this).start();
				break;
			}
			case 61: {
				if (c == soundOnCommand) {
					soundEnabled = true;
					showMainMenu();
				} else if (c == soundOffCommand) {
					soundEnabled = false;
					showMainMenu();
				}
				break;
			}
			// Answers the submit confirmation. Yes leaves the quiz. No returns to the question
			// while fewer than 60 timer units remain (20 returns), or otherwise judges the answer
			// through case 4.
			case 62: {
				if (c == yesCommand) {
					showMainMenu();
				} else if (c == noCommand) {
					if (CountdownTimer.getRemaining() <  Math.abs(currentQuestion.timeLimit)) {
						switchScreen(mainForm,(byte)4);
					} else {
						currentScreenId = 4;
						commandAction(cancelCommand,mainForm);
					}
				}
				break;
			}
			}
			// Reached only when the dispatch did not throw, so lastErrorNo keeps the last marker
			// of a completed step.
			lastErrorNo = errorNo;
		} catch (Exception e) {
			System.out.println("Screen id : " + currentScreenId
					+ " erorr no: " + errorNo + " / "+lastErrorNo+" err type: " + e);
		}
		// Short pause after commands that move to a new question or popup.
		if (c == cancelCommand || c == detailsCommand) {
			try {
				Thread.sleep(100);
			}catch(InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}
 
	/**
	 * Updates previous and current ids before changing the display, because commandAction and the
	 * sound thread read currentScreenId. When scr is already current, setCurrent would not
	 * repaint, so a ChoiceForm gets showNotify instead.
	 */
	private void switchScreen(Displayable scr, byte screenId) {
		errorNo=1222222220;
		previousScreenId = currentScreenId;

		errorNo=1222222222;
		currentScreenId = screenId;
		errorNo=1222222223;
		
		display = Display.getDisplay(this);
		errorNo=1222222224;
		if (scr != DisplayHelper.getCurrent(display)) {
			previousDisplayable = DisplayHelper.getCurrent(display);
			DisplayHelper.setCurrent(display,scr);
			errorNo=1222222225;
	
		} else if(scr instanceof ChoiceForm){
				((ChoiceForm)scr).showNotify();
			}

	}
	/**
	 * Runs once the loading screen finishes. Id 4 opens the question while questionNumber is
	 * within range, and ids 22 and 23 show their popup and drop the factory so the next quiz
	 * starts fresh.
	 */
	private void handleScreenAction(byte screenId) {
		switch (screenId) {
		case 4: 
			if (questionNumber <= maxQuestions) {
				errorNo = 54444;
				
				showQuizScreen((byte) 4);
				errorNo = 54445222;
			}

			break;
		case 22: {
			showPopupScreen((byte) 22);
			quizFactory=null;
			break;
		}
		case 23: {
			showPopupScreen((byte) 23);
			quizFactory=null;
			break;
		}
		case 51: {
			showPopupScreen((byte) 51);
			break;
		}
		}
	}
	/**
	 * Same id bookkeeping as switchScreen, plus the argument kept for the loading screen. Unlike
	 * switchScreen it does not update previousDisplayable.
	 */
	private void switchScreenWithArg(Displayable scr, byte screenId,
			byte argument) {

		if (scr instanceof TextBox) {
			DisplayHelper.currentTextBox = null;
		}

		previousScreenId = currentScreenId;
		currentScreenId = screenId;
		pendingScreenArg = argument;
		if (display == null)
			display = Display.getDisplay(this);

		if (scr != DisplayHelper.getCurrent(display)) {
			DisplayHelper.setCurrent(display,scr);
			errorNo=1222222225;
		} else if(scr instanceof ChoiceForm){
			((ChoiceForm)scr).showNotify();
		}

	}
	public void pauseApp() {

	}
	/**
	 * Ends through exitApp so the record is saved on a platform-initiated shutdown too.
	 */
	public void destroyApp(boolean arg0) throws MIDletStateChangeException {
		System.out.println("Screen id : " + currentScreenId + " erorr: "
				+ errorNo + " / "+lastErrorNo);
		exitApp();
	}

	/**
	 * Setting the id to 101 ends the sound thread's loop, then the record is saved before the
	 * MIDlet reports itself destroyed.
	 */
	private void exitApp() {
		System.out.println("Screen id : " + currentScreenId + " erorr: "
				+ errorNo + " / "+lastErrorNo);
		currentScreenId = 101;
		// save persistent user data
		saveRecords(1);
		System.out.println("quit method notifies destroyed:");
		notifyDestroyed();
	}

	/**
	 * Two start-screen paths bypass the cache and are created fresh; every other path is created
	 * once and then served from imageCache. Any failure returns a blank 10×10 mutable image
	 * instead of throwing.
	 */
	public static Image loadCachedImage(String path) throws IOException {
		try {
			if ((path.compareTo("/_bgStartScreen.png") == 0)
					|| path.compareTo("/_bgLogo.png") == 0)
				return (Image.createImage(path));
			else if (imageCache.get(path) == null) {
				Image img = Image.createImage(path);
				if (path != null)
					imageCache.put(path, img);
				return img;
			} else
				return (Image) imageCache.get(path);
		} catch (Exception e) {
		}
		return Image.createImage(10, 10);
	}

	/**
	 * Only type 1 opens a store. A missing store, an empty store or any error sets firstLaunch to
	 * true, and then nothing is read. The type-1 record holds a UTF name, a boolean sound flag, an
	 * int volume and then the high score bytes up to the end.
	 */
	private void loadRecords(int type) {
		System.out.println("Load persistent data begin");
		// open record store
		RecordStore recStore = null;
		try {
			if (type == 1) {
				recStore = RecordStore.openRecordStore("grobeiqtest1", false);
			}
			// a store without its record is made again, as on the first launch
			firstLaunch = recStore.getNumRecords() == 0;
			// The empty store is closed here because the read path below, which closes it in its
			// finally block, is skipped.
			if (firstLaunch) recStore.closeRecordStore();
		} catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
			firstLaunch = true;
		} catch (Exception e) {
			firstLaunch = true;
		}
		if (firstLaunch != true) {
			// read information from persistent storage
			System.out.println("really load data");
			DataInputStream dis = null;
			try {
				RecordEnumeration e = recStore.enumerateRecords(null, null,
						false);
				byte[] data = e.nextRecord();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				e.destroy();
				dis = new DataInputStream(bais);
				if (type == 1) {
					playerName = dis.readUTF();
					soundEnabled = dis.readBoolean();
					volumeSetting = dis.readInt();
					// Whatever is left in the byte stream after the three fixed fields is the
					// serialized high score table.
					int bufLength = bais.available();
					byte [] buffer = new byte [bufLength];
					dis.read(buffer, 0, bufLength);
					highscoreStore.fromBytes(buffer);
				} else {
					// Other record types store a count followed by that many ints; the array gets
					// levelCount extra slots.
					levelScoreCount = dis.readInt();
					levelScores = new int[levelScoreCount+levelCount];
					for(int i=0;i<levelScoreCount;i++) 
						levelScores[i] = dis.readInt();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					recStore.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
				try {
					if (dis != null) dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println("Load persistent data end");
	}

	/**
	 * Writes the first record with an empty name, the current sound flag and volume, and the table
	 * from toBytes(true). It returns false on any exception after trying to close the store.
	 */
	private boolean createRecords(int type) {
		errorNo = 6900;
		RecordStore recStore = null;
		DataOutputStream dos = null;
		try {
			if (type == 1) {
				recStore = RecordStore.openRecordStore("grobeiqtest1", true);
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			errorNo = 6901;
			byte[] buf = new byte[0];
			if (type == 1) {
				dos.writeUTF("");
				dos.writeBoolean(soundEnabled);
				dos.writeInt(volumeSetting);
				errorNo = 6904;
				
				dos.write(highscoreStore.toBytes(true));
			}
			buf = baos.toByteArray();
			
			recStore.addRecord(buf, 0, buf.length);
			dos.close();
			System.out.println("create persistent data end");
			recStore.closeRecordStore();
		} catch (Exception e) {
			try {
				e.printStackTrace();
				recStore.closeRecordStore();
			} catch (RecordStoreNotOpenException e1) {
				e1.printStackTrace();
			} catch (RecordStoreException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			System.out.println("ee = " + errorNo);
			return false;
		}
		return true;
	}

	/**
	 * Overwrites the first record found, keeping the layout createRecords wrote but with the
	 * current player name and toBytes(false). Failures are printed and the store is closed in
	 * every case where it was opened.
	 */
	private void saveRecords(int type) {
		System.out.println("Save persistent data begin");
		// open record store

		RecordStore recStore = null;
		try {
			if (type == 1) {
				recStore = RecordStore.openRecordStore("grobeiqtest1", false);
			}
			RecordEnumeration e = recStore.enumerateRecords(null, null, false);
			int recId = e.nextRecordId();
			e.destroy();
			byte[] buf = new byte[0];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			if (type == 1) {
					dos.writeUTF(playerName);
					dos.writeBoolean(soundEnabled);
					dos.writeInt(volumeSetting);
					dos.write(highscoreStore.toBytes(false)); // highscores saved in data
			}
			buf = baos.toByteArray();
			dos.close();
			recStore.setRecord(recId, buf, 0, buf.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (recStore != null) {
				try {
					recStore.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		System.out.println("Save persistent data end");
	}

	/**
	 * Rebuilds every command from the string table. commandAction compares commands by identity,
	 * so forms must be given the objects from the latest call.
	 */
	private void createCommands(String fileLanguage) {
		backCommand = new Command(
					Strings.get(69), Command.OK, 10);
		
		okCommand = new Command(
					Strings.get(58), Command.BACK, 10);
		
		nextCommand = new Command(
					Strings.get(28), Command.BACK, 10);
		
		cancelCommand = new Command(
					Strings.get(8), Command.BACK, 10);
		
		acceptRightWrongCommand = new Command(
					Strings.get(8), Command.OK, 10);

		hintCommand = new Command(
					Strings.get(18), Command.BACK, 10);

		startQuizCommand = new Command(
					Strings.get(21), Command.OK, 10);
		
		infoCommand = new Command(
					Strings.get(41), Command.BACK, 10);
		
	editCommand = new Command(
					Strings.get(41), Command.BACK, 10);
		
		continueCommand = new Command(
					Strings.get(8), Command.BACK, 10);
		
		yesCommand = new Command(
					Strings.get(0), Command.OK, 10);
		
		noCommand = new Command(
					Strings.get(48), Command.BACK, 10);
	
		skipCommand = new Command(
					Strings.get(11), Command.OK, 10);

		replayCommand = new Command(
					Strings.get(52), Command.OK, 10);
		
		helpCommand = new Command(
					Strings.get(30), Command.BACK, 10);

		deleteCommand = new Command(
					Strings.get(79), Command.OK, 10);

		detailsCommand = new Command(
					"", Command.BACK, 10);

		closeCommand = new Command(
					 "", Command.BACK, 10);
		// just quit the application
		exitCommand = new Command(
					"", Command.OK, 10);
		soundOnCommand = new Command(
					Strings.get(1), Command.OK, 10);
		soundOffCommand = new Command(
					Strings.get(45), Command.BACK, 10);
		
		submitCommand = new Command(
				Strings.get(21), Command.OK,10);
	}

	/**
	 * Maps language 0 to 6 to the locale code used in the ".loc" path built by showStartScreen;
	 * any other value gives an empty string.
	 */
	public static String getLanguageCode() {
		if (language == 0)
			return "en_DE";
		else if (language == 1)
			return "de_DE";
		else if (language == 2)
			return "sp_DE";
		else if (language == 3)
			return "fr_DE";
		else if (language == 4)
			return "it_DE";
		else if (language == 5)
			return "kr_DE";
		else if (language == 6)
			return "pl_DE";

		return "";

	}
	
	
	
	/**
	 * The popup content last built; showRightWrongPopup adds it again when it does not build a new
	 * one.
	 */
	private PopupContent currentPopup = null;

	/**
	 * Widgets report selection here. On the start screen it acts as continue, on the loading
	 * screen it checks for completion, and on the input screens it rebuilds the commands from the
	 * text length. An empty field gets back (or edit on 49), non-empty text gets delete, and next
	 * is added from 3 characters on. For example "Al" shows delete only, and typing "e" crosses
	 * the threshold and adds next.
	 */
	public void onSelected(Widget source) {
		byte screenId = currentScreenId;
		
		if (screenId == 60 ) {
			// first start screen, push start button if any key pressed
			commandAction(continueCommand, DisplayHelper.getCurrent(display));
		} else if (screenId == 4) {
			// nothing to do while a question is shown
		} else if (screenId == 5 || screenId == 49 || screenId == 34 || screenId == 53) {

			// Text was just cleared, so the back or edit command replaces delete and next.
			if (answerField.getString().length() == 0 && inputValid) {
				mainForm.removeCommand(backCommand);
				mainForm.removeCommand(deleteCommand);
				mainForm.removeCommand(nextCommand);
				mainForm.removeCommand(startQuizCommand);

				if(firstLaunch && screenId==5) {
					mainForm.addCommand(backCommand);
				}else {
					if(screenId==49) mainForm.addCommand(editCommand);
					else mainForm.addCommand(backCommand);
				}

				inputValid = false;
				DisplayHelper.refresh(mainForm);

			} else if (answerField.getString().length() != 0 && !inputValid) {
				// First character entered: delete is added, and next too when the text is already
				// 3 or more characters long.
				mainForm.removeCommand(backCommand);
				mainForm.removeCommand(deleteCommand);
				mainForm.removeCommand(startQuizCommand);
				mainForm.removeCommand(editCommand);

				mainForm.removeCommand(nextCommand);

				mainForm.addCommand(deleteCommand);

				if (answerField.getString().length() >= 3) {
					mainForm.addCommand(nextCommand);
				}

				inputValid = true;
				DisplayHelper.refresh(mainForm);

			} else if (inputValid && (previousAnswerLength < 3
					&& answerField.getString().length() >= 3
					|| previousAnswerLength >= 3
					&& answerField.getString().length() < 3)) {

				mainForm.removeCommand(backCommand);
				mainForm.removeCommand(startQuizCommand);
				mainForm.removeCommand(editCommand);
				mainForm.removeCommand(nextCommand);

				if (answerField.getString().length() >= 3) {
					mainForm.addCommand(nextCommand);
				}

				inputValid = true;
				previousAnswerLength = answerField.getString().length();
				DisplayHelper.refresh(mainForm);
			} 

		} else if (screenId == 44) {
			try { 
				if (loadingTask!=null && loadingTask.isComplete ()) {
					// Clearing the question makes prepareQuestion fetch a new one when the pending
					// screen is the quiz.
					currentQuestion=null;
					handleScreenAction(pendingScreenArg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

	/**
	 * Empties the form and detaches every command this class creates, then sets the title and
	 * applies the theme matching imgName. A name that matches none of the checks keeps the current
	 * style.
	 */
	private void setFormTitleAndImage(ChoiceForm form, String title, String imgName) {
		form.clear();
		 
		form.removeCommand(continueCommand);
		form.removeCommand(cancelCommand);
		form.removeCommand(acceptRightWrongCommand);
		form.removeCommand(hintCommand);
		form.removeCommand(detailsCommand);
		form.removeCommand(submitCommand);
		form.removeCommand(backCommand);
		form.removeCommand(okCommand);
		form.removeCommand(nextCommand);
		form.removeCommand(startQuizCommand);
		form.removeCommand(infoCommand);
		form.removeCommand(editCommand);
		form.removeCommand(yesCommand);
		form.removeCommand(noCommand);
		form.removeCommand(helpCommand);
		form.removeCommand(deleteCommand);
		form.removeCommand(submitCommand);
		form.removeCommand(detailsCommand);
		form.removeCommand(soundOffCommand);
		form.removeCommand(soundOnCommand);

		form.setTitle(title);

		if (imgName.compareTo("mainBrainScreen2") == 0)
			form.applyStyle(Theme.quizInputScreen);
		else if (imgName.compareTo("mainBrainScreen1") == 0)
			form.applyStyle(Theme.quizChoiceScreen);
		else if (imgName.compareTo("resultScreen") == 0)
			form.applyStyle(Theme.resultScreen);

		if (imgName.compareTo("inputUserScreen1") == 0)
			form.applyStyle(Theme.inputScreen);
		else if (imgName.compareTo("popupScreen") == 0)
			form.applyStyle(Theme.popupScreen);
		else if (imgName.compareTo("popupScreenRightWrong") == 0)
			form.applyStyle(Theme.rightWrongScreen);
		else if (imgName.compareTo("loadingScreen") == 0)
			form.applyStyle(Theme.loadingScreen);

	}

	/**
	 * Rejoins the pieces TextWrapper.split returns with joiner between consecutive pieces; a
	 * single piece is returned unchanged.
	 */
	public static String joinWithSeparator(String msg, char separator, String joiner) {
		String strings[] = TextWrapper.split(msg, separator);
		String answer = strings[0];

		for (int i = 1; i < strings.length; i++)
			answer = answer + joiner + strings[i];
		return answer;
	}

	/**
	 * Integer arithmetic with the multiplication done before the division. For example 15 correct
	 * of 25 gives 90 + 600 / 25 = 114, all 25 correct gives 130, and none gives 90. Scores below
	 * 90 are raised to 90.
	 */
	private void computeIqPower() {
		iqPower = 90 + correctCount * 40 / totalAnswered;
		System.out.println("mental points :" + correctCount + "total points " + totalAnswered);
		System.out.println("iq power:"+iqPower);
		if (iqPower < 90)
		iqPower = 90;
	}

   
	
	/**
	 * Stops any running player, creates a new one from the resource and plays it once at
	 * volumeSetting + 10 (70 for the default 60). If the player cannot be created, the method
	 * returns without playing.
	 */
	public void playMidi(String filename) { 
		if(musicPlayer != null) {
			stopMusic();
		}
			
			InputStream is = this.getClass().getResourceAsStream(filename);
			try {

				musicPlayer = Manager.createPlayer(is,"audio/midi");
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;}



		try {
			// A loop count of 1 plays the clip once; the volume is set after start and only when
			// the player exposes a VolumeControl.
			musicPlayer.setLoopCount(1);
			musicPlayer.start();
			
			try {
				VolumeControl vc = (VolumeControl)musicPlayer.getControl("VolumeControl");
				if (vc != null) {
					vc.setLevel(volumeSetting+10);
				}
			}catch(Exception e) {
				System.out.println("volume control error "+e.getClass().getName());
			}

		}catch(MediaException e) {

		}
	}
	
	

	

	/**
	 * Closes the player unless it is already closed; the reference is kept, and playMidi replaces
	 * it with the next player.
	 */
	public void stopMusic() {
		if(musicPlayer != null)  {
			
			try {
				if (musicPlayer.getState() != Player.CLOSED) {
					musicPlayer.close();
				}
			}catch(Exception e) {
				System.out.println("player state exception "+e.getClass().getName());
			}
		}
	}

	
	public void run() {
		// sound thread: plays the question sound on the quiz screen and the
		// right/wrong sound on the answer screen, polling every 50 ms

		int stop =50;
		int youAnswered = questionNumber+1;
		int startQSound = 0;
		int startIScreen = 0;
		while (currentScreenId < 100) {
			stop = 50;
			if(currentScreenId == 44 ) {
				
				youAnswered = questionNumber+1;
			} else if (currentScreenId == 4 || currentScreenId == 30) {
				stop = 50;
				// With sound off the flags are left as they are, so turning sound on mid-screen
				// starts that screen's tune on the next pass.
				if(soundEnabled) {
				if(currentScreenId == 30) {
				if (startIScreen == 0) {
					this.stopMusic();
					youAnswered++;
					System.out.println("startinfosound");
					if(lastAnswerCorrect) 
						this.playMidi("/right.mid");
					else 
						this.playMidi("/wrong.mid");
					startIScreen = 1;
					startQSound = 0;
				}
				}
				else if(currentScreenId == 4)
				if (startQSound == 0) {
					System.out.println("startquizsound");
					this.stopMusic();
					startQSound = 1;
					this.playMidi("/question.mid");
					startIScreen = 0;
				}
				}
				try {
					Thread.sleep(stop);
				}catch(InterruptedException e) {
					e.printStackTrace();
				}
			}else if (currentScreenId == 44 ) {
				
				youAnswered = questionNumber+1;
			}
			try {
				Thread.sleep(stop);
			}catch(InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Any command raised by a widget is treated as continue on the current screen.
	 */
	public void handleCommand(Command c, Widget source) {
		commandAction(continueCommand,DisplayHelper.getCurrent(display));
	}
	
}

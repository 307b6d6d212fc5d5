/*
 * Builds a randomized quiz by picking distinct quiz records from a per-language resource stream
 * and parsing each record's key=value lines into Question objects. The constructor fixes the
 * category sizes and the record offsets. generateQuiz chooses record indices, then loadQuestions
 * reads the chosen records in ascending offset order, so the stream only moves forward, and passes
 * each line to setField. setField fills questions[no], or tempQuestions[no] once a second "no" key
 * appears, and works through the shared answers buffer that "ano" resets and "answers"/"theanswer"
 * consume. Callers then step through the test with nextQuestion and getCurrentQuestion, and
 * failures are recorded in the static error string rather than thrown.
 */
import java.io.InputStream;
import java.util.Random;

public class QuizLoader {

	/**
	 * One slot per question of the current test, in pick order; setField fills it until the
	 * record's second "no" key, and nextQuestion clears each slot once the caller moves past it.
	 */
	private Question[] questions = null;
	/**
	 * Parallel to questions; an entry is created only when a record carries a second "no" key, and
	 * getCurrentQuestion returns this entry.
	 */
	private Question[] tempQuestions = null;
	/**
	 * Number of quizzes in each category; generateQuiz indexes it with the category minus one.
	 */
	private int[] howmanyquestions;
	/**
	 * First quiz index of each category, formed as the running sum of the earlier counts.
	 */
	private int[] afternoquestions ;
	/**
	 * Resource stream opened by generateQuiz, read forward only by loadQuestions and closed in
	 * generateQuiz's finally block.
	 */
	private InputStream isr = null;
	/**
	 * Start offset of each quiz record; entry i+1 is also where record i ends, so the table holds
	 * one more entry than there are quizzes.
	 */
	private int[] quizOffsets;
	/**
	 * After the constructor this is the quiz count, which is also the index of the closing offset
	 * entry.
	 */
	private int noquizes = 0;
	private StringBuffer textb ;
	/**
	 * Number of questions handed out by nextQuestion; questions[currentquestion-1] is the one
	 * being shown.
	 */
	private int currentquestion = 0;
	/**
	 * Answer texts of the record being parsed, sized by its "ano" value and filled by its
	 * "answers" lines in order.
	 */
	private String[] answers = null;
	private byte numberofanswers = 0;
	/**
	 * Last failure message from construction or loading, set instead of throwing so the caller can
	 * check it.
	 */
	public static String error=null;

	public QuizLoader() {

		// Stage marker reported in the failure message to show how far setup got.
		int i = 0;
		try {
			int[] h = new int[20];
			int count = 0;

			h[count++] = 69;
			h[count++] = 17;
			
			i = 1;

			howmanyquestions = new int[count];
			afternoquestions = new int[count];

			afternoquestions[0] = 0;
			
			// Example: counts 69 and 17 give afternoquestions 0 and 69, so category 2 covers quiz
			// indices 69 to 85.
			for (int k = 0; k < count; k++) {
				howmanyquestions[k] = h[k];
				if (k > 0) {
					afternoquestions[k] = afternoquestions[k-1] + h[k-1]; 
				}
			}
			noquizes = 0;

			// byte offsets of the quiz records inside the resource
			int[] q = new int[1000];
			i = 2;

			// Eighty-seven offsets for eighty-six quizzes; the final value closes the last record.
			q[noquizes++] = 0;
			q[noquizes++] = 340;
			q[noquizes++] = 726;
			q[noquizes++] = 1115;
			q[noquizes++] = 1440;
			q[noquizes++] = 1838;
			q[noquizes++] = 2161;
			q[noquizes++] = 2486;
			q[noquizes++] = 2877;
			q[noquizes++] = 3236;
			q[noquizes++] = 3614;
			q[noquizes++] = 3873;
			q[noquizes++] = 4156;
			q[noquizes++] = 4443;
			q[noquizes++] = 4825;
			q[noquizes++] = 5120;
			q[noquizes++] = 5486;
			q[noquizes++] = 5822;
			q[noquizes++] = 6087;
			q[noquizes++] = 6476;
			q[noquizes++] = 6852;
			q[noquizes++] = 7175;
			q[noquizes++] = 7532;
			q[noquizes++] = 7708;
			q[noquizes++] = 7985;
			q[noquizes++] = 8308;
			q[noquizes++] = 8653;
			q[noquizes++] = 9112;
			q[noquizes++] = 9492;
			q[noquizes++] = 9731;
			q[noquizes++] = 10177;
			q[noquizes++] = 10530;
			q[noquizes++] = 10768;
			q[noquizes++] = 11123;
			q[noquizes++] = 11536;
			q[noquizes++] = 11851;
			q[noquizes++] = 12113;
			q[noquizes++] = 12441;
			q[noquizes++] = 12686;
			q[noquizes++] = 13126;
			q[noquizes++] = 13527;
			q[noquizes++] = 13954;
			q[noquizes++] = 14203;
			q[noquizes++] = 14675;
			q[noquizes++] = 14932;
			q[noquizes++] = 15174;
			q[noquizes++] = 15529;
			q[noquizes++] = 15781;
			q[noquizes++] = 16168;
			q[noquizes++] = 16370;
			q[noquizes++] = 16782;
			q[noquizes++] = 17101;
			q[noquizes++] = 17316;
			q[noquizes++] = 17585;
			q[noquizes++] = 18000;
			q[noquizes++] = 18320;
			q[noquizes++] = 18589;
			q[noquizes++] = 18853;
			q[noquizes++] = 19257;
			q[noquizes++] = 19587;
			q[noquizes++] = 19791;
			q[noquizes++] = 20039;
			q[noquizes++] = 20425;
			q[noquizes++] = 20694;
			q[noquizes++] = 21007;
			q[noquizes++] = 21346;
			q[noquizes++] = 21526;
			q[noquizes++] = 21729;
			q[noquizes++] = 22030;
			q[noquizes++] = 22211;
			q[noquizes++] = 23661;
			q[noquizes++] = 24654;
			q[noquizes++] = 25513;
			q[noquizes++] = 26390;
			q[noquizes++] = 26543;
			q[noquizes++] = 26697;
			q[noquizes++] = 27055;
			q[noquizes++] = 27650;
			q[noquizes++] = 28016;
			q[noquizes++] = 28383;
			q[noquizes++] = 28852;
			q[noquizes++] = 29117;
			q[noquizes++] = 29263;
			q[noquizes++] = 29417;
			q[noquizes++] = 29571;
			q[noquizes++] = 29717;
			q[noquizes++] = 29871;
			
			i = 3;
			quizOffsets = new int[noquizes];
			
			// Index 0 is left at the array default of 0, which matches the first offset.
			for (int k = 1; k < noquizes; k++) {
				quizOffsets[k] = q[k];
			}
			i = 4;
			// Drops the closing offset from the count, so quizOffsets[noquizes] is the end of the
			// last record.
			noquizes--;
		} catch (Exception e) {
			// On failure the fields keep whatever was set so far; the stage in i is logged and
			// stored in error.
			System.out.println("Failed to init quiz, err:"+i+" ex: "+e);
			error = "Failed to init quiz, err:"+i+" ex: "+e;
		}
		questions = null;
	}

	/**
	 * Returns the alternate copy of the question last returned by nextQuestion after copying its
	 * state across; it needs nextQuestion to have run at least once and the record to have created
	 * the tempQuestions entry.
	 */
	public Question getCurrentQuestion() {
		tempQuestions[currentquestion-1].state = questions[currentquestion-1].state;
		return tempQuestions[currentquestion-1];
	}

	/**
	 * Reads each chosen record in ascending offset order, because the stream can only move
	 * forward, and hands every key=value line to setField along with the question's slot index.
	 */
	private void loadQuestions(int noofquestions) {
		int streamOffset = 0;

		// Local stage code that shadows the static error field, which is why the catch writes
		// QuizLoader.error.
		int error = 0;
		int k = 0;
		
		for (int i = 0; i < noofquestions; i++) {
			// Selects the not-yet-read question with the lowest record offset; starting from the
			// end offset lets any valid record win, and the >= streamOffset test skips records
			// already consumed.
			int min = quizOffsets[noquizes];
			int idx = -1;
			for (int m = 0; m < noofquestions; m++) {
				if ((quizOffsets[questions[m].quizIndex] < min) && (quizOffsets[questions[m].quizIndex] >= streamOffset ) ) {
					min = quizOffsets[questions[m].quizIndex];
					idx = m;
				}
			}
			
			// This lookup sits outside the try, so an exception here propagates to generateQuiz's
			// handler and ends the loading.
			int realQuiz = questions[idx].quizIndex;
			
			try {
				error = 1;
				byte[] buffer = new byte[quizOffsets[realQuiz + 1]
						- quizOffsets[realQuiz]];
				error = 3;

				textb = new StringBuffer();
				
				int bytesRead = 0;

				error = 5;

				int count = 0;
				long skipped = 0;
				// skip may move fewer bytes than asked, so it is repeated until the stream reaches
				// the record start, measured from streamOffset.
				while (skipped < quizOffsets[realQuiz] - streamOffset)
					 skipped += isr.skip(quizOffsets[realQuiz]
								- streamOffset - skipped);
				
				// Each read fills the buffer from index 0 and its bytes are appended at once, so
				// reusing the start of the buffer loses nothing; each byte becomes the char with
				// the same value, 0 to 255.
				while (bytesRead < buffer.length
						&& ((count = isr.read(buffer, 0, buffer.length - bytesRead)) > -1)) {
					for (int l = 0; l < count; l++) {
						textb.append((char) (0xff & buffer[l]));
					}
					bytesRead += count;
				}
				error = 6;

				String str = textb.toString();
				// loop over the key=value lines of the record
				k = 0;
				// Every line must end in a newline: a last line without one makes indexOf return
				// -1 and substring throw, which the catch logs while the fields already set stay
				// in place.
				while (k < str.length()-1) {
					error = 7;

					int is1 = str.indexOf("=", k);
					error = 8;

					String type = str.substring(k, is1);
					error = 9;
					int is2 = -1;
					error = 10;

					String text = str.substring(is1 + 1, (is2 = str
							.indexOf("\n", is1 + 1)));
					error = 11;
					setField(type, text, idx);
					
					// Moves to the character after the newline that ended this line's text.
					k = str.indexOf("\n", str.indexOf("=", k)) + 1;
					error = 12;
				}
				
				error = 77;

				// Records the stream position after this record so the next search and skip start
				// from here.
				streamOffset = quizOffsets[realQuiz + 1];
				error = 88;
			} catch (Exception e) {
				// A failed record is logged and stored, and the loop goes on to the next question.
				System.out.println("Failed to load quiz: "+realQuiz+" from a total:"+noquizes+", err:"+error+" ex: "+e);	
				QuizLoader.error = "Failed to load quiz: "+realQuiz+" from a total:"+noquizes+", err:"+error+" ex: "+e;
			}
		}
	}

	/**
	 * Stores one key=value pair on question slot no after turning /uXXXX escapes into the matching
	 * characters; unknown keys are ignored, and a parse failure drops only this field.
	 */
	private void setField(String type, String value, int no) {
		value = QuizLoader.replaceAll(value,"/u0106","\u0106");
		value = QuizLoader.replaceAll(value,"/u0107","\u0107");
		value = QuizLoader.replaceAll(value,"/u010C","\u010c");
		value = QuizLoader.replaceAll(value,"/u010D","\u010d");
		value = QuizLoader.replaceAll(value,"/u0110","\u0110");
		value = QuizLoader.replaceAll(value,"/u0111","\u0111");
		value = QuizLoader.replaceAll(value,"/u0161","\u0161");
		value = QuizLoader.replaceAll(value,"/u0160","\u0160");
		value = QuizLoader.replaceAll(value,"/u017D","\u017d");
		value = QuizLoader.replaceAll(value,"/u017E","\u017e");
		
		value = QuizLoader.replaceAll(value,"/u0104","\u0104");
		value = QuizLoader.replaceAll(value,"/u0105","\u0105");
		value = QuizLoader.replaceAll(value,"/u0118","\u0118");
		value = QuizLoader.replaceAll(value,"/u0119","\u0119");
		
		value = QuizLoader.replaceAll(value,"/u00D3","\u00d3");
		value = QuizLoader.replaceAll(value,"/u00F3","\u00f3");
		value = QuizLoader.replaceAll(value,"/u0106","\u0106");
		value = QuizLoader.replaceAll(value,"/u0107","\u0107");
		value = QuizLoader.replaceAll(value,"/u0141","\u0141");
		value = QuizLoader.replaceAll(value,"/u0142","\u0142");
		value = QuizLoader.replaceAll(value,"/u0143","\u0143");
		value = QuizLoader.replaceAll(value,"/u0144","\u0144");
		value = QuizLoader.replaceAll(value,"/u015A","\u015a");
		value = QuizLoader.replaceAll(value,"/u015B","\u015b");
		
		value = QuizLoader.replaceAll(value,"/u0179","\u0179");
		value = QuizLoader.replaceAll(value,"/u017A","\u017a");
		value = QuizLoader.replaceAll(value,"/u017B","\u017b");
		value = QuizLoader.replaceAll(value,"/u017C","\u017c");

		try {
			// A "no" key seen while correctNo is already nonzero starts the alternate copy:
			// sourceIndex is set, and later keys go to tempQuestions[no]. A first "no" of 0 leaves
			// correctNo at 0, so a second "no" fills questions[no] again.
			if (type.compareTo("no") == 0) {
				if(questions[no].correctNo!=0){
					questions[no].sourceIndex = no;
					tempQuestions[no] = new Question();
					tempQuestions[no].index = no;
					tempQuestions[no].state = questions[no].state;
				}
				if(questions[no].sourceIndex==-1) {
					questions[no].correctNo = Integer.parseInt(value);
				}
				else tempQuestions[no].correctNo = Integer.parseInt(value);
			} else if (type.compareTo("question") == 0) {
				if(questions[no].sourceIndex==-1) questions[no].questionText = value;
				else tempQuestions[no].questionText = value;
			} else if (type.compareTo("image") == 0) {
				if(questions[no].sourceIndex==-1) questions[no].imageName = value;
				else tempQuestions[no].imageName= value;
			} else if (type.compareTo("time") == 0) {
				if(questions[no].sourceIndex==-1) questions[no].timeLimit = Integer.parseInt(value);
				else {
					tempQuestions[no].timeLimit = Integer.parseInt(value);
				}
			} else if (type.compareTo("atype") == 0) {
				if(questions[no].sourceIndex==-1) questions[no].answerType = value;
				else tempQuestions[no].answerType = value;
			} else if (type.compareTo("info") == 0) {
				if(questions[no].sourceIndex==-1) questions[no].setInfo(value);
				else tempQuestions[no].setInfo(value);
			}else if (type.compareTo("answers") == 0) {
				
				// For the "build" type the whole value is the answer-set list handled by
				// parseAnswerData; the type is read from questions[no] even while the alternate
				// copy is being filled.
				if( questions[no].answerType!=null && questions[no].answerType.compareTo("build") == 0){
					parseAnswerData( value,  no);
					questions[no].answersBuilt = true;
				} else {
					if(questions[no].sourceIndex==-1) {
						// With a count from "ano" the line goes into the shared answers buffer;
						// without one it becomes the answer text itself.
						if(questions[no].answerCount>0) answers[numberofanswers++]=value;
						else questions[no].answerText = value;
						
					}
					else {
						if(tempQuestions[no].answerCount>0) answers[numberofanswers++]=value;
						else tempQuestions[no].answerText = value;
						
					}
				}
				
			} else if (type.compareTo("theanswer") == 0) {
				// "key" questions show three options. The next buffer slot takes the correct
				// answer, three distinct indices are drawn with the last slot among them, and
				// correctLabel gets that slot's 1-based position. Example: ano 5, four answers
				// lines fill slots 0 to 3 and theanswer fills slot 4; an order of 2, 4, 0 labels
				// the correct answer "2".
				if( (questions[no].answerCount>0) && (  questions[no].answerType != null) && questions[no].answerType.equals("key")){
					if(questions[no].sourceIndex==-1) {
						int[] order = pickRandomIndices( 3,  questions[no].answerCount);
						answers[numberofanswers] = value; 
						questions[no].answerText = "";
						questions[no].answerOptions = new String[3] ;
						for(int i=0; i< 3; i++){
							for(int j=0; j<  questions[no].answerCount;j++ ){
								if(order[i]==j){
									questions[no].answerText = questions[no].answerText+"  "+(i+1)+". "+answers[j]+"\n";
									questions[no].answerOptions[i] = answers[j];
								}
							}
						}
						
					for(int i=0; i< order.length;i++ ){
						if(order[i]==questions[no].answerCount-1 //last one is correct answer
							) questions[no].correctLabel = ""+(i+1);
					}
					// After the draw the question counts as having three answers.
					questions[no].answerCount = 3;					
					}
				} else if( tempQuestions[no] != null && (tempQuestions[no].answerCount>0) && (  tempQuestions[no].answerType != null) && tempQuestions[no].answerType.equals("key")){
						System.out.println("inside quiz : "+questions[no].quizIndex);
						int[] order = pickRandomIndices( 3,  tempQuestions[no].answerCount);
						answers[numberofanswers] = value; 
						tempQuestions[no].answerText = "";
						tempQuestions[no].answerOptions = new String[3] ;
						for(int i=0; i< 3; i++){
							for(int j=0; j<  tempQuestions[no].answerCount;j++ ){
								if(order[i]==j){
									tempQuestions[no].answerText = tempQuestions[no].answerText+"  "+(i+1)+". "+answers[j]+"\n";
									tempQuestions[no].answerOptions[i] = answers[j];
								}
							}
						}
						
					for(int i=0; i< order.length;i++ ){
						if(order[i]==tempQuestions[no].answerCount-1 //last one is correct answer
							) tempQuestions[no].correctLabel = ""+(i+1);
					}
					tempQuestions[no].answerCount = 3;	
				} else if(questions[no].sourceIndex==-1) {
						// Other types list every buffered answer except the last, space-separated,
						// and take the value itself as the correct label.
						if( questions[no].answerCount>0  ){
						questions[no].answerText = "";
						for(int j=0;j< questions[no].answerCount-1;j++){

							questions[no].answerText = questions[no].answerText+" "+answers[j];
						}
					} 
					questions[no].correctLabel = value;
				} else {
						if( tempQuestions[no].answerCount>0  ){
						tempQuestions[no].answerText = "";
						for(int j=0;j< tempQuestions[no].answerCount-1;j++){

							tempQuestions[no].answerText = tempQuestions[no].answerText+" "+answers[j];
						}
					} 
					tempQuestions[no].correctLabel = value;
				}
			} else if (type.compareTo("ano") == 0) {
				if(questions[no].sourceIndex==-1) {
					// "ano" must come before the record's answers lines, because it resets the
					// buffer and the counter; Byte.parseByte limits the count to at most 127.
					questions[no].answerCount = Byte.parseByte(value);
					if( questions[no].answerCount>0) {
						answers = new String[ questions[no].answerCount];
						numberofanswers = 0;
					}
				}
				else {
					tempQuestions[no].answerCount = Byte.parseByte(value);
					if( tempQuestions[no].answerCount>0){
						answers = new String[ tempQuestions[no].answerCount];
						numberofanswers = 0;
					}
					
				}
				} else if (type.compareTo("points") == 0) {
				if(questions[no].sourceIndex==-1) questions[no].points = Byte.parseByte(value);
				else tempQuestions[no].points = Byte.parseByte(value);
			} else if (type.compareTo("category") == 0) {
				if(questions[no].sourceIndex==-1) questions[no].category = Byte.parseByte(value);
				else tempQuestions[no].category = Byte.parseByte(value);
			}
		} catch (Exception ee) {

			System.out.println("add property to quest ("+type+" "+value+")  error: "+ee.getClass().getName());
		}
	}

	/**
	 * Returns noofanswers distinct indices. When both counts match, the result is a shuffle of 0
	 * to n-1. Otherwise it draws distinct indices from 0 to howmanyanswers-2 and writes
	 * howmanyanswers-1 into one random position, which needs howmanyanswers-1 to be at least
	 * noofanswers for the draw loop to finish.
	 */
	private int[] pickRandomIndices(int noofanswers, int howmanyanswers) {
		int[] indexes = new int[noofanswers];
		if(noofanswers==howmanyanswers){
			for (int m = 0; m < noofanswers; m++) {
				boolean taken = true;
				while (taken) {
					taken = false;
					// Each draw seeds a new Random from the clock, so draws within the same
					// millisecond repeat and the duplicate check keeps retrying until the time
					// changes.
					indexes[m] = Math.abs(
							(new Random(System.currentTimeMillis())).nextInt()
									% (howmanyanswers));
					for (int j = 0; j < m; j++) {
						if (indexes[m] == indexes[j])
							taken = true;
					}
				}
			}
		} else {
			for (int m = 0; m < noofanswers; m++) {
				boolean taken = true;
				while (taken) {
					taken = false;
					indexes[m] = Math.abs(
							(new Random(System.currentTimeMillis())).nextInt()
									% ( howmanyanswers - 1));
					for (int j = 0; j < m; j++) {
						if (indexes[m] == indexes[j])
							taken = true;
					}
				}
			}
			// the last answer (the correct one) always takes a random slot
			indexes[Math.abs(
							(new Random(System.currentTimeMillis())).nextInt()
									% ( noofanswers))] = howmanyanswers-1;
		}
		return indexes;
	}

	/**
	 * Parses four groups, each a count followed by that many integers, into answerSetA,
	 * answerSetB, answerSetC and correctSet. Example: 2 1 2 1 3 2 4 5 1 2 gives A=[1,2], B=[3],
	 * C=[4,5] and correctSet=[2].
	 */
	public void parseAnswerData(String value, int no){
		questions[no].answerText = "";
		String[] values = TextWrapper.split( value, ' ');
		int k = 0;// each set is a count followed by its values
	
		
		int countA = Integer.parseInt(values[k]);
		questions[no].answerSetA = new int[countA];
		for(int i=k+1; i<countA+1+k;i++){
			questions[no].answerSetA[i-k-1] =Integer.parseInt(values[i]);
		}
		
		// Steps past the count and its values to reach the next group's count.
		k = k + countA+1;
		int countB = Integer.parseInt(values[k]);
		questions[no].answerSetB = new int[countB];
		for(int i=k+1; i<countB+1+k;i++){
			questions[no].answerSetB[i-k-1] =Integer.parseInt(values[i]);
	
		}
		
		k = k + countB+1;
		
		int countC = Integer.parseInt(values[k]);
		questions[no].answerSetC = new int[countC];
		for(int i=k+1; i<countC+1+k;i++){
			questions[no].answerSetC[i-k-1] =Integer.parseInt(values[i]);
			
		}
		
		k = k + countC+1;
		int countD = Integer.parseInt(values[k]);
		questions[no].correctSet = new int[countD];
		for(int i=k+1; i<countD+1+k;i++){
			questions[no].correctSet[i-k-1] =Integer.parseInt(values[i]);
		}
		// The first correct-set value becomes correctCount and is checked against the size of set
		// C, where a mismatch is only logged; an empty correct set makes this index throw, which
		// setField catches.
		questions[no].correctCount = questions[no].correctSet[0];
		if(questions[no].correctSet[0] != questions[no].answerSetC.length){
			System.out.println("ERROR AT FINAL ANSWERS !+ CORECT ANSWERS");
			}
		
	}

	/**
	 * Hands out the questions in order and drops the previous one from questions; returns null
	 * once maxQuestions questions have been given.
	 */
	public Question nextQuestion() {
		if (currentquestion < GrobeIQTestQuizMidlet.maxQuestions) {
			
			if (currentquestion > 0) {
				questions[currentquestion-1] = null;
			}
			return questions[currentquestion++];
		} else {
			return null;
		}
	}

	/**
	 * Builds a new test for a category, where 0 means all quizzes and 1 or 2 means one category,
	 * then loads it; other values fail at the count lookup and are reported through error.
	 */
	public void generateQuiz(int whichcatergory) {

		int k = 0;
		try {
			k = 1;
			// Example: category 2 holds 17 quizzes, so its test has 17 questions, while category 1
			// and all quizzes give 25.
			int noofquestions = 25;
			// a category with fewer quizzes gives a shorter test
			if (whichcatergory != 0 && howmanyquestions[whichcatergory - 1] < noofquestions)
				noofquestions = howmanyquestions[whichcatergory - 1];
			questions = new Question[noofquestions];
			tempQuestions = new Question[noofquestions];

			// Shared with nextQuestion, which stops after this many questions.
			GrobeIQTestQuizMidlet.maxQuestions = noofquestions;

			currentquestion = 0;

			// The resource name depends on the current language code, and every record offset
			// refers to this stream.
			isr = getClass().getResourceAsStream(
					"/quiz_GrobeIqTest_" + GrobeIQTestQuizMidlet.getLanguageCode());

			k = 2;

			Random r = new Random(System.currentTimeMillis());

			k = 3;

			System.out.println("CleverIqTesterQuizMidlet.howmanyquestionsno:" + GrobeIQTestQuizMidlet.maxQuestions);

			for (int i = 0; i < noofquestions; i++) {

				System.out.println(""+i);
				
				questions[i] = new Question();

				boolean unique = false;
				int quizIndex = 0;
				// Picks from the whole range of quizzes unless a category narrows it to its own
				// slice.
				int noToPickQuiz = noquizes;
				
				int offSet = 0;
				
				if(whichcatergory!=0){
					System.out.println("howmanyquestions[category - 1]:"+howmanyquestions[whichcatergory - 1]);
					System.out.println("afternoquestions[category - 1]:"+afternoquestions[whichcatergory - 1]);
					
					noToPickQuiz = howmanyquestions[whichcatergory - 1];
					offSet = afternoquestions[whichcatergory - 1];					
				}
				
				// Redraws until the index differs from every earlier pick; the test size never
				// exceeds the range, so a free index always exists.
				while (!unique) {

					// Example: category 2 gives offSet 69 and noToPickQuiz 17, so the picks fall
					// in 69 to 85.
					quizIndex = offSet + Math.abs(r.nextInt()) % noToPickQuiz;

					unique = true;
					k = 7;
					for (int j = 0; j < i; j++) {
						k = 8;
						if (questions[j].quizIndex == quizIndex)
							unique = false;
					}

				}

				System.out.println("found : "+quizIndex);
				questions[i].quizIndex = quizIndex;
				questions[i].state = 0;
			}

			k = 9;
			// Loading waits until every index is chosen so that loadQuestions can visit them in
			// offset order.
			loadQuestions(GrobeIQTestQuizMidlet.maxQuestions);
			
		} catch (Exception e) {

			System.out.println("Failed to generate train quiz, err: " + k
					+ "ex: " + e);

			error = "Failed to generate train quiz, err: " + k
			+ "ex: " + e;
		} finally {
			try {
				// The stream is closed even when loading fails, and the next call opens a new one.
				if (isr != null) isr.close();
			} catch (Exception e) {
			}
		}

	}


	/**
	 * Replaces every occurrence of tofind, scanning only the text after each match so inserted
	 * text is never rescanned; tofind must be non-empty, since an empty pattern matches at
	 * position 0 again on each pass.
	 */
	public static String replaceAll(String str, String tofind, String with){
		StringBuffer processing = new StringBuffer();
		int pos;
		while( (pos=str.indexOf(tofind)) !=-1){
			processing.append(str.substring(0,pos)).append(with);
			str = str.substring(pos+tofind.length());
		}
		processing.append(str);
		return processing.toString();
	}

}

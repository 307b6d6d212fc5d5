/*
 * Draws a bordered box whose inside fills from left to right over durationMs, and notifies
 * selectionListener when the time is up. showNotify starts the timing, and so does sizeChanged
 * when no start time exists yet. animate derives the fill width from the elapsed time on each
 * call, and paint draws it. A listener must be set before the fill completes, since animate calls
 * it at that point.
 */
import javax.microedition.lcdui.Graphics;

public class TimedBox extends Widget {
	
	private int defaultHeight;
	private int borderColor;
	private int fillColor;
	private int durationMs;
	
	private int fillWidth;
	private long startTime;
	private boolean animating;

    public SelectionListener selectionListener;

    public TimedBox(String itemName,  KeyedRecord style) {
        super(itemName, 0, 3, style);
    }
    
    /**
     * True once timing has started and the fill has finished.
     */
    public boolean isComplete() {
    	return !animating && startTime != 0;
    }
    
    public void setStyle(KeyedRecord style) {
    	super.setStyle(style);
    	
		// Each value is parsed on its own, so a missing or non-numeric field leaves only that
		// value unchanged, at 0 if it was never set.
		try {
			this.borderColor = Integer.parseInt(style.getText(95));
		} catch (NumberFormatException ignored) {
		}

		try {
			this.fillColor = Integer.parseInt(style.getText(96));
		} catch (NumberFormatException ignored) {
		}

		try {
			this.durationMs = Integer.parseInt(style.getText(97));
		} catch (NumberFormatException ignored) {
		}

		try {
			this.defaultHeight = Integer.parseInt(style.getText(20));
		} catch (NumberFormatException ignored) {
		}
    }
	
    public void sizeChanged(int firstLineWidth, int lineWidth) {
		// extend to full available size
		this.width = lineWidth;
            		
		// set height to default style height
		this.height = defaultHeight;
		// An existing start time is kept, so a relayout does not restart the fill.
		if (durationMs > 0) {
			animating = true;
			if (startTime == 0) startTime = System.currentTimeMillis();
		}
	}

	public void paint(int x, int y, int left,
			int right, Graphics g) {
		// save clip and translation
		int initClipX = g.getClipX();
		int initClipY = g.getClipY();
		int initClipWidth = g.getClipWidth();
		int initClipHeight = g.getClipHeight();
		int initTransX = g.getTranslateX();
		int initTransY = g.getTranslateY();

		// Switches to box-local coordinates starting at (left, y) and clips to the box.
		g.translate(left, y);
		g.clipRect(0, 0, width, height);  // set clip
		
		g.setColor(borderColor);
		g.drawRect(0, 0, width - 1, height - 1); // stretch the rect to external edges
		
		g.setColor(fillColor);
		
		// leave a border 1px wide for the empty box
		g.fillRect(1, 1, Math.min(fillWidth, width - 2), height - 2);

		// Undoes the translation relative to the current one and restores the saved clip.
		g.translate(initTransX - g.getTranslateX(), initTransY - g.getTranslateY());
		g.setClip(initClipX, initClipY, initClipWidth, initClipHeight);
	}

	public boolean animate() {
		boolean repaintNeeded = super.animate();
		
		if (animating) {
			int elapsed = (int) (System.currentTimeMillis() - startTime);
			
			if (durationMs != 0) {
				// With width 100, duration 2000 and 500 ms elapsed, fillWidth is 25. A zero
				// duration fills the box at once and ends the animation, because elapsed < 0 is
				// then false.
				fillWidth = width * elapsed / durationMs;
			} else {
				fillWidth = width;
			}
			
			animating = elapsed < durationMs;
			if (!animating) 
			    selectionListener.onSelected(this);
			
			repaintNeeded = true;
		}
		
		return repaintNeeded;
	}

    public void setListener(SelectionListener listener) {
        this.selectionListener = listener;
    }
    public void showNotify() {
		super.showNotify();
		
		// Each show restarts the timing, so the fill starts over.
		startTime = System.currentTimeMillis();
		animating = true;
	}
    public String getTypeName() {
		return null;
	}

}

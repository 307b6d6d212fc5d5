import javax.microedition.lcdui.Graphics;

public class TimedBox extends Widget {
	
	private int defaultHeight;
	private int borderColor;
	private int fillColor;
	private int durationMs;
	
	private int fillWidth;
	private long startTime;
	private boolean animating;

    public SelectionListener listener2;

    public TimedBox(String itemName,  KeyedRecord var_dataSource) {
        super(itemName, 0, 3, var_dataSource);
    }
    
    public boolean isComplete() {
    	return !animating && startTime != 0;
    }
    
    public void setStyle(KeyedRecord var_style) {
    	super.setStyle(var_style);
    	
		try {
			this.borderColor = Integer.parseInt(var_style.getText(95));
		} catch (NumberFormatException ignored) {
		}

		try {
			this.fillColor = Integer.parseInt(var_style.getText(96));
		} catch (NumberFormatException ignored) {
		}

		try {
			this.durationMs = Integer.parseInt(var_style.getText(97));
		} catch (NumberFormatException ignored) {
		}

		try {
			this.defaultHeight = Integer.parseInt(var_style.getText(20));
		} catch (NumberFormatException ignored) {
		}
    }
	
    public void sizeChanged(int var_base_width, int var_base_height) {
		// extend to full available size
		this.width = var_base_height;
            		
		// set height to default style height
		this.height = defaultHeight;
		if (durationMs > 0) {
			animating = true;
			if (startTime == 0) startTime = System.currentTimeMillis();
		}
	}

	public void paint(int var_base_paintTypeNotSureWhenUseful, int var_absoluteTranslateY, int var_absoluteTranslateX,
			int var4BasePaint, Graphics var_g) {
		// save clip and translation
		int initClipX = var_g.getClipX();
		int initClipY = var_g.getClipY();
		int initClipWidth = var_g.getClipWidth();
		int initClipHeight = var_g.getClipHeight();
		int initTransX = var_g.getTranslateX();
		int initTransY = var_g.getTranslateY();

		var_g.translate(var_absoluteTranslateX, var_absoluteTranslateY);
		var_g.clipRect(0, 0, width, height);  // set clip
		
		var_g.setColor(borderColor);
		var_g.drawRect(0, 0, width - 1, height - 1); // stretch the rect to external edges
		
		var_g.setColor(fillColor);
		
		// leave a border 1px wide for the empty box
		var_g.fillRect(1, 1, Math.min(fillWidth, width - 2), height - 2);

		var_g.translate(initTransX - var_g.getTranslateX(), initTransY - var_g.getTranslateY());
		var_g.setClip(initClipX, initClipY, initClipWidth, initClipHeight);
	}

	public boolean animate() {
		boolean repaintNeeded = super.animate();
		
		if (animating) {
			int ellapsed = (int) (System.currentTimeMillis() - startTime);
			
			if (durationMs != 0) {
				fillWidth = width * ellapsed / durationMs;
			} else {
				fillWidth = width;
			}
			
			animating = ellapsed < durationMs;
			if (!animating) 
			    listener2.onSelected(this);
			
			repaintNeeded = true;
		}
		
		return repaintNeeded;
	}

    public void setListener(SelectionListener listener) {
        this.listener2 = listener;
    }
    public void showNotify() {
		super.showNotify();
		
		startTime = System.currentTimeMillis();
		animating = true;
	}
    public String getTypeName() {
		return null;
	}

}

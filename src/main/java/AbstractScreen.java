/*
 * Builds a full-screen canvas with a vertical stack of title bar, optional header and extra bar, a
 * scrollable form content area, an optional footer, and a menu bar at the bottom. The constructor
 * measures the screen and picks a menu bar. initialize() runs lazily on the first showNotify() to
 * apply the style and compute heights, then layoutContent() turns those heights into the content
 * bounds used by paint() and paintContent(). Key presses go to the menu bar first and then to
 * processKey(). Commands pass through ScreenCommandListener, which prefers the active menu over
 * the listener set on the screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AbstractScreen extends Canvas implements Repaintable {
public TextItem titleBar;
private Widget header;
public int headerHeight;
public int titleHeight;
private AreaPainter background;
public Painter overlay;
public KeyedRecord style;
public int viewHeight;
private int normalHeight;
public final int width;
private Ticker footer;
public String name;
private ScreenCommandListener commandListener;
public FormItem content;
private boolean centered;
private boolean rightAligned;
private boolean initialized;
private int fullHeight;
public int menuHeight;
private Command backCommand;
public MenuBar menuBar;
public Widget panel;
private Widget activeMenu;
private boolean hasArrows;
private boolean arrowUp;
private boolean arrowDown;
private int arrowColor;
private int arrowX;
private int arrowY;
private int arrowSize;
private boolean titleVisible=true;
private TextItem extraBar;
private boolean hasExtraBar;
public int extraHeight;
private Image logo;
private int logoX;
private int logoY;
public int contentX;
public int contentY;
public int contentWidth;
public int availableHeight;

// forwards commands to the active menu first, then to the listener set on the screen
private class ScreenCommandListener implements CommandListener {
	public CommandListener listener;
	private final AbstractScreen owner;

	{
		// Captures the enclosing screen so commandAction() can look up its active menu.
		owner=AbstractScreen.this;
	}
	/**
	 * A command in the active menu's command list goes only to that menu's handler. Any other
	 * command goes to the stored listener, and with no listener it is dropped.
	 */
	public void commandAction(Command cmd,Displayable disp) {
		Widget lh=getActiveMenu(owner);
		if(lh!=null && lh.listener!=null && lh.commandList!=null) {
			if(lh.commandList.contains(cmd)) {
				lh.listener.handleCommand(cmd,lh);
				return;
			}
		}

		if(listener!=null) {
			listener.commandAction(cmd,disp);
			return;
		}
	}
}

/**
 * Both heights start at the full screen height and are corrected in initialize() once the menu bar
 * height is known.
 */
public AbstractScreen(String name,KeyedRecord style,boolean hasContent) {
	super.setFullScreenMode(true);
	int height=QuizContainer.screenHeight;
	fullHeight=height;
	viewHeight=fullHeight;
	normalHeight=viewHeight;
	this.width=QuizContainer.screenWidth;
	if(hasContent) {
		content=new FormItem(true);
		content.canvas=this;
	}
	this.style=style;
	commandListener=new ScreenCommandListener();

	menuBar=null;

	// A null style, or one without text under key 100, gets the default menu style. An
	// unrecognised name leaves menuBar null, so every menu step below is skipped.
	String menubar=style==null?null:style.getText(100);
	if(menubar!=null) {
		if(menubar.compareTo("menubar1")==0)
			menuBar=new MenuBar(this,App.styleMenu1);
		else if(menubar.compareTo("menubar2")==0)
			menuBar=new MenuBar(this,App.styleMenu2);
		else if(menubar.compareTo("menubar3")==0)
			menuBar=new MenuBar(this,App.styleMenu3);
		else {
			System.out.println("menubar style not defined");
		}
	} else
		menuBar=new MenuBar(this,App.styleDefaultMenu);

	// Sets the title last because it measures against width and lays out the content.
	setTitle(name);


}

public void initialize() {
	boolean alreadyStarted=false;
	// The polling thread is started only when this call created it, so a thread shared with an
	// earlier screen is not started twice.
	if(App.pollingThread==null) {
		App.pollingThread=new PollingThread();
		alreadyStarted=true;
	}

	if(style!=null) applyStyle(style);

	if(style==null) {
		name=getScreenName();
		applyStyle(App.styleFor(this));
	} else
		name=style.name;

	if(menuBar!=null) {
		menuHeight=menuBar.getContentHeight(width,width);
		arrowSize=menuBar.paddingTop+menuBar.minHeight+menuBar.paddingBottom;
		// Centres the arrow horizontally: a width of 240 with an arrowSize of 20 gives 110.
		arrowX=width/2-arrowSize/2;
		arrowY=fullHeight-menuBar.marginBottom+1-arrowSize;
	}
	// Keeps any gap between the normal and view heights while the menu height is subtracted. For
	// example, 320 full with a 40 menu and no prior gap gives 280 for both.
	int oldDifference=normalHeight-viewHeight;
	normalHeight=fullHeight-menuHeight;
	viewHeight=normalHeight-oldDifference;
	if(content!=null) {
		content.canvas=this;
	}
	layoutContent(0,0,width,viewHeight);
	if(alreadyStarted) {
		App.pollingThread.start();
	}

	initialized=true;
}

public void layoutContent(int startX,int startY,int width,int height) {
	// Content begins below every bar stacked at the top and ends above the footer. For example,
	// height 280, title 30 and footer 20 give contentY 30 and availableHeight 230.
	int contentOffset=titleHeight+headerHeight+extraHeight;

	startY+=contentOffset;

	int contentEndY=0;
	if(footer!=null)
		contentEndY=footer.getContentHeight(this.width,this.width);

	int availableHeight=height-(contentOffset+contentEndY);

	contentX=startX;
	contentY=startY;
	contentWidth=width;
	this.availableHeight=availableHeight;

	if(content!=null) {
		content.setBounds(startY,startY+availableHeight);
	}
}


/**
 * isShown() reads App.focusedScreen, so it must be set here before later refresh calls test it.
 */
public void showNotify() {
	try {
		if(!initialized) {
			initialize();
		}
		App.focusedScreen=this;
		Widget[] panels=getPanels();
		for(int i=0;i<panels.length;i++) {
			Widget lh=panels[i];
			lh.canvas=this;
			lh.showNotify();
		}
		if(content!=null)
			content.showNotify();

		super.setFullScreenMode(true);
		int width=this.width;
		// Widgets whose layout was invalidated while hidden are laid out again at the screen width
		// before they are drawn.
		if(menuBar!=null && !menuBar.layoutValid)
			menuBar.layout(width,width);
		if(content!=null && !content.layoutValid)
			content.layout(width,width);
		if(panel!=null && !panel.layoutValid)
			panel.layout(width,width);
		if(titleBar!=null && !titleBar.layoutValid)
			titleBar.layout(width,width);
		if(footer!=null && !footer.layoutValid)
			footer.layout(width,width);
	} catch (Exception ee) {
		ee.printStackTrace();
	}
}

public void hideNotify() {
	// Clears the focus only if it is still this screen, so a screen shown before this one was
	// hidden keeps it.
	if(App.focusedScreen==this)
		App.focusedScreen=null;
	Widget[] panels=getPanels();
	for(int i=0;i<panels.length;i++) {
		Widget lh=panels[i];
		lh.hideNotify();
	}
	if(content!=null)
		content.hideNotify();

}

/**
 * style must not be null. The content also receives the style.
 */
public void applyStyle(KeyedRecord style) {
	this.style=style;
	background=style.background;
	overlay=style.border;
	if(content!=null) {
		content.applyStyle(style,true);
	}
	// centered needs both flag bits 0x30, and rightAligned needs 0x20 without centered.
	centered=(style.flags&0x30)==0x30;
	rightAligned=(!centered) && ((style.flags&0x20)==0x20);
	String logoPath=this.style.getText(52);
	if(logoPath==null) logo=null;
	else try {
			// If loading throws, logo keeps its earlier value. Missing offsets under keys 53 and
			// 54 also keep their earlier values.
			logo=App.loadImage(logoPath,null,true);
			Integer left=this.style.getInteger(53);
			if(left!=null) logoX=left.intValue();
			Integer top=this.style.getInteger(54);
			if(top!=null) logoY=top.intValue();
		} catch(IOException ex) {}
}

public boolean needsRepaint() {
	if(!initialized)
		return false;
	try {
		// Uses |= rather than || so that every widget's animate() runs on each poll, even after
		// one has already asked for a repaint.
		boolean result=false;
		if(background!=null)
			result=background.animate();


		if(menuBar!=null)
			result|=menuBar.animate();
		if(content!=null)
			result|=content.animate();
		if(panel!=null)
			result|=panel.animate();
		if(titleBar!=null)
			result|=titleBar.animate();
		if(footer!=null)
			result|=footer.animate();
		return result;
	} catch(Exception ee) {
	}
	return false;
}

private boolean pending=false;
public boolean painted=false;

public void paint(Graphics g) {
	// ee records the last drawing stage reached, so the error message shows where painting failed.
	int ee=0;
	try {
		ee=1;
		ee=2;
		ee=4;
		if(background!=null)
			background.draw(0,0,width,fullHeight,g);
		else {
			g.setColor(0xFFFFFF);
			g.fillRect(0,0,width,fullHeight);
		}

		ee=5;
		int y=0;
		if(titleBar!=null && titleVisible) {
			titleBar.paint(0,y,0,width,g);
			y+=titleHeight;
		}
		if(header!=null) {
			header.paint(0,y,0,width,g);
			y+=headerHeight;
		}
		if(hasExtraBar) {
			extraBar.paint(0,y,0,width,g);
			y+=extraHeight;
		}
		ee=6;
		// Limits content drawing to the band between the stacked top bars and viewHeight, then
		// restores the full clip for the footer, the overlay and the menu.
		g.setClip(0,y,width,viewHeight-y);
		paintContent(g);
		ee=7;
		g.setClip(0,0,width,fullHeight);
		ee=8;
		if(footer!=null)
			footer.paint(0,contentY+availableHeight,0,width,g);
		if(overlay!=null) overlay.paintRegion(0,0,width,viewHeight,g);
		ee=9;
		if(menuBar!=null) {
			menuBar.paint(0,viewHeight,0,width,g);
			// While the menu is open, the arrow flags come from the menu bar and replace those
			// that paintContent() set for the form.
			if(menuBar.menuOpen) {
				hasArrows=menuBar.hasScrollDown;
				arrowUp=menuBar.hasScrollUp;
				arrowDown=menuBar.hasMoreItems;
			}
		}
		ee=10;
		if(hasArrows) {
			g.setColor(arrowColor);
			int ax=arrowX;
			int ay=arrowY;
			int size=arrowSize;
			int half=size/2;
			// The up triangle fills the upper half with its apex at arrowY. The down triangle
			// fills the lower half with its apex at arrowY+size, and the two leave a two-pixel gap
			// between them.
			if(arrowUp) g.fillTriangle(ax,ay+half-1,ax+size,ay+half-1,ax+half,ay);
			if(arrowDown) g.fillTriangle(ax,ay+half+1,ax+size,ay+half+1,ax+half,ay+size);
		}
		if(logo!=null)
			g.drawImage(logo,logoX,logoY,Graphics.TOP|Graphics.LEFT);
	} catch(Exception ex) {
		System.out.println("Screen unable to paint screen where ee="+ee+" ("+getClass().getName()+"):"+ex);
	}
	painted=true;
}

public void paintContent(Graphics g) {
	int ee=0;
	try {
		int y=contentY;
		int x=contentX;
		int height=availableHeight;
		int width=contentWidth;
		ee=1;
		int my=content.getContentHeight(width,width);
		ee=2;
		hasArrows=false;
		// Content taller than the area shows scroll arrows instead of being aligned. Otherwise,
		// for a height of 200 and content of 120, centering adds 40 to y and right alignment adds
		// 80.
		if(my>height) {
			hasArrows=true;
			arrowUp=content.scrollOffset!=0;
			arrowDown=content.scrollOffset+my>height;
		} else if(centered)
			y+=(height-my)/2;
		else if(rightAligned)
			y+=(height-my);
		ee=3;
		content.paintContent(x,y,x,x+width,g);
	} catch(Exception ex) {
		System.out.println("Screen unable to paintmyscreen where ee="+ee+" ("+getClass().getName()+"):"+ex);
	}
}

public String getTitle() {
	if(titleBar==null) return null;
	return titleBar.getText();
}

public void setTitle(String title) {
	applyTitle(title,null);
}

/**
 * A null title removes the bar and frees its height. Either way the content is laid out again so
 * it moves up or down.
 */
public void applyTitle(String title,KeyedRecord titleStyle) {
	if(title!=null) {
		titleBar=new TextItem(null,title,App.titleFont);
		titleBar.canvas=this;
		if(titleStyle!=null)
			titleBar.setStyle(titleStyle);
		titleHeight=titleBar.getContentHeight(width,width);
	} else {
		titleBar=null;
		titleHeight=0;
	}


	layoutContent(0,0,width,viewHeight);
	if(initialized && isShown())
		DisplayHelper.refresh(this);
}

/**
 * The menu bar sees the key first. If it consumes the key, the screen refreshes. If keyPressedMenu
 * is set, the key stops there without a refresh.
 */
public synchronized void keyPressed(int key) {
	try {
		int gameKey=-1;
		if(menuBar!=null) {
			if(menuBar.keyPressed(key,0)) {
				DisplayHelper.refresh(this);
				return;
			}
			if(menuBar.keyPressedMenu)
				return;
		}

		if(gameKey==-1)
			gameKey=getGameAction(key);
		boolean processed=processKey(key,gameKey);
		// An unprocessed key code -11 triggers the remembered BACK command, if there is one.
		if(!processed && key==-11 && backCommand!=null) {
			dispatchCommand(backCommand);
			processed=true;
		}
		if(processed)
			DisplayHelper.refresh(this);
	} catch(Exception ex) {
		ex.printStackTrace();
	}
}

@Override
public void keyRepeated(int keyCode) {
	// Held keys repeat the same action as a fresh press.
	keyPressed(keyCode);
}
public void keyReleased(int keyCode) {
}
public abstract String getScreenName();
public Widget[] getPanels() {
	return new Widget[0];
}

/**
 * The default hands the key and its game action to the content form, so a screen built without
 * content must override this.
 */
public boolean processKey(int key,int gameKey) {
	return content.keyPressed(key,gameKey);
}

/**
 * The listener is stored in the wrapper, which reaches it only after the active menu has declined
 * the command.
 */
public void setCommandListener(CommandListener cl) {
	commandListener.listener=cl;
}

public void addCommand(Command cmd) {
	// BACK commands are remembered for the key fallback in keyPressed(), and the menu bar still
	// lists them.
	if(cmd.getCommandType()==Command.BACK) {
		backCommand=cmd;
	}
	if(menuBar!=null) {
		menuBar.addCommand(cmd);
		if(isShown())
			DisplayHelper.refresh(this);
	}
}

public void removeCommand(Command cmd) {
	if(menuBar!=null) {
		menuBar.removeCommand(cmd);
		if(isShown())
			DisplayHelper.refresh(this);
	}
}

public void addMenu(Widget lh) {
	// Only one menu is tracked at a time. Its commands are copied into the menu bar and taken out
	// again by removeMenu().
	activeMenu=lh;
	if(lh.commandList!=null) {
		Command[] array=(Command[])lh.commandList.toArray(new Command[lh.commandList.size()]);
		for(int j=0;j<array.length;j++) {
			Command cmd=array[j];
			if(menuBar!=null)
				menuBar.addCommand(cmd);
		}
	}
	if(isShown())
		DisplayHelper.refresh(this);
}

public void removeMenu(Widget lh) {
	if(lh.commandList!=null) {
		Command[] array=(Command[])lh.commandList.toArray(new Command[lh.commandList.size()]);
		for(int j=0;j<array.length;j++) {
			Command cmd=array[j];
			if(menuBar!=null)
				menuBar.removeCommand(cmd);
		}
	}
	activeMenu=null;
	if(isShown())
		DisplayHelper.refresh(this);
}

public void dispatchCommand(Command cmd) {
	if(commandListener!=null)
		try {
			// Exceptions thrown by a listener are printed rather than passed back to the key
			// handler.
			commandListener.commandAction(cmd,this);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
}


public void setFullScreenMode(boolean fullScreenMode) {
	// The platform mode stays full screen from the constructor. This flag only hides the title and
	// lets the view take the whole height instead of stopping above the menu.
	titleVisible=!fullScreenMode;
	if(fullScreenMode)
		viewHeight=fullHeight;
	else viewHeight=normalHeight;
	DisplayHelper.refresh(this);
}

public void sizeChanged(int w,int h) {
	// Before initialize() the menu height is unknown, so the change is ignored and initialize()
	// measures everything itself later.
	if(!initialized)
		return;
	fullHeight=h;
	viewHeight=fullHeight-menuHeight;
	normalHeight=viewHeight;
	arrowY=h-arrowSize-1;
	layoutContent(0,0,width,viewHeight);
}



public void updateItem(Widget lh) {
	// Reinserts the item at its own index so the form rebuilds its entry. Items not in the content
	// are ignored.
	int index=content.items.indexOf(lh);
	if(index!=-1) {
		content.replaceItem(index,lh);
		return;
	}
}

public boolean isShown() {
	// A screen counts as shown only while it is the focused screen set in showNotify().
	return App.focusedScreen==this;
}

public static Widget getActiveMenu(AbstractScreen screen) {
	return screen.activeMenu;
}
}

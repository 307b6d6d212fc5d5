/*
 * Shows a list of string items in a popup menu on a canvas screen and turns key presses into
 * command callbacks that are delivered later. While pendingPaint is true, key presses move the
 * selection, change the volume, or close the menu and record which soft key was used. paint keeps
 * drawing the menu until the menu reports settled, which clears pendingPaint. needsRepaint, polled
 * after that, hands the recorded command to the listener set through setCommandListener. reset
 * reuses the same instance for a new title and item list, and focus changes switch the menu's
 * sound on or off.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MenuScreen
  extends AbstractScreen
  implements CommandListener, MenuListener
{
  /**
   * Stays true while the menu still has to be drawn, and it also gates all key handling; paint
   * clears it once menu.settled is true.
   */
  private boolean pendingPaint = true;
  private boolean sized = false;

  private int clipWidth, clipHeight, markHeight;

  private String[] items;
  private PopupMenu menu;

  /**
   * Set by a soft key or FIRE in keyPressed and consumed once in needsRepaint.
   */
  private boolean commandPending = false;
  private boolean useRightCommand = false;

  private Command leftCommand, rightCommand;

  private CommandListener commandListener;
  
  public MenuScreen(String title, Command right, Command left,
    String[] items, KeyedRecord st)
  {
    super(title, st, true);
    this.menu = new PopupMenu(null, 1, commandListener,
      leftCommand, new String[] {"a"}, false, App.settings
    );
    this.items = items;
    rightCommand = right;
    leftCommand = left;
    menu.setItems(items);
    menu.reset();
  }

  public void reset(String title, Command right, Command left,
    String[] items)
  {
    setTitle(title);
    this.items = items;
    this.pendingPaint = true;
    // Clearing sized makes the next paint measure the clip area again.
    this.menu.selectedIndex = 0;
    this.sized = false;
    rightCommand = right;
    leftCommand = left;
    menu.setItems(items);
    menu.reset();
  }
  
  public void setCommandListener(CommandListener cl) {
    this.commandListener = cl;
  }

  public void paint(Graphics g) {
    super.paint(g);

    if(!sized) {
      // The clip size is captured on the first paint only, because the clip restored before each
      // menu paint is built from these values.
      clipWidth = g.getClipWidth();
      clipHeight = g.getClipHeight();
      sized = true;

      GlyphText t = BitmapFont.load("/menu-selected.bmf").createText("X");
      this.markHeight = t.getTotalHeight();
    }


    if(pendingPaint) {
      g.setClip(0, 0, clipWidth, clipHeight); // restore the full-screen clip
      menu.paint(g, clipWidth, clipHeight);
      if(menu.settled) pendingPaint = false;
    }
  }

  // Intentionally empty.
  public void commandAction(Command c, Displayable s) {
  }
  
  public void keyPressed(int key) {
    super.keyPressed(key);
    
    int gameAction = 0;
    try {
      gameAction = getGameAction(key);
    }
    catch (Exception e) { e.printStackTrace(); }

    // Once the menu has settled, every key below is ignored.
    if(pendingPaint) {
      // -6 / -7: left / right soft keys
      if(key == -6 && leftCommand !=null && menu.ready && menu.opened) {
        // Closing requires both menu.ready and menu.opened, so a second soft-key press after the
        // menu closes does nothing.
        DisplayHelper.suspend(this);
        menu.opened = false;
        commandPending = true;
        useRightCommand = false;
      }
      else
      if((key == -7 || gameAction == Canvas.FIRE) && rightCommand !=null && menu.ready && menu.opened) {
        DisplayHelper.suspend(this);
        menu.opened = false;
        useRightCommand = true;
        commandPending = true;
      }
      
      if(gameAction == Canvas.RIGHT) {
        menu.volumeUp();
      }
      if(gameAction == Canvas.LEFT) {
        menu.volumeDown();
      }
      
      if(gameAction == Canvas.UP) {
        menu.moveUp();
        updateItem(menu);
      }
      if(gameAction == Canvas.DOWN) {
        menu.moveDown();
      }
    }
  }


  /**
   * The byte cast wraps indices above 127; for example, 128 becomes -128.
   */
  public byte getSelectedIndex() { return (byte)menu.selectedIndex; }

  public boolean needsRepaint() {
    // The command is delivered only after paint has cleared pendingPaint. Resetting commandPending
    // first makes the command fire at most once for each key press.
    if(commandPending && !pendingPaint) {
      commandPending = false;
      if(useRightCommand && menu.ready && menu.opened) {
        if(rightCommand !=null) {
          commandListener.commandAction(rightCommand, this);
        }
      }
      else {
        if(leftCommand != null) {
          commandListener.commandAction(leftCommand, this);
        }
      }
    }

    // Always returns true, so the caller repaints on every poll.
    return true;
  }

  public String getScreenName() {
    return null;
  }

  public void setFocused(boolean focused) {
    menu.setSoundEnabled(focused);
  }
}

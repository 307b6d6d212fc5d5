/*
 * Builds the soft-key bar at the bottom of a screen: a left button, a right button, and a pop-up
 * menu that appears when the left key holds more than one command. addCommand and removeCommand
 * sort commands into three places. rightCommand holds one BACK or CANCEL command on the right key,
 * and singleCommand holds a lone command on the left key. Once a second left-side command arrives,
 * both move into the commands list with a matching TextItem in menuView at the same index, ordered
 * by priority. keyPressed opens, navigates and closes the menu and dispatches the chosen command
 * to the canvas, and sizeChanged then relabels both buttons for the open or closed state and sizes
 * the bar.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuBar extends Widget {

    /**
     * Menu commands in display order. Index i is kept matching row i of menuView, which keyPressed
     * relies on to map the focused row back to its command.
     */
    private final CommandList commands;
    private final FormItem menuView;

    public boolean menuOpen;

    /**
     * The lone left-key command while no menu list exists; it is cleared once commands form a
     * list.
     */
    private Command singleCommand;
    private final SoftButton leftButton;
    /**
     * Command bound to the right soft key, chosen from BACK and CANCEL commands.
     */
    private Command rightCommand;
    private final SoftButton rightButton;
    private int menuTop;
    private int menuY;
    private int menuHeight;
    /**
     * Set by keyPressed whenever the key code is one of the two soft keys, whether or not the
     * press was consumed.
     */
    public boolean keyPressedMenu;
    public boolean hasMoreItems;
    public boolean hasScrollUp;
    public boolean hasScrollDown;

    private Image optionsImage;
    private boolean hasLabels;
    private Image leftImage;
    private Image rightImage;
    private int leftLabelY;
    private int rightLabelY;

    /**
     * The menu view is a FormItem parented to this bar so its own invalidation reaches the bar;
     * both buttons left-align their content.
     */
    public MenuBar(AbstractScreen canvas, KeyedRecord style) {
        super(style);
        this.canvas = canvas;

        commands = new CommandList();

        menuView = new FormItem(true, Defaults.noStyle);
        menuView.canvas = canvas;
        menuView.parent = this;

        rightButton = new SoftButton(null, null, Defaults.rightButtonStyle);
        rightButton.setAlignment(Graphics.LEFT);

        leftButton = new SoftButton(null, null, Defaults.leftButtonStyle);
        leftButton.setAlignment(Graphics.LEFT);
    }

    public void addCommand(Command c) {

        int type = c.getCommandType();
        int priority = c.getPriority();

        // The first BACK or CANCEL command takes the right key outright. A later one with a lower
        // priority value displaces it, and the displaced command continues below as an ordinary
        // menu command. Example: Back with priority 2 holds the key and Cancel arrives with
        // priority 1, so Cancel takes the key and Back goes into the menu.
        if (type == Command.BACK || type == Command.CANCEL) {
            if (rightCommand == null) {
                rightCommand = c;
                rightButton.setImage((Image) null);
                rightButton.setText(c.getLabel());

                // Only a bar that has already been laid out needs marking stale and a repaint; an
                // unlaid bar picks up the change at its first layout.
                if (layoutValid) {
                    layoutValid = false;
                    updateScreen();
                }
                return;
            } else {
                if (rightCommand.getPriority() > priority) {
                    Command tmp = rightCommand;
                    rightCommand = c;
                    rightButton.setText(c.getLabel());
                    c = tmp;
                    priority = c.getPriority();
                }
            }
        }

        // A second left-side command turns the single command into the first menu row; the new one
        // is then placed among the rows by priority.
        if (singleCommand != null) {
            // Switched to a menu. Move single command (if any) to list
            TextItem item = new TextItem(null, singleCommand.getLabel(),
                    3, Defaults.noStyle);
            commands.add(singleCommand);
            menuView.append(item);
            singleCommand = null;
        } else if (commands.size() == 0) {
            singleCommand = c;
            leftButton.setText(c.getLabel());
            if (layoutValid) {
                layoutValid = false;
                updateScreen();
            }
            return;
        }

        TextItem item = new TextItem(null, c.getLabel(),
                3, Defaults.noStyle);

        // Inserts before the first command with a larger priority value, so lower values come
        // first and equal priorities keep arrival order. Example: priorities 1, 3, 5 and a new 3
        // give 1, 3, new 3, 5.
        if (commands.size() != 0) {

            Command[] cmdlist = (Command[]) commands.toArray(new Command[commands.size()]);
            boolean added = false;
            for (int i = 0; i < cmdlist.length; i++) {
                if (cmdlist[i].getPriority() > priority) {
                    commands.insert(i, c);
                    menuView.insert(i, item);
                    added = true;
                    break;
                }
            }

            if (!added) {
                commands.add(c);
                menuView.append(item);
            }
        } else {
            commands.add(c);
            menuView.append(item);
        }
        if (layoutValid) {
            layoutValid = false;
            updateScreen();
        }
    }

    public void removeCommand(Command c) {

        // Removing the lone left command just clears it; the right key and the menu stay as they
        // are.
        if (c == singleCommand) {
            singleCommand = null;
            if (layoutValid) {
                layoutValid = false;
                updateScreen();
            }
            return;
        }

        if (c == rightCommand) {
            rightCommand = null;

            // When the right command goes and a single left command exists, that command moves to
            // the right key if it is itself BACK or CANCEL, and the method returns without
            // searching the menu.
            if (singleCommand != null) {
                int type = singleCommand.getCommandType();
                if (type == Command.BACK || type == Command.CANCEL) {
                    rightCommand = singleCommand;
                    rightButton.setText(singleCommand.getLabel());
                    singleCommand = null;
                }
                if (layoutValid) {
                    layoutValid = false;
                    updateScreen();
                }
                return;
            } else {

                // Check for lowest priority back/cancel
                Command[] cmdlist = (Command[]) commands.toArray(new Command[commands.size()]);
                // Otherwise promotes the BACK or CANCEL menu entry with the lowest priority value
                // below 1000 to the right key, removing it and its row; on a tie the earlier entry
                // wins because the comparison is strict.
                int lowest = 1000;
                int index = -1;
                for (int i = 0; i < cmdlist.length; i++) {
                    Command check = cmdlist[i];
                    int type = check.getCommandType();
                    if ((type == Command.BACK || type == Command.CANCEL)
                            && check.getPriority() < lowest) {
                        lowest = check.getPriority();
                        index = i;
                    }
                }
                if (index != -1) {
                    rightCommand = (Command) commands.removeAt(index);
                    rightButton.setText(rightCommand.getLabel());
                    menuView.removeItem(index);
                }
            }
        }

        // Removes the command and its row at the same index so the two lists stay aligned.
        int ix = commands.indexOf(c);
        if (ix != -1) {
            commands.removeAt(ix);
            menuView.removeItem(ix);
        }

        // A menu left with one entry collapses into a single left-key command, so the left key
        // fires it directly instead of opening a one-row menu.
        if (commands.size() == 1) {
            // Switch from a menu to a single command
            Command c2 = (Command) commands.removeAt(0);
            menuView.removeItem(0);
            this.singleCommand = c2;
            leftButton.setText(c2.getLabel());
        }

        if (layoutValid) {
            layoutValid = false;
            updateScreen();
        }
    }

    public void sizeChanged(int firstLineWidth, int lineWidth) {

        if (menuOpen) {

            // While open, the menu spans from the title's bottom to the view height and is laid
            // out at two thirds of the screen width. It is then bottom-aligned so a short menu
            // sits just above the bar, clamped at the title. Example: view height 280, title 20
            // and rows 100 tall give menuTop 180, while rows 300 tall clamp menuTop to 20.
            int top = canvas.titleHeight;
            int bottom = ((AbstractScreen) canvas).viewHeight;
            menuY = top;
            menuView.setBounds(top, bottom);
            menuHeight = (((AbstractScreen) canvas).width) * 2 / 3;
            int itemHeight = menuView.getContentHeight(menuHeight, menuHeight);

            menuTop = bottom - itemHeight;
            if (menuTop < top) {
                menuTop = top;
            }

            // Scroll hints: up when the list is scrolled, more when the rows pass the visible span
            // and focus is not on the last row, and down when either holds.
            hasScrollUp = (menuView.scrollOffset != 0);
            hasMoreItems = (menuView.scrollOffset + itemHeight > bottom - top)
                    && menuView.focusIndex != commands.size() - 1;
            hasScrollDown = hasScrollUp || hasMoreItems;

            // While open, the keys read Select and Cancel; with an image set, the text shows only
            // when hasLabels is true.
            if (leftImage != null) {
                leftButton.setImage(leftImage);
                if (hasLabels) {
                    leftButton.setText("Select");
                } else {
                    leftButton.setText((String) null);
                }
            } else {
                leftButton.setImage((Image) null);
                leftButton.setText("Select");
            }

            if (rightImage != null) {
                rightButton.setImage(rightImage);
                if (hasLabels) {
                    rightButton.setText("Cancel");
                } else {
                    rightButton.setText((String) null);
                }
            } else {
                rightButton.setText("Cancel");
            }
        } else {
            // While closed, the right key shows its command's label and the left key shows Options
            // only when a menu list exists; a single command keeps the label addCommand gave it.
            hasScrollDown = false;
            if (rightCommand != null) {
                rightButton.setText(rightCommand.getLabel());
                rightButton.setImage((Image) null);
            }

            if (commands.size() > 0) {
                if (optionsImage != null) {
                    leftButton.setImage(optionsImage);
                    if (hasLabels) {
                        leftButton.setText("Options");
                    } else {
                        leftButton.setText((String) null);
                    }
                } else {
                    leftButton.setImage((Image) null);
                    leftButton.setText("Options");
                }
            }
        }

        // Each button gets half the line, or the whole line when the bar is closed and has no
        // right command. minHeight is raised to the taller button's height but never lowered, and
        // each label offset bottom-aligns the shorter button. Example: buttons 14 and 18 tall give
        // minHeight 18, leftLabelY 4 and rightLabelY 0.
        int buttonWidth = lineWidth / 2;
        if (!menuOpen && rightCommand == null) {
            buttonWidth = lineWidth;
        }

        int minh = leftButton.getContentHeight(buttonWidth, buttonWidth);
        int rightMinH = rightButton.getContentHeight(buttonWidth, buttonWidth);
        if (rightMinH > minh) {
            minh = rightButton.contentHeight;
        }

        if (minh > minHeight) {
            minHeight = minh;
        }

        leftLabelY = minHeight - leftButton.contentHeight;
        rightLabelY = minHeight - rightButton.contentHeight;

        // The bar always claims the full line width.
        assignedWidth = lineWidth;
    }

    public void paint(int x, int y,
            int left, int right, Graphics g) {
        if (menuOpen) {
            // The menu is drawn above the bar's own area, so the clip is switched to the region
            // from menuY to the view height and restored afterwards so later painting is not
            // clipped.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();

            g.setClip(0, menuY, ((AbstractScreen) canvas).width, ((AbstractScreen) canvas).viewHeight - menuY);
            menuView.paintContent(0, menuTop, 0, menuHeight, g);
            g.setClip(clipX, clipY, clipWidth, clipHeight);

            // A command with an empty label hides its key's button; the right button is placed
            // flush with the right edge.
            if (singleCommand == null || !singleCommand.getLabel().equals("")) {
                leftButton.paintContent(x, y + leftLabelY,
                        left, right, g);
            }

            int rightButtonX = right - rightButton.contentWidth;
            if (rightCommand == null || !rightCommand.getLabel().equals("")) {
                rightButton.paintContent(rightButtonX, y + rightLabelY,
                        left, right, g);
            }
        } else {

            // When closed, the left key is drawn only if there is a menu to open or a command to
            // fire.
            if ((menuView.size() > 0 || singleCommand != null)
                    && (singleCommand == null || !singleCommand.getLabel().equals(""))) {
                leftButton.paintContent(x, y + leftLabelY,
                        left, right, g);
            }

            if (rightCommand != null) {
                int rightButtonX = right - rightButton.contentWidth;
                if (!rightCommand.getLabel().equals("")) {
                    rightButton.paintContent(rightButtonX, y + rightLabelY,
                            left, right, g);
                }
            }
        }
    }

    public String getTypeName() {
        return "menubar";
    }

    /**
     * Handles soft key -7 (right), soft key -6 (left) and, while the menu is open, navigation
     * keys, returning true when the press was consumed. Clearing layoutValid makes the next layout
     * rerun sizeChanged, which relabels the keys.
     */
    public boolean keyPressed(int keyCode, int gameAction) {
        keyPressedMenu = false;

        // -6 and -7 are the left and right soft keys
        if (keyCode == -6) {
            keyPressedMenu = true;
        } else if (keyCode == -7) {
            keyPressedMenu = true;
        }

        // The right key closes an open menu, otherwise fires the right command.
        if (keyCode == -7) {
            if (menuOpen) {
                menuOpen = false;
                layoutValid = false;
                return true;
            } else if (rightCommand != null) {
                canvas.dispatchCommand(rightCommand);
                return true;
            }
        } else if (keyCode == -6) {

            // The left key picks the focused menu row, else fires the lone left command, else
            // opens the menu, in that order.
            if (menuOpen) {
                Command option = (Command) commands.get(menuView.focusIndex);
                canvas.dispatchCommand(option);
                menuOpen = false;
                layoutValid = false;
                return true;
            }

            if (singleCommand != null) {
                canvas.dispatchCommand(singleCommand);
                return true;
            }

            if (commands.size() > 0) {
                menuOpen = true;
                layoutValid = false;
                return true;
            }
        } else if (menuOpen) {
            // A zero key code means the caller passed only a game action, so that action is used
            // as given. FIRE picks the focused row like the left key; other keys go to the menu
            // list, and a consumed key forces relayout so the scroll hints update.
            int action = (keyCode != 0) ? canvas.getGameAction(keyCode) : gameAction;
            if (action == Canvas.FIRE) {
                int index = menuView.focusIndex;
                Command cmd = (Command) commands.get(index);
                canvas.dispatchCommand(cmd);
                menuOpen = false;
                layoutValid = false;
                return true;
            } else {
                boolean ret = menuView.keyPressed(keyCode, action);
                if (ret) {
                    layoutValid = false;
                }
                return ret;
            }
        }

        return false;
    }

    public void setStyle(KeyedRecord style) {
        super.setStyle(style);
    }

    /**
     * Advances every animated part and returns true if any of them did, so the caller knows to
     * repaint; the menu animates only while open.
     */
    public boolean animate() {
        boolean b = false;

        if (background != null) {
            b |= background.animate();
        }

        if (menuOpen) {
            b |= menuView.animate();
        }

        if (leftButton != null) {
            b |= leftButton.animate();
        }

        if (rightButton != null) {
            b |= rightButton.animate();
        }

        return b;
    }
}

/*
 * Holds a list of ChoiceItem children in one of three modes chosen by the type code: 1 single
 * selection, 2 multiple selection with Mark and Unmark commands, 3 popup, which requires
 * overrideKeys. A selection can come from FIRE, from the number keys 1 to 9, or from commands
 * routed through handleCommand. In single mode setSelected clears the previous item and records
 * the new index; in popup mode the focused index counts as the selection. After a choice, a host
 * ChoiceForm is dismissed for the non-popup types, and popup types dispatch the select command, or
 * the default command, to the screen. Commands not handled here go on to the target set with
 * setListener.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ChoiceGroup extends FormItem implements CommandTarget {

    /**
     * Shared static commands, added only to multiple groups; handleCommand matches them by
     * identity.
     */
    public static final Command markCommand = new Command("Mark", Command.ITEM, 9);
    public static final Command unmarkCommand = new Command("Unmark", Command.ITEM, 10);
    /**
     * Defaults to 0, so the first single-mode setSelected also deselects item 0 before selecting
     * the new item.
     */
    private int selectedIndex;
    private boolean multiple;
    private int choiceType;
    private boolean popup;
    private Command selectCommand;
    private CommandTarget listener;

    public ChoiceGroup(String label, int p_choiceType, String[] stringElements, Image[] imageElements, KeyedRecord style, boolean overrideKeys) {
        // createChoices builds one item per string before the main constructor runs.
        this(label, p_choiceType, createChoices(stringElements, imageElements, p_choiceType, style), style, overrideKeys);

    }

    public ChoiceGroup(String label, int p_choiceType, ChoiceItem[] choiceItems, KeyedRecord style, boolean overrideKeys) {
        super(label, false, style, -1, -1);

        switch (p_choiceType) {
            case 1:	// exclusive
                break;
            case 2:	// multiple
                this.multiple = true;
                break;
            case 3:	// popup
                if (!overrideKeys) {	// popup is supported only with overrideKeys
                    throw new IllegalArgumentException();
                }

                this.popup = true;
                this.dirty = true;
                break;
            default:
                throw new IllegalArgumentException();
        }

        this.choiceType = p_choiceType;

        for (int i = 0; i < choiceItems.length; i++) {
            appendChoice(choiceItems[i]);
        }

        if (p_choiceType == 2) {
            addCommand(markCommand);
            addCommand(unmarkCommand);
        }

        // Registers the group as the base-class listener so its commands reach handleCommand; the
        // private listener field is a separate target for commands the group does not handle.
        super.listener = this;
    }

    private static ChoiceItem[] createChoices(
            String[] stringElements,
            Image[] imageElements,
            int choiceType,
            KeyedRecord style) {
        ChoiceItem[] choiceItems;

        // A null image array is allowed, but a given one must match the strings one for one.
        if (imageElements != null && imageElements.length != stringElements.length) {
            throw new IllegalArgumentException();
        }

        choiceItems = new ChoiceItem[stringElements.length];

        for (int i = 0; i < stringElements.length; i++) {
            Image image = null;
            if (imageElements != null) {
                image = imageElements[i];
            }
            choiceItems[i] = new ChoiceItem(stringElements[i], image, choiceType, style);
        }

        return choiceItems;
    }

    public int appendChoice(ChoiceItem choice) {
        return appendChoice(choice, null);
    }

    public int appendChoice(ChoiceItem choice, KeyedRecord style) {
        append(choice);
        if (style != null)
            choice.setStyle(style);

        // The new choice's index is the last position in items after append.
        return items.size() - 1;
    }

    /**
     * Returns -1 for multiple groups and empty groups; popup groups report the focused index, not
     * the stored selection.
     */
    public int getSelectedIndex() {
        if (!multiple && (items.size() != 0)) {
            if (popup) {
                return focusIndex;
            } else {
                return selectedIndex;
            }
        } else {
            return -1;
        }
    }

    /**
     * In multiple mode each item is set independently; in single mode a request to deselect is
     * ignored, so this call never leaves the group with nothing selected.
     */
    public void setSelected(int elementNum, boolean selected) {
        ChoiceItem item;

        if (multiple) {
            item = (ChoiceItem) items.get(elementNum);
            item.setSelected(selected);
        } else {
            if (!selected) {
                return;
            }

            if (selectedIndex != -1) {
                item = (ChoiceItem) items.get(selectedIndex);
                item.setSelected(false);
            }

            item = (ChoiceItem) items.get(elementNum);
            item.setSelected(true);
            selectedIndex = elementNum;

            // When attached and a layout is pending, the item is reshown at once; otherwise the
            // group is marked dirty and focus is remembered on the new item.
            if (attached) {
                if (pendingLayout) {
                    reshowItem(elementNum, item);
                } else {
                    dirty = true;
                    lastFocus = elementNum;
                }
            }
        }

        // A pending layout is consumed here and replaced by invalidate.
        if (pendingLayout) {
            pendingLayout = false;
            invalidate();
        }
    }

    public String getTypeName() {
        return "choicegroup";
    }

    public boolean keyPressed(int keyCode, int action) {
        if (items.size() == 0) {
            return false;
        }

        boolean handled = false;

        // The base class gets the key first, so only keys it leaves unhandled can change the
        // selection.
        handled = super.keyPressed(keyCode, action);

        if (!handled) {
            if (action == Canvas.FIRE && focusIndex != -1) {
                if (multiple) {
                    ((ChoiceItem) currentItem).toggle();
                } else {
                    setSelected(focusIndex, true);
                }

                // A non-popup group shown in a ChoiceForm closes it as soon as a choice is made.
                if (choiceType != 3 && getDisplayable() instanceof ChoiceForm) {
                    dismiss();
                }

                if (popup) {
                    AbstractScreen screen = getDisplayable();

                    if (screen != null) {
                        Command cmd;

                        // A popup falls back to the default command when no select command is set.
                        if (selectCommand != null) {
                            cmd = selectCommand;
                        } else {
                            cmd = Commands.defaultCommand;
                        }

                        screen.dispatchCommand(cmd);
                    }
                }

                return true;
            } else {
                // Digits 1 to 9 select items 0 to 8; e.g. KEY_NUM3 selects index 2 if there are at
                // least three items, and items past the ninth cannot be reached this way.
                if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                    int numericIndex = keyCode - Canvas.KEY_NUM1;

                    if (numericIndex < items.size()) {
                        setSelected(numericIndex, true);

                        if (choiceType != 3 && getDisplayable() instanceof ChoiceForm) {
                            dismiss();
                        }

                        if (popup) {
                            AbstractScreen screen = getDisplayable();

                            if (screen != null) {
                                Command cmd;

                                if (selectCommand != null) {
                                    cmd = selectCommand;
                                } else {
                                    cmd = Commands.defaultCommand;
                                }

                                screen.dispatchCommand(cmd);
                            }
                        }

                        return true;
                    }
                }
            }
        }

        return handled;
    }

    public void setSelectCommand(Command cmd) {
        this.selectCommand = cmd;
    }

    /**
     * The default, Mark and select commands all select the focused item; Unmark deselects it,
     * which does nothing in single mode but still dismisses a ChoiceForm.
     */
    public void handleCommand(Command cmd, Widget widget) {
        if (cmd == Commands.defaultCommand ||
                cmd == markCommand ||
                cmd == selectCommand) {
            if (focusIndex != -1) {
                setSelected(focusIndex, true);

                if (choiceType != 3 && getDisplayable() instanceof ChoiceForm) {
                    dismiss();
                }
            }
        } else if (cmd == unmarkCommand) {
            if (focusIndex != -1) {
                setSelected(focusIndex, false);

                if (choiceType != 3 && getDisplayable() instanceof ChoiceForm) {
                    dismiss();
                }
            }
        } else {
            if (listener != null) {
                listener.handleCommand(cmd, widget);
            }
        }
    }

    public void setListener(CommandTarget target) {
        this.listener = target;
    }
}

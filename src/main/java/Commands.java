/*
 * Wraps one ChoiceGroup, made in the constructor and appended to the screen's content. Entries,
 * selection and the default command all pass through to that group, and each entry takes the list
 * type given at construction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/** A list screen: its entries are the choices of a ChoiceGroup, which sends the select command when one is chosen. */
public class Commands extends AbstractScreen {

    public static final Command defaultCommand = List.SELECT_COMMAND;

    private final ChoiceGroup group;
    private final int type;

    public Commands(String title, int type, KeyedRecord style) {
        super(title, style, true);
        this.type = type;
        // The group has no title and starts empty; the type is kept so every later entry matches
        // it.
        group = new ChoiceGroup(null, type, new ChoiceItem[0], style, true);
        content.append(group);
    }

    /**
     * Returns the index that the group assigned to the new entry.
     */
    public int addEntry(String text, Image image, KeyedRecord style) {
        return group.appendChoice(new ChoiceItem(text, image, type, style));
    }

    /**
     * The group sends this command when an entry is chosen.
     */
    public void setDefaultCommand(Command command) {
        group.setSelectCommand(command);
    }

    public void setSelected(int index, boolean selected) {
        group.setSelected(index, selected);
    }

    public int getSelectedIndex() {
        return group.getSelectedIndex();
    }

    public String getScreenName() {
        return "list";
    }
}

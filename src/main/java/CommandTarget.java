import javax.microedition.lcdui.Command;

/** Receives the commands of an item: the item's own commands and its default command. */
public interface CommandTarget {

    void handleCommand(Command command, Widget source);
}

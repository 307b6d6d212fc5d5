/** A form screen: its items in the screen's content; its listener hears of each key and each item change. */
public class ChoiceForm extends AbstractScreen {

    private SelectionListener listener;

    public ChoiceForm(String title, KeyedRecord style) {
        super(title, style, true);
    }

    public void addItem(Widget item) {
        content.append(item);
    }

    public void addItemWithImage(Widget item, KeyedRecord style) {
        item.setStyle(style);
        content.append(item);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void clear() {
        content.setFocusIndex(-1);
        while (content.size() > 0) {
            content.removeItem(0);
        }
    }

    public void dismissItem(Widget item) {
        if (listener != null) listener.onSelected(item);
    }

    public void keyPressed(int key) {
        super.keyPressed(key);
        dismissItem(content.currentItem);
    }

    public String getScreenName() {
        return "form";
    }
}

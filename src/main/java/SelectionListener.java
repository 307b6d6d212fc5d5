/**
 * Callback that receives the widget that has just been selected.
 */
public interface SelectionListener {

    void onSelected(Widget widget);
}

/** A screen that the polling thread asks whether it must be painted again. */
public interface Repaintable {

    boolean needsRepaint();
}

/** A screen that shows an animated popup menu and runs its commands once the menu has closed. */
public interface MenuListener {
}

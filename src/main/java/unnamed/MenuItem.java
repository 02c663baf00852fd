package unnamed;

/** A labelled choice of the popup menu or the confirm dialog. */
public final class MenuItem {
    public String label;
    public InputListener action;

    public MenuItem(String label, InputListener action) {
        this.label = label;
        this.action = action;
    }
}

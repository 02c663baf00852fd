/*
 * Input action that, when performed, empties the text field it was built with.
 */
package unnamed;

public final class BackAction implements InputListener {

    private TextField target;

    BackAction(TextField target) {
        this.target = target;
    }

    public final void perform() {
        target.clear();
    }
}

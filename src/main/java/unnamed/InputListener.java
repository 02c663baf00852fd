/*
 * A single-method action callback; MenuItem pairs one with a label.
 */
package unnamed;

public interface InputListener {
    void perform();
}

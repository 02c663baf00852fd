/*
 * Pairs a label with an integer; InventoryItem prints each as "name: value".
 */
package unnamed;

public final class NamedValue {
    public String name;
    public int value;
}

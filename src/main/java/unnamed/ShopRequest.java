package unnamed;

/** One line of a shop purchase: kind (3 item, 4 potion), id and count. */
public final class ShopRequest {
    public int kind;
    public int id;
    public int count;

    public ShopRequest(int kind, int id, int count) {
        this.kind = kind;
        this.id = id;
        this.count = count;
    }
}

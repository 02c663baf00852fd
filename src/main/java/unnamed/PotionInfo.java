package unnamed;

/** Price and amount restored of a counted potion. */
public final class PotionInfo {

    public short price;
    public int amount;

    public PotionInfo(int price, int amount) {
        this.price = (short) price;
        this.amount = amount;
    }
}

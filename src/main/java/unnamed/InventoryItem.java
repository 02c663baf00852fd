package unnamed;

/** An item instance: bag, equipped, shop, storage or trade. kind 3 is an item, 4 a potion. */
public final class InventoryItem {
    public short id;
    public ItemTemplate template;
    public byte tableIndex;
    public short upgrade;
    public short durability;
    public short maxDurability;
    public short slot;
    public boolean shopItem;
    public boolean buyable;
    public short[] options = new short[10];
    public byte kind = 3;
    public int potionIndex;
    public boolean locked;
    public boolean detailsLoaded;
    public int durabilityTicks;
    public NamedValue[] details;

    /** Name, level and durability; with the details loaded, each named value on a line. */
    public final String getDescription(boolean selling) {
        StringBuffer sb = new StringBuffer(getSummary());
        sb.append("\nx0Độ bền: ").append(durability).append("/").append(maxDurability);
        if (details != null) {
            for (int i = 0; i < details.length; i++) {
                sb.append("\n").append(details[i].name).append(": ").append(details[i].value);
            }
        }
        if (selling) {
            sb.append("\nGiá bán lại: ").append(template.price / 5);
        }
        return sb.toString();
    }

    public final String getShopDescription() {
        if (kind == 4) {
            return GameAssets.potionNames[potionIndex] + "\nGiá: " + GameAssets.potionInfo[potionIndex].price;
        }
        return getSummary() + "\nx0Giá: " + template.price;
    }

    public final String getSummary() {
        StringBuffer sb = new StringBuffer(template.name);
        if (upgrade > 0) {
            sb.append(" +").append(upgrade);
        }
        sb.append("\nx1Cấp: ").append(template.level);
        return sb.toString();
    }

    /** The strength, agility and intellect the item asks, for SpeechBubble.setStats. */
    public final short[] getRequiredStats() {
        short[] source = template.options;
        return new short[]{source[5], source[6], source[7]};
    }
}

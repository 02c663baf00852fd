/*
 * A static table of the five class display names, one row for each class id from 0 to 4.
 */
package unnamed;

/** Class names, by [classId][currentIndex]. */
public final class ClassTable {

    /**
     * Each row holds one entry, so any value but 0 throws.
     */
    public static int currentIndex = 0;
    public static ClassTable[][] entries = {
        {new ClassTable("Kiếm khách")}, {new ClassTable("Cung thủ")}, {new ClassTable("Pháp sư")},
        {new ClassTable("Đạo sĩ")}, {new ClassTable("Võ sư")}};

    public String name;

    public ClassTable(String name) {
        this.name = name;
    }
}

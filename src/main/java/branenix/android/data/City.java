/*
 * Gives cities value equality: two City objects are equal when both their id and title match, and
 * hashCode combines the same two fields.
 */
package branenix.android.data;

public class City extends Entity {

    @Override
    public boolean equals(Object obj) {
        return this == obj || !(obj == null || !(obj instanceof City)) && ((City) obj).id == id && title.equals(((City) obj).title);
    }

    @Override
    public int hashCode() {
        int hash = id;
        return 31 * hash + (title != null ? title.hashCode() : 0);
    }

}

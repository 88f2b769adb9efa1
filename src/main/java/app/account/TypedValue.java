/*
 * Pairs a value with a Class; both references are final.
 */
package app.account;

public final class TypedValue {
    public final Object value;
    public final Class type;

    public TypedValue(Object value, Class type) {
        this.value = value;
        this.type = type;
    }
}

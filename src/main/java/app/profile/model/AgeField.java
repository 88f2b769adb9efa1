/*
 * Integer profile field named "age" whose value is mirrored into the int age by the constructor,
 * update and the copy constructor. sameValue compares visibility and age.
 */
package app.profile.model;

public class AgeField extends ProfileField<Integer> {
    public int age;

    public AgeField(final Integer age, final boolean visible) {
        super("age", age, visible);
        this.age = age;
    }

    @Override
    public void refreshLabel() {
        // Esta vacío
    }

    @Override
    public void update(Integer value, boolean visible) {
        super.update(value, visible);
        this.age = value;
    }

    @Override
    public boolean sameValue(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AgeField))
            return false;
        final AgeField other = (AgeField) o;
        return (this.visible == other.visible &&
            this.age == other.age);
    }

    public AgeField(AgeField other) {
        super(other);
        this.age = other.age;
    }
}

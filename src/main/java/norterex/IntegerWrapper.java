/*
 * Holds one Integer, which may be null, in a final field.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class IntegerWrapper {
    final Integer value;

    public IntegerWrapper(@Nullable Integer value) {
        this.value = value;
    }
}

package norterex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ProgressSubRangeTest {
    /**
     * A child at 1/2 of range(parent, 2, 5) moves the parent to 2.5 of 5.
     */
    @Test
    void childProgressIsScaledIntoItsRangeOfTheParent() {
        long[] last = new long[2];
        ProgressDialog parent = new ProgressDialog() {
            @Override
            public void setText(String text) {
            }

            @Override
            public void update(long value, long maxValue) {
                last[0] = value;
                last[1] = maxValue;
            }
        };

        ProgressSubRange.range(parent, 2, 5).update(1, 2);

        assertArrayEquals(new long[] {5, 10}, last);
    }

    /**
     * A value beyond its maximum breaks the progress rule and is reported, not passed on.
     */
    @Test
    void valueAboveMaximumIsAConsistencyError() {
        ProgressDialog range = ProgressSubRange.range(ProgressDialog.NONE, 0, 1);

        assertThrows(ConsistencyException.class, () -> range.update(3, 2));
    }
}

/*
 * Checks that the shared NeverCondition instance reports no match.
 */
package app.filter;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ConditionTest {
    @Test
    public void neverConditionNeverMatches() {
        assertFalse(Condition.NeverCondition.INSTANCE.matches());
    }
}

/*
 * Checks, under Robolectric, that StateAbbreviations.abbreviate turns "Washington, D.C." into "DC"
 * and lower-case "new york" into "NY", and returns an unmatched spelling such as "New-York"
 * unchanged.
 */
package com.calvafen.mobile.consumer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateAbbreviationsTest {
    @Test
    public void abbreviatesKnownStatesAndPassesOthersThrough() {
        assertEquals("DC", StateAbbreviations.abbreviate("Washington, D.C."));
        assertEquals("NY", StateAbbreviations.abbreviate("new york"));
        assertEquals("New-York", StateAbbreviations.abbreviate("New-York"));
    }
}

/*
 * Checks Common's fare calculators with fixed distances in metres, its rule that only the latest
 * request id is valid, and how system settings are loaded from the seeded database and then kept
 * in memory.
 */
package com.taldatec.wassalny_benha_rider;

import com.google.firebase.database.FirebaseDatabase;
import com.taldatec.wassalny_benha_rider.Common.Common;
import com.taldatec.wassalny_benha_rider.model.SystemSettings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the trip rests on: Common's prices, request ids and system settings. */
public class CommonTest extends AppTest {

    @Test
    public void economicFareIsFlatThenBandedByTheExcessDistance() {
        Common c = Common.getInstantce();
        // From 3000 m to 3500 m the fare rises by 0.5, and from 3500 m to 6000 m it rises by 11.
        assertEquals(8.5, c.calculateTripTotalPaymentForEconomic(3000), 0);
        assertEquals(9, c.calculateTripTotalPaymentForEconomic(3500), 0);
        assertEquals(20, c.calculateTripTotalPaymentForEconomic(6000), 0);
        // the multiplier drops above an excess of 5500 m
        assertEquals(34, c.calculateTripTotalPaymentForEconomic(9000), 0);
        // Here one metre more lowers the fare by 8, so the next band is a step down rather than a
        // continuation of the rise.
        assertEquals(26, c.calculateTripTotalPaymentForEconomic(9001), 0);
    }

    @Test
    public void bayadAndOtherCarTypesUseTheirOwnBases() {
        Common c = Common.getInstantce();
        // The "Back" variants cost more than the one-way ones for the same 10000 m: 35 against 27
        // for economic and 46 against 41 for seven passengers.
        assertEquals(17, c.calculateTripTotalPaymentByadForEconomic(5000), 0);
        assertEquals(27, c.calculateTripTotalPaymentByadForEconomic(10000), 0);
        assertEquals(35, c.calculateTripTotalPaymentByadForEconomicBack(10000), 0);
        assertEquals(23, c.calculateTripTotalPaymentMiddle(4000), 0);
        assertEquals(15, c.calculateTripTotalPaymentByadForMiddle(4000), 0);
        assertEquals(29, c.calculateTripTotalPaymentForSevenPassengers(6000), 0);
        assertEquals(41, c.calculateTripTotalPaymentByadForSeven(10000), 0);
        assertEquals(46, c.calculateTripTotalPaymentByadForSevenBack(10000), 0);
    }

    @Test
    public void malakiFareChargesBeyondTheBaseAndRoundsToHalf() {
        Common c = Common.getInstantce();
        // The arguments are a base payment of 10, 0.01 per metre, 1500 m covered by the base, an
        // out-of-city distance of 5500 m, a factor of 1.5 and then the trip distance. At 1000 m
        // the trip is still inside the base distance, so only 10 is charged.
        assertEquals(10f, c.calculateTripTotalForTonsyMan(10, 0.01f, 1500, 5500, 1.5f, 1000), 0);
        // 2000 m past the base at 0.01: 10 + 20 = 30
        assertEquals(30f, c.calculateTripTotalForTonsyMan(10, 0.01f, 1500, 5500, 1.5f, 3500), 0);
        // past outCityDistance the whole payment takes the percentage: 10 + 60 * 1.5 = 100
        assertEquals(100f, c.calculateTripTotalForTonsyMan(10, 0.01f, 1500, 5500, 1.5f, 7500), 0);
        // 10 + 12.3 = 22.3 rounds to 22.5
        assertEquals(22.5f, c.calculateTripTotalForTonsyMan(10, 0.01f, 1500, 5500, 1.5f, 2730), 0);
    }

    @Test
    public void onlyTheCurrentRequestIdIsValid() {
        Common c = Common.getInstantce();
        // No id has been generated yet, so -1 is refused.
        assertFalse(c.isValidRequestID(-1));
        long id = c.generateRequestID();
        assertTrue(c.isValidRequestID(id));
        // Generating a new id makes the earlier one invalid.
        c.generateRequestID();
        assertFalse(c.isValidRequestID(id));
        // After clearFromDB, -1 is still refused.
        c.clearFromDB();
        assertFalse(c.isValidRequestID(-1));
    }

    @Test
    public void systemSettingsAreFetchedOnceAndAnEmptyNodeGivesNull() {
        // A one-element array lets the lambda pass its result back to the test.
        SystemSettings[] got = new SystemSettings[1];
        Common.getInstantce().loadSystemSettings(s -> got[0] = s);
        await(() -> got[0] != null);
        // Both values come from the SystemSettings node in stubs/seed.json.
        assertEquals(20, got[0].getWaitTimeForEveryDriver());
        assertEquals(2f, got[0].getFindLimit(), 0);
        // The node is removed after the first load. The next load has no await before its
        // assertion, so its callback must have run at once from the kept settings and not from the
        // database.
        FirebaseDatabase.getInstance().getReference("SystemSettings").removeValue();
        SystemSettings cached = got[0];
        got[0] = null;
        Common.getInstantce().loadSystemSettings(s -> got[0] = s);
        assertEquals(cached, got[0]);
        // With the kept settings cleared, the next load reads the node that is now gone and passes
        // null. The called flag tells that null apart from a callback that has not run yet.
        Common.getInstantce().setSystemSettings(null);
        boolean[] called = {false};
        Common.getInstantce().loadSystemSettings(s -> {
            called[0] = true;
            got[0] = s;
        });
        await(() -> called[0]);
        assertNull(got[0]);
    }
}

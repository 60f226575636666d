/*
 * Checks that each of the six LedManager indicator setters returns true and stores the value it
 * was passed in ShadowLedNative's lights map, first 1 and then 0.
 */
package devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.device.LedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.IntPredicate;

@RunWith(RobolectricTestRunner.class)
public class LedManagerTest {
	@Test
	public void eachLightTurnsOnAndOff()
	{
		LedManager led = new LedManager(RuntimeEnvironment.getApplication());
		// names and setters are parallel arrays: names[i] must be the map key that setters[i]
		// writes, so both must keep the same order.
		String[] names = {"setIndicatorCamLed", "setIndicatorLcdPower", "setIndicatorLed2Green",
				"setIndicatorLed2Red", "setIndicatorLed1Green", "setIndicatorLed1Red"};
		IntPredicate[] setters = {led::setIndicatorCamLed, led::setIndicatorLcdPower, led::setIndicatorLed2Green,
				led::setIndicatorLed2Red, led::setIndicatorLed1Green, led::setIndicatorLed1Red};
		for (int i = 0; i < names.length; i++)
		{
			assertTrue(setters[i].test(1));
			assertEquals(Integer.valueOf(1), ShadowLedNative.lights.get(names[i]));
			// Checking 0 after 1 shows the map holds the latest value.
			assertTrue(setters[i].test(0));
			assertEquals(Integer.valueOf(0), ShadowLedNative.lights.get(names[i]));
		}
	}
}

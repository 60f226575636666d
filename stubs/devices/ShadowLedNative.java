package devices;

import android.led.LedNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the terminal's indicator lights, a device that is not rebuilt here: a Robolectric
 * shadow of LedNative. Each setter keeps the last value it was given in lights, keyed by its name.
 */
@Implements(LedNative.class)
public class ShadowLedNative {
	public static final Map<String, Integer> lights = new HashMap<>();

	@Implementation
	protected static boolean setIndicatorCamLed(int status)
	{
		return set("setIndicatorCamLed", status);
	}

	@Implementation
	protected static boolean setIndicatorLed2Red(int status)
	{
		return set("setIndicatorLed2Red", status);
	}

	@Implementation
	protected static boolean setIndicatorLed2Green(int status)
	{
		return set("setIndicatorLed2Green", status);
	}

	@Implementation
	protected static boolean setIndicatorLed1Red(int status)
	{
		return set("setIndicatorLed1Red", status);
	}

	@Implementation
	protected static boolean setIndicatorLed1Green(int status)
	{
		return set("setIndicatorLed1Green", status);
	}

	@Implementation
	protected static boolean setIndicatorLcdPower(int status)
	{
		return set("setIndicatorLcdPower", status);
	}

	private static boolean set(String light, int status)
	{
		lights.put(light, status);
		return true;
	}
}

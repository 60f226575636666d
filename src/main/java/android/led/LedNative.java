/*
 * Declares static native calls that switch the indicator LEDs, a camera LED and LCD power; each
 * takes an int status and returns a boolean from native code.
 */
package android.led;

public class LedNative {
	public static native boolean setIndicatorCamLed(int status);
	
	public static native boolean setIndicatorLed2Red(int status);
	
	public static native boolean setIndicatorLed2Green(int status);

	public static native boolean setIndicatorLed1Red(int status);
	
	public static native boolean setIndicatorLed1Green(int status);
	
	public static native boolean setIndicatorLcdPower(int status);
}

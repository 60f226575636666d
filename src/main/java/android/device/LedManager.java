/*
 * Maps each indicator control (the camera LED, LCD power, and the green and red channels of LED 1
 * and LED 2) onto the matching LedNative call, passing the caller's on/off int straight through
 * and returning the native boolean unchanged.
 */
package android.device;

import android.content.Context;
import android.led.LedNative;

public class LedManager {
	
	private static final String TAG = "LedManager";
	private Context CONTEXT;

    public LedManager(Context context)
    {
        this.CONTEXT = context;
    }	
    //参数0 暗  参数非0为亮
	public boolean setIndicatorCamLed(int onoff) {
		return LedNative.setIndicatorCamLed(onoff);
	}
	/**
	 * Follows the same pass-through pattern, here for LCD power rather than an LED.
	 */
	public boolean setIndicatorLcdPower(int onoff) {
		return LedNative.setIndicatorLcdPower(onoff);
	}
	public boolean setIndicatorLed2Green(int onoff) {
	 return LedNative.setIndicatorLed2Green(onoff);
	}
	public boolean setIndicatorLed2Red(int onoff) {
	 return LedNative.setIndicatorLed2Red(onoff);
	}
	public boolean setIndicatorLed1Green(int onoff) {
	 return LedNative.setIndicatorLed1Green(onoff);
	}
	public boolean setIndicatorLed1Red(int onoff) {
	 return LedNative.setIndicatorLed1Red(onoff);
	}
}

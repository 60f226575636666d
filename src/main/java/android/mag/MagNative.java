/*
 * Static native calls open, read, write, configure and close the device; lengths and commands are
 * passed as char, an unsigned 16-bit value.
 */
package android.mag;

import java.io.FileDescriptor;

public class MagNative {
	public static native FileDescriptor open();
	
	public static native int close();
	
	public static native byte[] read(char len);
	
	public static native int  write(byte[] writeBuffer, char writeDataLen);
	
	public static native int  config(char cmd);
}

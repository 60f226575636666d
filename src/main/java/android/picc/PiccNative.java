/*
 * Declares static native card calls with no Java state of their own. They cover opening, init and
 * reset; request and anti-collision; key authentication; block read and write; value-block init
 * and operations; CPU card activation, APDU exchange and deselect; and card ID, signing and base64
 * helpers.
 */
package android.picc;

public class PiccNative {
	public static native int open();

    public static native int close();

    public static native void reset();

    public static native void init();

	public static native byte[] request(char modeType);

	public static native byte[] mifare_antisel(char antiMode);

	public static native int mifare_auth(char authMode, byte[] authKey, byte[] puid, char block);
	
	public static native byte[] mifare_read(char block);
	
	public static native int mifare_write(char block, byte[] wrData);
	
	public static native int mifare_walletinit(char block, byte[] initvalue);
	
	public static native int mifare_walletoper (char block, char wallet_mode, byte[] walletvalue, char sourceblock);


    public static native int cpucard_Active();

    /**
     * The length is a char, so it is limited to 0 through 65535.
     */
    public static native byte[] cpucard_Apdu(byte[] ApduCmd, char len);

	public static native void cpucard_Deselect();

	public static native byte[] tbcard_Carid();

	public static native byte[] tbcard_Sign(byte[] msgs, int len);

	public static native byte[] tbcard_base64Encode(byte[] input, int len);
}

package devices;

import android.picc.PiccNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

/**
 * Stand-in for the terminal's contactless reader and one card on it, a device that is not rebuilt
 * here: a Robolectric shadow of PiccNative. place() stands for the person laying a Mifare Classic
 * 1K card on the reader; the card also answers as an ISO 14443-4 CPU card, echoing an APDU followed
 * by 90 00. Its signature is a stand-in (SHA-256): the card's own algorithm is not rebuilt.
 */
@Implements(PiccNative.class)
public class ShadowPiccNative {
	private static final byte[] TRAILER = {
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
			(byte) 0xFF, 0x07, (byte) 0x80, 0x69,
			(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
	private static byte[] uid;
	private static byte[][] blocks;
	private static int authSector = -1;
	private static boolean active;

	/** Lays a Mifare Classic 1K card with this 4-byte UID on the reader; null takes it away. */
	public static void place(byte[] cardUid)
	{
		uid = cardUid;
		blocks = new byte[64][16];
		for (int b = 3; b < 64; b += 4)
		{
			blocks[b] = TRAILER.clone();
		}
		authSector = -1;
		active = false;
	}

	@Implementation
	protected static int open()
	{
		return 0;
	}

	@Implementation
	protected static int close()
	{
		authSector = -1;
		return 0;
	}

	@Implementation
	protected static void reset()
	{
		authSector = -1;
	}

	@Implementation
	protected static void init()
	{
	}

	@Implementation
	protected static byte[] request(char modeType)
	{
		return uid == null ? null : new byte[] {0x04, 0x00};
	}

	@Implementation
	protected static byte[] mifare_antisel(char antiMode)
	{
		return uid == null ? null : uid.clone();
	}

	/** authMode 0x60 checks key A, 0x61 key B of the block's sector. */
	@Implementation
	protected static int mifare_auth(char authMode, byte[] authKey, byte[] puid, char block)
	{
		authSector = -1;
		if (uid == null || block >= 64 || !Arrays.equals(uid, puid) || authKey == null || authKey.length != 6)
		{
			return 1;
		}
		int from = authMode == 0x60 ? 0 : authMode == 0x61 ? 10 : -1;
		if (from < 0 || !Arrays.equals(authKey, Arrays.copyOfRange(blocks[block / 4 * 4 + 3], from, from + 6)))
		{
			return 2;
		}
		authSector = block / 4;
		return 0;
	}

	@Implementation
	protected static byte[] mifare_read(char block)
	{
		return authenticated(block) ? blocks[block].clone() : null;
	}

	@Implementation
	protected static int mifare_write(char block, byte[] wrData)
	{
		if (!authenticated(block) || wrData == null || wrData.length != 16)
		{
			return 1;
		}
		blocks[block] = wrData.clone();
		return 0;
	}

	/** initvalue: 4 bytes, least significant first. */
	@Implementation
	protected static int mifare_walletinit(char block, byte[] initvalue)
	{
		return mifare_write(block, valueBlock(littleEndian(initvalue), block));
	}

	/** wallet_mode 0xC1 adds, 0xC0 subtracts, 0xC2 keeps; the result goes into sourceblock. */
	@Implementation
	protected static int mifare_walletoper(char block, char wallet_mode, byte[] walletvalue, char sourceblock)
	{
		byte[] b = mifare_read(block);
		if (b == null || !Arrays.equals(b, valueBlock(littleEndian(b), b[12])))
		{
			return 1;
		}
		int value = littleEndian(b);
		switch (wallet_mode)
		{
			case 0xC1:
				value += littleEndian(walletvalue);
				break;
			case 0xC0:
				value -= littleEndian(walletvalue);
				break;
			case 0xC2:
				break;
			default:
				return 2;
		}
		return mifare_write(sourceblock, valueBlock(value, sourceblock));
	}

	@Implementation
	protected static int cpucard_Active()
	{
		active = uid != null;
		return active ? 0 : 1;
	}

	@Implementation
	protected static byte[] cpucard_Apdu(byte[] ApduCmd, char len)
	{
		if (!active)
		{
			return null;
		}
		byte[] answer = Arrays.copyOf(ApduCmd, len + 2);
		answer[len] = (byte) 0x90;
		answer[len + 1] = 0x00;
		return answer;
	}

	@Implementation
	protected static void cpucard_Deselect()
	{
		active = false;
	}

	@Implementation
	protected static byte[] tbcard_Carid()
	{
		return uid == null ? null : uid.clone();
	}

	@Implementation
	protected static byte[] tbcard_Sign(byte[] msgs, int len) throws Exception
	{
		if (uid == null)
		{
			return null;
		}
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		sha.update(msgs, 0, len);
		return sha.digest();
	}

	@Implementation
	protected static byte[] tbcard_base64Encode(byte[] input, int len)
	{
		return Base64.getEncoder().encodeToString(Arrays.copyOf(input, len)).getBytes(StandardCharsets.US_ASCII);
	}

	private static boolean authenticated(int block)
	{
		return uid != null && block < 64 && block / 4 == authSector;
	}

	private static int littleEndian(byte[] b)
	{
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	/** Value, its inverse, value, then the block number, its inverse, the number, its inverse. */
	private static byte[] valueBlock(int value, int block)
	{
		byte[] b = new byte[16];
		for (int i = 0; i < 4; i++)
		{
			b[i] = b[i + 8] = (byte) (value >> (8 * i));
			b[i + 4] = (byte) ~b[i];
		}
		b[12] = b[14] = (byte) block;
		b[13] = b[15] = (byte) ~block;
		return b;
	}
}

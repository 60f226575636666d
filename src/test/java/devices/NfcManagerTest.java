/*
 * Tests NfcManager over ShadowPiccNative: detection, Mifare authentication with block read and
 * write, value-block wallet operations, CPU-card APDUs, card ID, signing and Base64, failures, and
 * a read counter kept in shared preferences. setUp lays a fresh card before every test, so each
 * test starts with zeroed data blocks, default trailers and no authenticated sector.
 */
package devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.device.NfcManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NfcManagerTest {
	private static final byte[] UID = {0x12, 0x34, 0x56, 0x78};
	private static final byte[] KEY = {-1, -1, -1, -1, -1, -1};
	private final NfcManager nfc = new NfcManager(RuntimeEnvironment.getApplication());

	@Before
	public void setUp()
	{
		ShadowPiccNative.place(UID);
	}

	@Test
	public void openAndInit()
	{
		assertTrue(nfc.Nfcopen());
		assertTrue(nfc.Nfcinit());
	}

	@Test
	public void requestAndAnticollisionGiveAtqaAndUid()
	{
		// The shadow answers a request with these two bytes whenever a card is present, and the
		// anticollision call with a copy of its UID.
		assertArrayEquals(new byte[] {0x04, 0x00}, nfc.Nfcrequest((char) 0x52));
		assertArrayEquals(UID, nfc.mifare_antisel((char) 0x93));
	}

	@Test
	public void blockIsWrittenAndReadBack()
	{
		// Authenticating block 4 opens sector 1, which holds blocks 4 to 7, so block 5 needs no
		// second auth.
		assertEquals(0, nfc.mifare_auth((char) 0x60, KEY, UID, (char) 4));
		byte[] data = "0123456789abcdef".getBytes();
		assertEquals(0, nfc.mifare_write((char) 5, data));
		assertArrayEquals(data, nfc.mifare_read((char) 5));
	}

	@Test
	public void walletIsSetUpAndRaised()
	{
		nfc.mifare_auth((char) 0x60, KEY, UID, (char) 8);
		// 100 is little-endian. The shadow stores a value block: the value, its inverse, the value
		// again, then the block number and its inverse twice.
		assertEquals(0, nfc.mifare_walletinit((char) 8, new byte[] {100, 0, 0, 0}));
		// Adding 20 + 1*256 = 276 to 100 gives 376 = 0x178. Stored least significant byte first,
		// that is 120, 1, 0, 0 in block 9.
		assertEquals(0, nfc.mifare_walletoper((char) 0xC1, (char) 8, new byte[] {20, 1, 0, 0}, (char) 9));
		// Only the value bytes are compared; the rest of the block holds the inverse and the
		// block-number bytes.
		assertArrayEquals(new byte[] {120, 1, 0, 0}, Arrays.copyOf(nfc.mifare_read((char) 9), 4));
	}

	@Test
	public void cpuCardApdu()
	{
		assertEquals(0, nfc.cpucard_Active());
		byte[] apdu = {0x00, (byte) 0xA4, 0x04, 0x00, 0x00};
		// The shadow copies the first len = 4 bytes and appends 90 00, so the APDU's fifth byte is
		// dropped from the answer.
		assertArrayEquals(new byte[] {0x00, (byte) 0xA4, 0x04, 0x00, (byte) 0x90, 0x00},
				nfc.cpucard_Apdu(apdu, (char) 4));
		nfc.cpucard_Deselect();
	}

	@Test
	public void cardIdSignAndBase64() throws Exception
	{
		assertArrayEquals(UID, nfc.tbcard_Carid());
		byte[] msg = {1, 2, 3, 4};
		// Only the first len = 3 bytes are hashed and encoded, so the fourth byte of msg is
		// ignored. Three bytes encode to four Base64 characters.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(new byte[] {1, 2, 3}), nfc.tbcard_Sign(msg, 3));
		assertArrayEquals("AQID".getBytes(), nfc.tbcard_base64Encode(msg, 3));
	}

	@Test
	public void wrongKeyAndNoCardFail()
	{
		byte[] wrong = {0, 0, 0, 0, 0, 0};
		// A failed auth also clears the authenticated sector, which is why the read below returns
		// null.
		assertNotEquals(0, nfc.mifare_auth((char) 0x60, wrong, UID, (char) 4));
		assertNull(nfc.mifare_read((char) 4));
		// Taking the card away makes request return null.
		ShadowPiccNative.place(null);
		assertNull(nfc.Nfcrequest((char) 0x52));
	}

	@Test
	public void readLimitStaysInForce()
	{
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("NfcManager", Context.MODE_PRIVATE);
		// With the counter at 30000, one more read succeeds and raises it to 30001. After that,
		// reads return null and leave the count unchanged.
		prefs.edit().putInt("picctimes", 30000).commit();
		nfc.mifare_auth((char) 0x60, KEY, UID, (char) 4);
		assertArrayEquals(new byte[16], nfc.mifare_read((char) 4));
		assertEquals(30001, prefs.getInt("picctimes", 0));
		assertNull(nfc.mifare_read((char) 4));
		assertEquals(30001, prefs.getInt("picctimes", 0));
	}
}

/*
 * Tests MagManager against the socket-backed reader in ShadowMagNative: track reads, IC-card
 * power-on, APDU exchange and power-off, raw writes and reads, error codes and hex formatting.
 * Each test sets the card up with swipe or insert before opening, because open() clears power and
 * slot state but keeps cards and swiped tracks.
 */
package devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.device.MagManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileDescriptor;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MagManagerTest {
	/**
	 * The shadow returns these bytes as the data of the power-on reply, after its 4-byte header.
	 */
	private static final byte[] ATR = {0x3b, 0x02, 0x14, 0x50};
	private final MagManager mag = new MagManager(RuntimeEnvironment.getApplication());

	@Test
	public void swipedTracksAreRead()
	{
		String tracks = "%B6222021234567890^ZHANG/SAN^2512101?;6222021234567890=2512101?";
		ShadowMagNative.swipe(tracks);
		FileDescriptor fd = mag.ICC_Reader_Open(9600);
		String read = mag.Magnetic_get_Track123Data(fd);
		// The returned string carries padding after the tracks, so only the part before the first
		// NUL is compared.
		assertEquals(tracks, read.substring(0, read.indexOf('\0')));

		// the reader stays usable after a track read
		ShadowMagNative.insert(1, ATR);
		// The same descriptor still works, since a track read leaves the socket pair open.
		assertArrayEquals(ATR, Arrays.copyOf(mag.ICC_Reader_PowerOn(fd, 1), ATR.length));
	}

	@Test
	public void icCardPowerOnApduAndPowerOff()
	{
		ShadowMagNative.insert(1, ATR);
		FileDescriptor fd = mag.ICC_Reader_Open(9600);
		assertArrayEquals(ATR, Arrays.copyOf(mag.ICC_Reader_PowerOn(fd, 1), ATR.length));
		byte[] apdu = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};
		// The shadow card echoes the APDU and appends 90 00, so 5 + 2 = 7 bytes are compared.
		assertArrayEquals(new byte[] {0x00, (byte) 0x84, 0x00, 0x00, 0x08, (byte) 0x90, 0x00},
				Arrays.copyOf(mag.ICC_Reader_Application(fd, 1, apdu.length, apdu), 7));
		// an answer of 128 bytes or more: its length byte is unsigned
		byte[] update = new byte[200];
		update[1] = (byte) 0xD6;
		// The shadow accepts up to 248 APDU bytes. Here the reply's data is 200 + 2 = 202 bytes,
		// and its length byte would read as -54 if taken as signed.
		byte[] answer = mag.ICC_Reader_Application(fd, 1, update.length, update);
		assertArrayEquals(update, Arrays.copyOf(answer, update.length));
		// The status word follows the echoed data, at offsets 200 and 201.
		assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(answer, 200, 202));
		assertEquals(0, mag.ICC_Reader_PowerOff(fd, 1));
		assertEquals(0, mag.ICC_Reader_Close(fd));
	}

	@Test
	public void rawCommandIsWrittenAndItsAnswerRead() throws Exception
	{
		ShadowMagNative.insert(2, ATR);
		mag.ICC_Reader_Open(9600);
		// In the shadow, command 0x32 selects slot 2 and 0x36 powers the selected slot on. The
		// slot selection sends no reply.
		byte[] selectAndPowerOn = {0x1b, 0x25, 0x32, 0x4d, 0x1b, 0x25, 0x36, 0x4d};
		assertEquals(8, mag.write(selectAndPowerOn, (char) 8));
		// The shadow's read returns only bytes already available and never waits, so the reader
		// thread needs time to answer.
		Thread.sleep(500);
		// The reply is the header 1b, status 0, 00, length 4, followed by the 4 ATR bytes.
		assertArrayEquals(new byte[] {0x1b, 0, 0, 4, 0x3b, 0x02, 0x14, 0x50}, mag.read((char) 64));
	}

	@Test
	public void errorPaths()
	{
		assertNull(mag.Magnetic_get_Track123Data(null));
		assertEquals(-14, mag.ICC_Reader_PowerOn(null, 1)[0]);
		assertEquals(-14, mag.ICC_Reader_PowerOff(null, 1));
		assertEquals(-14, mag.ICC_Reader_Application(null, 1, 1, new byte[1])[0]);

		ShadowMagNative.insert(1, ATR);
		FileDescriptor fd = mag.ICC_Reader_Open(9600);
		// Slots 0 and 4 lie outside the reader's slots 1 to 3.
		for (int slot : new int[] {0, 4})
		{
			assertEquals(-14, mag.ICC_Reader_PowerOn(fd, slot)[0]);
			assertEquals(-14, mag.ICC_Reader_PowerOff(fd, slot));
		}
		// A zero APDU length is refused with the same code as a missing descriptor.
		assertEquals(-14, mag.ICC_Reader_Application(fd, 1, 0, new byte[1])[0]);
	}

	@Test
	public void bytesToHexString()
	{
		assertNull(mag.bytesToHexString(null));
		// An empty array gives null, not an empty string.
		assertNull(mag.bytesToHexString(new byte[0]));
		// Each byte becomes two lower-case digits, so 0x0A keeps its leading zero.
		assertEquals("0aff", mag.bytesToHexString(new byte[] {0x0A, (byte) 0xFF}));
	}
}

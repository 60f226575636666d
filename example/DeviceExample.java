/*
 * Drives the terminal's devices in the order a sale would use them and prints each result to
 * standard output. The green light goes on first and off last. The receipt logo is generated and
 * saved as a PNG before the printer draws it from that path. Each card is swiped, inserted or
 * placed through a shadow class before the manager call that reads it, since the shadow readers
 * only answer with what was set beforehand.
 */
import android.content.Context;
import android.device.LedManager;
import android.device.MagManager;
import android.device.NfcManager;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import devices.ShadowMagNative;
import devices.ShadowPiccNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * An app's part at the terminal: lights, a printed receipt, a swiped card, an IC card and an NFC
 * card. The stand-ins' swipe, insert and place stand for the person at the terminal.
 * Run: mvn -q test -Dtest=DeviceExample
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceExample {
	@Test
	public void run() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();

		LedManager led = new LedManager(context);
		System.out.println("green light on: " + led.setIndicatorLed1Green(1));

		// a small picture file for the receipt: a black square in a frame
		Bitmap logo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		logo.eraseColor(Color.BLACK);
		// The zero-filled array writes fully transparent pixels into the 32x32 centre, leaving an
		// 8-pixel black border. Transparent pixels print white, as the printer test checks.
		logo.setPixels(new int[32 * 32], 0, 32, 8, 8, 32, 32);
		File logoFile = new File("target/logo.png");
		try (FileOutputStream out = new FileOutputStream(logoFile))
		{
			logo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PrinterManager printer = new PrinterManager();
		System.out.println("printer open: " + printer.printer_open());
		// The page is 384 wide and 260 tall, which leaves room below the barcode, whose box ends
		// at y 130 + 80 = 210.
		printer.printer_setupPage(384, 260);
		printer.printer_drawBitmap(logoFile.getPath(), 0, 0, 384);
		// The y given is the text's top: the printer shadow adds the font's ascent to reach the
		// baseline.
		printer.printer_drawText("RECEIPT  No. 0001", 60, 10, "", 24, true, false, 0);
		printer.printer_drawText("Coffee          12.50", 0, 70, "", 24, false, false, 0);
		printer.printer_drawLine(0, 110, 384, 110, 2);
		printer.printer_drawBarcode("0001125", 0, 130, 0, 300, 80, 0);
		// The shadow writes each printed page as page-N.png under the printer.dir property, so
		// this path shows where to look.
		System.out.println("page printed: " + printer.printer_printPage(0) + ", into "
				+ new File(System.getProperty("printer.dir", "target/printer")).getAbsolutePath());
		printer.printer_close();

		MagManager mag = new MagManager(context);
		// The shadow clears the swiped tracks once it answers a track read, so a second read
		// without another swipe gives no track data.
		ShadowMagNative.swipe("%B6222021234567890^ZHANG/SAN^2512101?;6222021234567890=2512101?");
		String tracks = mag.Magnetic_get_Track123Data(mag.ICC_Reader_Open(9600));
		// The read string holds padding after the tracks, so it is cut at the first NUL; without a
		// NUL, substring(0, -1) would throw.
		System.out.println("tracks: " + tracks.substring(0, tracks.indexOf('\0')));

		// Opening the reader again resets the slots' power flags but keeps inserted cards, so
		// inserting before open works.
		ShadowMagNative.insert(1, new byte[] {0x3b, 0x02, 0x14, 0x50});
		// This second open closes the socket pair behind the first descriptor, so only fd is live
		// from here on.
		FileDescriptor fd = mag.ICC_Reader_Open(9600);
		System.out.println("ATR: " + mag.bytesToHexString(Arrays.copyOf(mag.ICC_Reader_PowerOn(fd, 1), 4)));
		byte[] apdu = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};
		// The shadow card echoes the APDU and appends 90 00, so the meaningful answer is 5 + 2 = 7
		// bytes.
		byte[] answer = mag.ICC_Reader_Application(fd, 1, apdu.length, apdu);
		System.out.println("APDU answer: " + mag.bytesToHexString(Arrays.copyOf(answer, apdu.length + 2)));
		System.out.println("power off: " + mag.ICC_Reader_PowerOff(fd, 1) + ", reader closed: " + mag.ICC_Reader_Close(fd));

		NfcManager nfc = new NfcManager(context);
		byte[] uid = {0x12, 0x34, 0x56, 0x78};
		// place() also resets the card's blocks and clears authentication, so it must come before
		// the request and auth calls.
		ShadowPiccNative.place(uid);
		nfc.Nfcopen();
		nfc.Nfcinit();
		System.out.println("NFC card: " + mag.bytesToHexString(nfc.Nfcrequest((char) 0x52))
				+ ", UID " + mag.bytesToHexString(nfc.mifare_antisel((char) 0x93)));
		// Six 0xFF bytes equal key A, bytes 0 to 5 of every sector trailer that place() writes.
		byte[] keyA = {-1, -1, -1, -1, -1, -1};
		// Block 4 lies in sector 1, which the auth opens for reading. A freshly placed card reads
		// back 16 zero bytes there.
		System.out.println("auth: " + nfc.mifare_auth((char) 0x60, keyA, uid, (char) 4)
				+ ", block 4: " + mag.bytesToHexString(nfc.mifare_read((char) 4)));
		System.out.println("NFC closed: " + nfc.Nfcclose());

		System.out.println("green light off: " + led.setIndicatorLed1Green(0));
	}
}

/*
 * Tests PrinterManager and PrintPic through ShadowSprinterNative, which saves each printed page as
 * a PNG in the folder named by printer.dir. setUp points that property at a fresh temporary folder
 * and opens the printer before every test, so printedPage can require exactly one file. Printed
 * pages are checked by counting dark pixels in rectangles. PrintPic's packed data is compared byte
 * for byte, including the scaled case and a missing file.
 */
package devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.device.PrintPic;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The shadow's state is static, so its page counter keeps rising across tests. printedPage
	 * therefore takes the folder's only file instead of a fixed name.
	 */
	private final PrinterManager printer = new PrinterManager();
	private File pages;

	@Before
	public void setUp() throws Exception
	{
		pages = tmp.newFolder("printer");
		// The shadow reads this property at each print, so it must be set before printing.
		System.setProperty("printer.dir", pages.getPath());
		printer.printer_open();
	}

	@Test
	public void openStatusAndClose()
	{
		assertEquals(0, printer.printer_open());
		assertEquals(0, printer.printer_getStatus());
		printer.printer_close();
		assertEquals(-1, printer.printer_getStatus());
	}

	@Test
	public void lineAndTextArePrintedWhereDrawn()
	{
		printer.printer_setupPage(384, 100);
		// A 2-pixel stroke centred on y 10 may spread into rows 8 to 12. Those rows are left out
		// of the blank checks below, and only row 10 must be fully dark.
		printer.printer_drawLine(0, 10, 384, 10, 2);
		printer.printer_drawText("TOTAL 12.50", 0, 40, "", 24, false, false, 0);
		assertEquals(0, printer.printer_printPage(0));

		Bitmap page = printedPage();
		assertEquals(384, dark(page, 0, 10, 384, 11));
		assertEquals(0, dark(page, 0, 0, 384, 8) + dark(page, 0, 13, 384, 40) + dark(page, 0, 70, 384, 100));
		// Eleven characters at size 24 end well before x 200, so the right half of the text band
		// stays blank.
		assertEquals(0, dark(page, 200, 40, 384, 70));
		assertTrue(dark(page, 0, 40, 200, 70) > 20);
	}

	@Test
	public void pictureIsPrintedAsItsPixels() throws Exception
	{
		// row 0: black, dark grey (dark), light grey (white), transparent (white); row 1: all black
		Bitmap pic = Bitmap.createBitmap(12, 2, Bitmap.Config.ARGB_8888);
		pic.eraseColor(Color.TRANSPARENT);
		pic.setPixel(0, 0, Color.BLACK);
		// Grey 100 has luminance 100, below 128, so it prints dark. Grey 200 prints white, and
		// transparent pixels land on white.
		pic.setPixel(9, 0, Color.rgb(100, 100, 100));
		pic.setPixel(10, 0, Color.rgb(200, 200, 200));
		for (int x = 0; x < 12; x++)
		{
			pic.setPixel(x, 1, Color.BLACK);
		}
		String path = save(pic);

		// The 12-pixel picture fits the 16-pixel width unscaled, so columns 12 to 15 stay white.
		printer.printer_setupPage(16, 2);
		printer.printer_drawBitmap(path, 0, 0, 16);
		printer.printer_printPage(0);
		Bitmap page = printedPage();
		for (int y = 0; y < 2; y++)
		{
			for (int x = 0; x < 16; x++)
			{
				boolean expected = x < 12 && (y == 1 || x == 0 || x == 9);
				assertEquals("pixel " + x + "," + y, expected, dark(page, x, y, x + 1, y + 1) == 1);
			}
		}

		// a picture drawn at (3, 1) lands at (3, 1) on the page
		Bitmap square = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.BLACK);
		// A new folder keeps the one-file rule of printedPage for this second page.
		pages = tmp.newFolder("offset");
		System.setProperty("printer.dir", pages.getPath());
		printer.printer_setupPage(16, 4);
		printer.printer_drawBitmap(save(square), 3, 1, 8);
		printer.printer_printPage(0);
		page = printedPage();
		assertEquals(8, dark(page, 3, 1, 7, 3));
		// The whole page also counts 8, so nothing outside the 4x2 square printed dark.
		assertEquals(8, dark(page, 0, 0, 16, 4));

		// PrintPic's data: high bit leftmost, (width + 7) / 8 bytes a row, the height given
		PrintPic pp = drawn(16, 0, 0, path);
		// At width 16, each row takes 2 bytes. Row 0 has pixel 0 as 0x80 and pixel 9 as 0x80 >> 1
		// = 0x40 in the second byte; row 1 has pixels 0 to 11 as FF F0.
		assertArrayEquals(new byte[] {(byte) 0x80, 0x40, (byte) 0xFF, (byte) 0xF0}, pp.printDraw());
		assertEquals(2, pp.getLength());

		// a 20x10 picture at (2, 1) on a 12-pixel canvas is scaled to 10x5, so the canvas is 6 tall
		Bitmap wide = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.BLACK);
		pp = drawn(12, 2, 1, save(wide));
		// Since 2 + 20 > 12, the width becomes 12 - 2 = 10 and the height 10 * 10 / 20 = 5. The
		// canvas is then 1 + 5 = 6 tall.
		assertEquals(6, pp.getLength());
		byte[] data = pp.printDraw();
		assertArrayEquals(new byte[] {0, 0}, new byte[] {data[0], data[1]});
		for (int r = 1; r < 6; r++)
		{
			// Pixels 2 to 11 are dark: bits 2 to 7 of the first byte give 0x3F, and pixels 8 to 11
			// give 0xF0. Row 0 is blank because the picture starts at y 1.
			assertArrayEquals(new byte[] {0x3F, (byte) 0xF0}, new byte[] {data[2 * r], data[2 * r + 1]});
		}

		// no such file: nothing drawn, nothing thrown
		pp = drawn(16, 0, 0, new File(tmp.getRoot(), "none.png").getPath());
		// decodeFile yields null, so no bitmap is made: the height is 0 and printDraw allocates 2
		// * 0 bytes without reading pixels.
		assertEquals(0, pp.getLength());
		assertEquals(0, pp.printDraw().length);
	}

	/**
	 * initCanvas must come before drawImage, which reads the width to decide on scaling and to
	 * size the canvas.
	 */
	private static PrintPic drawn(int width, int x, int y, String path)
	{
		PrintPic pp = new PrintPic();
		pp.initCanvas(width);
		pp.initPaint();
		pp.drawImage(x, y, path);
		return pp;
	}

	private String save(Bitmap pic) throws Exception
	{
		File file = tmp.newFile();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			pic.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private Bitmap printedPage()
	{
		File[] files = pages.listFiles();
		// Exactly one page must have been printed into the current folder since it was created.
		assertEquals(1, files.length);
		return BitmapFactory.decodeFile(files[0].getPath());
	}

	/** The dark pixels in [x0, x1) x [y0, y1). */
	private static int dark(Bitmap page, int x0, int y0, int x1, int y1)
	{
		int n = 0;
		for (int y = y0; y < y1; y++)
		{
			for (int x = x0; x < x1; x++)
			{
				// Pages are black, white or anti-aliased grey, so the red channel alone decides
				// darkness, at the same 128 threshold.
				if (Color.red(page.getPixel(x, y)) < 128)
				{
					n++;
				}
			}
		}
		return n;
	}
}

package devices;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.sprinter.SprinterNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the terminal's thermal printer, a device that is not rebuilt here: a Robolectric
 * shadow of SprinterNative that draws the page with android.graphics and "prints" it as a PNG file
 * (page-1.png, page-2.png, ...) in the folder named by the system property printer.dir (default
 * target/printer). Barcode symbologies belong to the real printer: a barcode is a plain box with
 * its contents written in it.
 */
@Implements(SprinterNative.class)
public class ShadowSprinterNative {
	private static boolean open;
	private static Bitmap page;
	private static int pages;

	@Implementation
	protected static int prn_open()
	{
		open = true;
		return 0;
	}

	@Implementation
	protected static void prn_close()
	{
		open = false;
	}

	@Implementation
	protected static int prn_getStatus()
	{
		return open ? 0 : -1;
	}

	@Implementation
	protected static int prn_setupPage(int width, int height)
	{
		page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.WHITE);
		return 0;
	}

	@Implementation
	protected static int prn_clearPage()
	{
		if (page == null)
		{
			return -1;
		}
		page.eraseColor(Color.WHITE);
		return 0;
	}

	@Implementation
	protected static int prn_printPage(int copys)
	{
		if (page == null)
		{
			return -1;
		}
		File dir = new File(System.getProperty("printer.dir", "target/printer"));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "page-" + (++pages) + ".png")))
		{
			page.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (IOException e)
		{
			return -1;
		}
		return 0;
	}

	@Implementation
	protected static int prn_drawLine(int startX, int startY, int endX, int endY, int width)
	{
		if (page == null)
		{
			return -1;
		}
		Paint paint = black();
		paint.setStrokeWidth(width);
		new Canvas(page).drawLine(startX, startY, endX, endY, paint);
		return 0;
	}

	@Implementation
	protected static int prn_drawText(String text, int x, int y, String fontName, int fontSize,
			boolean bold, boolean italic, int encoding)
	{
		if (page == null)
		{
			return -1;
		}
		Paint paint = black();
		paint.setTextSize(fontSize);
		if (fontName != null && new File(fontName).isFile())
		{
			paint.setTypeface(Typeface.createFromFile(fontName));
		}
		paint.setFakeBoldText(bold);
		paint.setTextSkewX(italic ? -0.25f : 0);
		// y is the text's top; drawText takes the baseline
		new Canvas(page).drawText(text, x, y - paint.ascent(), paint);
		return 0;
	}

	@Implementation
	protected static int prn_drawBarcode(String contents, int x, int y, int type,
			int desiredWidth, int desiredHeight, int format)
	{
		if (page == null)
		{
			return -1;
		}
		Canvas canvas = new Canvas(page);
		Paint paint = black();
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + desiredWidth - 1, y + desiredHeight - 1, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(Math.max(1, desiredHeight / 2));
		canvas.drawText(contents, x + 2, y + desiredHeight * 3 / 4, paint);
		return 0;
	}

	/** data: rows from the top, (desiredWidth + 7) / 8 bytes a row, high bit leftmost, a set bit dark. */
	@Implementation
	protected static int prn_drawBitmap(byte[] data, int startX, int startY, int desiredWidth, int desiredHeight)
	{
		if (page == null)
		{
			return -1;
		}
		Canvas canvas = new Canvas(page);
		Paint paint = black();
		int rowBytes = (desiredWidth + 7) / 8;
		for (int r = 0; r < desiredHeight; r++)
		{
			for (int c = 0; c < desiredWidth; c++)
			{
				if ((data[r * rowBytes + c / 8] & (0x80 >> (c % 8))) != 0)
				{
					canvas.drawRect(startX + c, startY + r, startX + c + 1, startY + r + 1, paint);
				}
			}
		}
		return 0;
	}

	private static Paint black()
	{
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		return paint;
	}
}

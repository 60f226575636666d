package android.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a picture file on a white canvas and gives it as printer bitmap data: one bit a pixel,
 * rows from the top, (width + 7) / 8 bytes a row, the leftmost pixel in a byte's high bit, the bit
 * set for a dark pixel.
 */
public class PrintPic {
	private int width;
	private Paint paint;
	private Bitmap bitmap;

	/**
	 * 画布宽度
	 */
	public void initCanvas(int width)
	{
		this.width = width;
	}

	public void initPaint()
	{
		paint = new Paint();
	}

	/**
	 * 图片左上角在 (x, y)，原尺寸；超出画布右边时按比例缩小。画布高度正好容纳图片。
	 * A file that can't be decoded draws nothing.
	 */
	public void drawImage(int x, int y, String picpath)
	{
		Bitmap pic = BitmapFactory.decodeFile(picpath);
		if (pic == null)
		{
			return;
		}
		int w = pic.getWidth();
		int h = pic.getHeight();
		if (x + w > width)
		{
			w = width - x;
			h = pic.getHeight() * w / pic.getWidth();
		}
		bitmap = Bitmap.createBitmap(width, y + h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(pic, null, new Rect(x, y, x + w, y + h), paint);
	}

	/**
	 * 转换为打印机位图数据：亮度低于 128 的像素为黑点
	 */
	public byte[] printDraw()
	{
		int rowBytes = (width + 7) / 8;
		int height = getLength();
		byte[] data = new byte[rowBytes * height];
		int[] row = new int[width];
		for (int r = 0; r < height; r++)
		{
			bitmap.getPixels(row, 0, width, 0, r, width, 1);
			for (int c = 0; c < width; c++)
			{
				int p = row[c];
				int luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
				if (luminance < 128)
				{
					data[r * rowBytes + c / 8] |= 0x80 >> (c % 8);
				}
			}
		}
		return data;
	}

	/**
	 * 画布高度（像素）
	 */
	public int getLength()
	{
		return bitmap == null ? 0 : bitmap.getHeight();
	}
}

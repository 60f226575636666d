package android.device;

import android.sprinter.SprinterNative;
import android.util.Log;

/**
 * Each method logs, then forwards its arguments to SprinterNative unchanged and returns the native
 * result code. No argument checks are made here.
 */
public class PrinterManager {
	private static final String TAG = "PrinterManager";

	public int printer_open()
	{
		Log.i(TAG,"---------------prn_open--------------");
		return SprinterNative.prn_open();
		
	}

	
	public void printer_close()
	{
		Log.i(TAG,"---------------prn_close--------------");
		// Nothing is returned, so a close failure is not reported to the caller.
		SprinterNative.prn_close();
	}

	/**
	 * 初始化打印页
	 * @param width
	 *            ： 页面宽度
	 * @param height
	 *            ： 页面高度
	 */
	public int printer_setupPage(
			int width,
			int height
	) { 
		
		// Draw calls fill the page set up here. printPage prints it, and clearPage empties it.
		Log.i(TAG,"---------------prn_setupPage--------------");
		return SprinterNative.prn_setupPage(width, height);
	}

	/**
	 * 清空打印缓存数据
	 */
	public int printer_clearPage() {
		Log.i(TAG,"---------------prn_clearPage--------------");
		return SprinterNative.prn_clearPage();
	}

	/**
	 * 打印出缓冲内数据
	 */
	public int printer_printPage(
			int rotate  // 旋转参数
	) {
		Log.i(TAG,"---------------prn_printPage--------------");
		return SprinterNative.prn_printPage(rotate);
	}

	/**
	 * 
	 * @param startX
	 *            ： 起始点x轴
	 * @param startY
	 *            ： 起始点y轴
	 * @param lineWidth
	 *            线宽
	 */
	public int printer_drawLine(
			int startX,  // 起始横坐标
			int startY,  // 起始纵坐标 
			int stopX,   // 末端横坐标
			int stopY,   // 末端纵坐标
			int lineWidth // 线宽
	) {
		Log.i(TAG,"---------------prn_drawLine--------------");
		return SprinterNative.prn_drawLine(startX, startY, stopX, stopY,
				lineWidth);
	}

	/**
	 * 
	 * @param text
	 *            ：文字内容
	 * @param tx
	 *            ：文本位置X坐标点
	 * @param ty
	 *            ：文本位置Y坐标点
	 * @param fontPath
	 *            ：字体
	 * @param fontSize
	 *            ：字体大小
	 * @param fontBold
	 *            ：字体的粗体
	 * @param fontItalic
	 *            ：字体的斜体
	 * @param rotate
	 *            ：旋转角度
	 */
	public int printer_drawText(
			String text,    // 待打印的文本
			int tx,         // 横坐标
			int ty,         // 纵坐标
			String fontPath,
			int fontSize,
			boolean fontBold,
			boolean fontItalic,
			int rotate      // 旋转角度 
	) {
		Log.i(TAG,"---------------prn_drawText--------------");
		return SprinterNative.prn_drawText(text, tx, ty, fontPath,
				fontSize, fontBold, fontItalic, rotate);
	}

	
	/**
	 * @param data
	 *            ：打印一维条形码的内容
	 * @param x
	 *            ：条形码位置 X坐标点
	 * @param y
	 *            ：条形码位置 Y坐标点
	 * @param barcodeType
	 *            ：条形码类型
	 * @param barcodeWidth
	 *            ：一维条形码单码宽度
	 * @param barcodeHeight
	 *            ：一维条形码高度
	 * @param rotate 旋转角度
	 */
	public int printer_drawBarcode(
			String data,
			int x, 
			int y, 
			int barcodeType, 
			int barcodeWidth, 
			int barcodeHeight, 
			int rotate) {
		
		Log.i(TAG,"---------------prn_drawBarcode--------------");
		return SprinterNative.prn_drawBarcode(data, x, y, barcodeType,
				barcodeWidth, barcodeHeight, rotate);
	}

	/**
	 * @param picpath
	 *            ： 图片路径
	 * @param xDest
	 *            ：图片打印起始X坐标点
	 * @param yDest
	 *            ：图片打印起始Y坐标点
	 * @param widthDest
	 *            ：图片打印宽度
	 */
	public int printer_drawBitmap(String picpath, int xDest, int yDest,
			int widthDest) {
		// The image is rendered by PrintPic at the top left of a canvas widthDest wide. Both
		// printDraw() output and getLength() are taken after drawing and passed to the native call,
		// which places them at xDest and yDest.
		Log.i(TAG,"---------------prn_drawBitmap--------------");
		byte[] sendData = null;
		int mhigh;
		PrintPic pg = new PrintPic();
		pg.initCanvas(widthDest);
		pg.initPaint();
		pg.drawImage(0, 0, picpath);
		sendData = pg.printDraw();
		mhigh = pg.getLength();
		return SprinterNative.prn_drawBitmap(sendData, xDest, yDest,
				widthDest, mhigh);
	}

	/**
	 * @return The printing status
	 */
	public int printer_getStatus()
	{
		Log.i(TAG,"---------------prn_getStatus--------------");
		return SprinterNative.prn_getStatus();
	}
}

package android.sprinter;

/**
 * JNI binds each method to native code by this package, class and method name, so renaming any of
 * them breaks the binding.
 */
public class SprinterNative {

	public static native int prn_open();

	public static native void prn_close();

	/**
	 * The Java side does no range check on width or height before they reach native code.
	 */
	public static native int prn_setupPage(
			int width,
			int height);
	public static native int prn_clearPage();

	public static native int prn_printPage(int copys);

	/** Function:
	 *    Draw line on the print cache</p>
	 *  Parameters:
	 *    startX,startY: position of line</br>
	 *    endX,endY: position of line</br>
	 *    width: Line Width,Unit:Pixel
	 */
	public static native int prn_drawLine(
			int startX,
			int startY,
			int endX,
			int endY,
			int width);

	/** Function:
	 *    Draw text on the print cache
	 *  Parameters:
	 *    text: character
	 *    x,y: the upper left point of text
	 *    fontName: config font ,like "/system/fonts/DroidSansFallback.ttf"
	 *    fontSize: size of font
	 *    bold: bold or not
	 *    italic: italic or not
	 *    encoding: text encoding
	 */
	public static native int prn_drawText(
			String text,
			int x,
			int y,
			String fontName,
			int fontSize,
			boolean bold,
			boolean italic,
			int encoding );

	/** Function:
	 *     Draw barcode on the print cache
	 *   Parameters:
	 *     contents: code
	 *     x,y: the upper left point of barcode
	 *     type: barcode type
	 *     desiredWidth: barcode width
	 *     desiredHeight: barcode height
	 *     format: encoding type
	 */
	public static native  int prn_drawBarcode(
			String contents,
			int x,
			int y,
			int type,
			int desiredWidth,
			int desiredHeight,
			int format);

	/** Function:
	 *    Draw bitmap on the print cache
	 *  Parameters:
	 *    data: data of the BMP
	 *    startX,startY: the upper left point of BMP
	 *    desiredWidth: print width
	 *    desiredHeight: print height
	 */
	public static native int prn_drawBitmap(
			byte[] data,
			int startX,
			int startY,
			int desiredWidth,
			int desiredHeight);

	/**
	 * Int results come back from native code unchanged, and this class gives them no meaning of
	 * its own.
	 */
	public static native int prn_getStatus();
}

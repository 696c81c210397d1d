package app.printer;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;

import com.szsicod.print.utils.BitmapUtils;

import java.io.UnsupportedEncodingException;

import app.connection.PrinterConnection;

import app.log.HexUtils;
import app.log.Log2;
import app.log.LogConfig;

/**
 * 热敏设备抽象.
 *
 */
public class ThermalPrinter {

	/**
	 * Volatile so the double-checked lock never publishes a half-built instance.
	 */
	private static volatile ThermalPrinter sInstance;

	private PrinterConnection connection = null;
	/**
	 * Shared command buffer. Methods that fill it are synchronized, so commands from different
	 * threads do not interleave.
	 */
	private byte[] buf = new byte[48];
	private boolean logEnabled = false;

	/**
	 * 类是单例模式.
	 * 
	 * @return ThermalPrinter
	 */
	public static ThermalPrinter getInstance() {
		if (sInstance == null) {
			synchronized (ThermalPrinter.class) {
				if (sInstance == null) {
					sInstance = new ThermalPrinter();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 禁止外部new.
	 */
	private ThermalPrinter() {

	}

	/**
	 * 获取状态
	 * @return -1 写入失败
	 */
	private int readStatus( ) {
		int status;
		clearConnection();
		Log2.info("获取状态");
		// ESC/POS DLE EOT 1, the real-time printer status request.
		buf[0] = 0x10;
		buf[1] = 0x04;
		buf[2] = 0x01;
		status = writeBytesChecked(buf, 0, 3, 10000);
		if (status != 0) {
			return -1;
		}
		// Gives the printer 20 ms to answer before reading.
		SystemClock.sleep(20);
		// Returns the count of bytes read, not the status byte, and the byte itself is discarded.
		status = readBytes(new byte[1], 0, 1, 10000);
		return status;
	}

	/**
	 * 写入数组.
	 * 
	 * @param b      数据
	 * @param off    偏移量
	 * @param len    长度
	 * @param millis 延迟时间
	 * @return 返回
	 */
	private synchronized int writeBytesChecked(byte[] b, int off, int len, int millis) {
		int n;
		n = writeBytes(b, off, len, millis);
		// 0 only for a full write. With off 0 and len 3, the connection must report 3 bytes.
		return ((len - off) == n ? 0 : -1);
	}

	/**
	 * 清除连接.
	 */
	public synchronized void clearConnection() {
		if (connection != null) {
			Log2.info("clear");
			connection.clear();
		}
	}

	/**
	 * 连接.
	 * 
	 * @param fd 连接
	 * @return 0 成功
	 */
	public synchronized int connect(PrinterConnection fd) {
		// An already open connection is adopted as is. Returns -2 if open fails, and -1 if it is
		// still closed after open reports success.
		if (!fd.isOpen()) {
			int status = fd.open();
			if (status != 0) {
				return -2;
			}
			if (!fd.isOpen()) {
				return -1;
			}
		}
		this.connection = fd;
		Log2.info("设备已经连接");
		return 0;
	}

	/**
	 * 断开连接.
	 * 
	 * @return 0 成功...
	 */
	public synchronized int disconnect() {
		int status;
		if (connection == null) {
			return -1;
		}
		// If close fails, -1 is returned and the connection is kept.
		if (connection.isOpen()) {
			status = connection.close();
			if (status != 0) {
				return -1;
			}
		}
		connection = null;
		Log2.info("设备已经断开连接");
		return 0;
	}

	/**
	 * 切割.
	 * 
	 * @return 0  成功...
	 */
	public synchronized int partialCut() {
		// ESC i, the ESC/POS partial cut.
		buf[0] = 0x1B;// 1B 69
		buf[1] = 0x69;
		return writeBytesChecked(buf, 0, 2, 10000);
	}

	/**
	 * 准备判断.
	 * 
	 * @return true 准备好
	 */
	public synchronized boolean isReady() {
		if (connection == null) {
			return false;
		}
		// Ready means open returns 0 and the status query reads at least one byte.
		if (connection.open() != 0) {
			// 故障
			return false;
		} else {
			// 正常
			int status =  readStatus();
			return 	status > 0;
		}
	}

	/**
	 * 进行一个换行.
	 * 
	 * @return 0 成功...
	 */
	public synchronized int feedLine() {
		buf[0] = 0x0A;
		return writeBytesChecked(buf, 0, 1, 10000);
	}

	/**
	 * 打印图片.
	 * @param bitmap b
	 * @return -1 失败
	 */
	public synchronized int printBitmap( Bitmap bitmap) {
		return  printBitmap( bitmap,false);
	}

	/**
	 * 打印图片.
	 * @param bitmap b
	 * @param isProcess 是否图片进行二值化处理
	 * @return -1 打印失败
	 */
	public synchronized int printBitmap( Bitmap bitmap,boolean isProcess) {
		// Default timeout equals the pixel count. For example, 384x200 gives 76800 ms.
		return  printBitmap( bitmap,isProcess,bitmap.getHeight() * bitmap.getWidth());
	}

	/**
	 * 打印图片.
	 * @param bitmap b
	 * @param isProcess 是否图片进行二值化处理
	 * @param timeOut timeout
	 * @return -1 打印失败
	 * */
	public synchronized int printBitmap( Bitmap bitmap , boolean isProcess, int timeOut) {
		return printBitmap(bitmap,isProcess, timeOut, false);
	}

	/**
	 * 打印位图.
	 * @param bitmap bitmap
	 * @param timeOut timeout
	 * @param isContinuous 连续
	 * @return -1 打印失败
	 */
	public synchronized int printBitmap(Bitmap bitmap , boolean isProcess, int timeOut, boolean isContinuous) {
		return printBitmapData( bitmap ,isProcess, timeOut, isContinuous, false);
	}

	/**
	 * 打印位图数据.
	 * @param bitmap b
	 * @param timeOut timeout
	 * @param isContinuous 连续
	 * @param isGapper 未使用
	 * @return -1 打印失败
	 */
	public synchronized int printBitmapData(Bitmap bitmap ,boolean isProcess, int timeOut,boolean isContinuous, boolean isGapper) {
		byte[] data;
		int length;
		int success;
		Bitmap bitmap1 = bitmap;
		if (isProcess) {
			bitmap1 = BitmapUtils.toBlackAndWhite(bitmap);
		}
		if (!isContinuous) {
			data = BitmapUtils.toRasterCommand(bitmap1);
			length = data.length;
		} else {
			// Each row is padded to whole bytes, plus 8 bytes. For example, width 384 and height
			// 100 give 48*100+8 = 4808.
			length = (bitmap.getWidth() + 7) / 8 * bitmap.getHeight() + 8;
			data = new byte[length];
			BitmapUtils.parseBitmap(bitmap1, data);
		}
		success = writeBytesChecked(data, 0, length, timeOut);

		return success;
	}

	/**
	 * 打印文本.
	 * 
	 * @param printString 字符串
	 * @param charsetName 字符串编码
	 * @param isFeedLine 是否换行
	 * @return 0 成功
	 * @throws UnsupportedEncodingException 不支持编码异常
	 */
	public synchronized int printText(String printString, String charsetName, boolean isFeedLine)
			throws UnsupportedEncodingException {
		Log2.info("打印文本");
		// Unknown charset names throw here, before anything is sent.
		byte[] temp = printString.getBytes(charsetName);
		if (writeBytesChecked(temp, 0, temp.length, 10000) != 0) {
			return -1;
		}
		// 换行
		if (isFeedLine) {
			return feedLine();
		}
		return 	0;
	}

	/**
	 * 读取数组数据.
	 * 
	 * @param b      数据
	 * @param off    偏移量
	 * @param len    数据长度
	 * @param millis 延迟时间
	 * @return -1 失败
	 */
	public synchronized int readBytes(byte[] b, int off, int len, int millis) {
		if (connection == null) {
			Log2.error(" io 为 null ");
			return -1;
		}

		int n;
		n = connection.read(b, off, len, millis);
		if (n < 0) {
			Log2.error("数据读取不到");
			return -1;
		} else {
			Log2.info(" readIO 数据读取为" + HexUtils.toHexString(b));
			return n;
		}
	}

	/**
	 * 设置对其模式.
	 * 
	 * @param align 需要对其的数据
	 * @return 0  成功...
	 */
	public synchronized int setAlignment(int align) {

		// ESC a accepts 0..2 or their ASCII digits 48..50. Any other value returns -2 and sends
		// nothing.
		if (align == 0
				|| align == 1
				|| align == 2
				|| align == 48
				|| align == 49
				|| align == 50) {

			buf[0] = 0x1B; // 1B 61
			buf[1] = 0x61;
			buf[2] = (byte) align;
			return	writeBytesChecked(buf, 0, 3, 10000);

		} else {
			return -2;  // 参数错误
		}

	}

	/**
	 * 设置字体大小.
	 * 
	 * @param width  宽
	 * @param height 高
	 * @return 0 成功...
	 */
	public synchronized int setCharacterSize( int width, int height) {
		int n;
		// Height is clamped to 0..7 and goes in the low nibble.
		if (height <= 0) {
			height = 0;
		}
		if (height >= 7) {
			height = 7;
		}
		// Parsing the decimal string as hex puts width in the high nibble. For example, width 1
		// and height 3 give 0x10+3 = 0x13.
		String widthHex = (width * 10) + "";  // 1 领时候倍数是 10  2 领 20
		try {
			n = Integer.parseInt(widthHex, 16);
		} catch (Exception e) {
			Log2.error("参数不对");
			n = 0x00;
		}
		n = n + height;
		buf[0] = 0x1D; // 1D 21
		buf[1] = 0x21;
		buf[2] = (byte) n;
		return   writeBytesChecked(buf, 0, 3, 10000);
	}

	/**
	 * 设置黑体.
	 * 
	 * @param mode 参数
	 * @return 0 成功...
	 */
	public synchronized int setBold( int mode) {
		// ESC E takes one byte, so only 0..255 is sent.
		if(	mode < 0 || mode > 255){
			return -2; // 参数错误
		}
		buf[0] = 0x1B; // 1B 45
		buf[1] = 0x45;
		buf[2] = (byte) mode;
		return writeBytesChecked(buf, 0, 3, 10000);
	}

	/**
	 * 设置日志开关.
	 * @param isEnabled 是否可以
	 */
	public void setLogEnabled(boolean isEnabled) {
		Log2.info("设置 日志文件输出" + isEnabled);

		// Log2 is set up only when external storage is mounted, but the flag below is stored
		// either way.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 初始化。
			Log2.init();
			if (isEnabled) {
				Log2.setConfig(new LogConfig.Builder().build());
			}
		} else{
			Log2.error("sd 卡没有挂载");
		}

		this.logEnabled = isEnabled;
	}

	/**
	 * 写入数组
	 * @param b 数据
	 * @param off 偏移量
	 * @param len 数据长度
	 * @param millis 时间
	 * @return 写入个数
	 */
	public synchronized int writeBytes(byte[] b, int off, int len, int millis) {
		if (logEnabled) {
			final StringBuilder builder;
			builder = new StringBuilder(b.length);
			for (int i = 0; i < len; i++) {
				// Negative bytes give sign-extended hex such as "ffffff80", so only the last two
				// digits are kept. 0x0A gives "a", which is padded to "0a".
				String hex = Integer.toHexString(b[i]);
				if (hex.length() > 2) {
					hex = hex.substring(hex.length() - 2);
				}
				if (hex.length() < 2) {// 补充一位16进制
					hex = "0" + hex;
				}
				builder.append(hex);
				builder.append(" ");
			}

			Log2.info(" writeIO 数据开始传输" + builder.toString());
		}

		// Returns -1 with no connection, otherwise the byte count the connection reports.
		if (connection == null) {
			return -1;
		}

		int n;
		n = connection.write(b, off, len, millis);
		if (n < 0) {
			return -1;
		} else {
			Log2.info("数据传输结束");
			return  n;
		}
	}

}

/*
 * Renders an HTML string into a bitmap by loading it into a WebView hosted in an invisible
 * system-alert dialog, then either hands the bitmap to a listener or prints it. Each public entry
 * point builds a fresh private instance bound to the given context and listener. That instance's
 * constructor creates the WebView and dialog, and the private convert2Image or printHTML then
 * loads the HTML. A picture listener waits for rendering to settle before wvDraw measures the
 * WebView and draws it into a bitmap. Printing goes through PrinterBitmapUtil, or on two device
 * models as image bytes written in chunks to the adapter service; outcomes go through
 * listenerState and the dialog is dismissed.
 */
package com.meltatia.sdk.printer.html;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.meltatia.apiadapter.aidl.IApiAdapterService;
import com.meltatia.sdk.util.Debug;

import java.util.Timer;
import java.util.TimerTask;

/**
 * [画面にwebviewをあげて、webviewをbitmap化]<BR>
 */
public class PrinterHtmlUtil implements PrintHtmlInterface {
	private static final String TAG = "PrinterHtmlUtil";
	private static final String APP_VERSION = "PrinterHtmlUtil-V1.0.5";
	private WebView webView;
	private Context context;
	private PrinterHtmlListener listener;
	private AlertDialog dialog;
	private long startTime;
	private byte[] htmlBytes;
	/**
	 * partPrint splits any payload longer than this into writes of at most this many bytes.
	 */
	private static final int PART_LENGTH = 5400;//指令限制最大数据长度
	private IApiAdapterService apiAdapterService;
	/**
	 * Set by the first picture callback and used only for the timer's elapsed-time log.
	 */
	private long firstOnNewPictureTime;

	public PrinterHtmlUtil() {
		Log.d(TAG,"PrinterHtmlUtil()" + ",VERSION=" + APP_VERSION);
	}
	/**
	 * The three-argument printHTML forwards the service given here to the worker instance it
	 * creates.
	 */
	public PrinterHtmlUtil(IApiAdapterService apiAdapterService) {
		this.apiAdapterService = apiAdapterService;
		Log.d(TAG,"PrinterHtmlUtil(apiAdapterService)"+apiAdapterService+Thread.currentThread().getId());
	}
	private PrinterHtmlUtil(Context context, PrinterHtmlListener listener) {
		this.context = context;
		this.listener = listener;
		// On API 23+ without overlay permission, this opens the settings screen and returns before
		// the WebView and dialog exist.
		if (Build.VERSION.SDK_INT >= 23) {
			if(!Settings.canDrawOverlays(context)) {
				Log.d(TAG,"PrinterHtmlUtil( setting system alert window permission");
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
		}
		// Whole-document drawing must be enabled before any WebView is created, which is why this
		// runs before setDialog.
		enableSlow();
		setDialog(context);
		// The dialog is already shown at this point, so the WebView can lay out and render while
		// its window stays invisible.
		dialogHide();
		Log.d(TAG,"PrinterHtmlUtil(Context context, PrinterHtmlListener listener)" + ",VERSION=" + APP_VERSION);
	}


	/**
	 * Same setup as the two-argument constructor, but also keeps the adapter service that
	 * partPrint writes to.
	 */
	private PrinterHtmlUtil(Context context, PrinterHtmlListener listener,IApiAdapterService apiAdapterService) {
		this.apiAdapterService = apiAdapterService;
		this.context = context;
		this.listener = listener;
		if (Build.VERSION.SDK_INT >= 23) {
			if(!Settings.canDrawOverlays(context)) {
				Log.d(TAG,"PrinterHtmlUtil( setting system alert window permission");
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
		}
		enableSlow();
		setDialog(context);
		dialogHide();
		Log.d(TAG,"PrinterHtmlUtil(Context context, PrinterHtmlListener listener)" + ",VERSION=" + APP_VERSION);
	}

	/**
	 * startTime is read later by the elapsed-time logs in onNewPicture and wvDraw.
	 */
	private void convert2Image(String html) {
		startTime = System.currentTimeMillis();
		initWebView(html, false);
	}

	@Override
	public void convert2Image(Context context, String html, PrinterHtmlListener listener) {
		new PrinterHtmlUtil(context, listener).convert2Image(html);
	}

	/**
	 * Lets the caller supply the adapter service directly instead of using the one held by this
	 * instance.
	 */
	public void printHTML(Context context, String html, PrinterHtmlListener listener,IApiAdapterService apiAdapterService) {
		new PrinterHtmlUtil(context, listener, apiAdapterService).printHTML(html);
	}

	@Override
	public void printHTML(Context context, String html, PrinterHtmlListener listener) {
		new PrinterHtmlUtil(context, listener, apiAdapterService).printHTML(html);
	}

	private void printHTML(String html) {
		startTime = System.currentTimeMillis();
		initWebView(html, true);
	}

	private void setDialog(Context context) {
		webView = new WebView(context.getApplicationContext());
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		dialog = new AlertDialog.Builder(context.getApplicationContext()).create();
		dialog.setView(webView);
		// The system-alert window type lets a dialog be shown from the application context, which
		// is why the constructors check overlay permission first.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// initWebView reads the WebView's layout params, which are set once the dialog has been
		// shown with the WebView as its content.
		dialog.show();
	}

	private void dialogHide() {
		//hide dialog
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Alpha 0 makes the window fully transparent, and a dim amount of 0 keeps FLAG_DIM_BEHIND
		// from darkening what lies beneath it.
		lp.alpha = 0.0f;
		lp.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(lp);;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 *  for Android API level 21 and above<BR>
	 */
	private void enableSlow() {
		if (Build.VERSION.SDK_INT >= 21) {
			WebView.enableSlowWholeDocumentDraw();
		}
	}

	@SuppressWarnings("deprecation")
	private void initWebView(String html, final boolean andPrint) {
		try {
			Log.d(TAG, "onNewPicture initWebView Thread.currentThread();"+Thread.currentThread());

			ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
			// This width becomes the bitmap width in wvDraw: 384 px by default, or 576 on models
			// D3 and W22, which also take the chunked byte path.
			layoutParams.width = 384;
			String type = Build.MODEL;
			if ("D3".equals(type) || "W22".equals(type)) {
				layoutParams.width = 576;
			}
			webView.setLayoutParams(layoutParams);
			// Zoom is fixed at 100 percent so the page is laid out against the width set above.
			webView.setInitialScale(100);
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

			// Draw on the third picture, or 500 ms after the second one if no third arrives
			webView.setPictureListener(new WebView.PictureListener() {
				private WebView realtimeWebView = null;
				private int actionCount = 0;
				Timer timer;
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// Setting the count to 999 makes later pictures match none of the 0, 1 or
						// 2 branches, so the page is drawn only once after the timer fires.
						actionCount = 999;
						timer.cancel();
						Log.d(TAG, "onNewPicture Time task," + (System.currentTimeMillis() - firstOnNewPictureTime) + " ms,"+Thread.currentThread());
						// The WebView is measured and drawn on its own thread, not on the timer's.
						realtimeWebView.post(new Runnable() {
							@Override
							public void run() {
								wvDraw(realtimeWebView, andPrint);
							}
						});
					}
				};

				@Override
				public void onNewPicture(WebView view, Picture picture) {
					Log.d(TAG, "onNewPicture,actionCount="+actionCount+",view.getWidth()=" + view.getWidth() + " ---- view.getContentHeight()=" + view.getContentHeight());

					// Example: picture 1 (count 0) records the time, picture 2 (count 1) arms the
					// 500 ms timer, and picture 3 (count 2) cancels the timer and draws at once.
					if (actionCount == 0) {
						firstOnNewPictureTime = System.currentTimeMillis();
					}
					if (actionCount == 1) {
						realtimeWebView = view;
						timer = new Timer();
						timer.schedule(task, 500);
					}
					if (actionCount == 2) {
						timer.cancel();
						Log.d(TAG, "onNewPicture Time " + (System.currentTimeMillis() - startTime) + " ms");
						wvDraw(view, andPrint);
					}
					actionCount++;

				};
			});
		} catch (Exception e) {
			e.printStackTrace();
			// No WebView (e.g. the overlay permission is missing): the listener is told of the failure.
			listenerState(andPrint ? 0 : 2, null);
		}
	}

	/**
	 * Codes 3 and 2 go to onGet with the bitmap; codes 1, 0 and 4 go to onFinishPrinting. Other
	 * codes, or a null listener, produce no callback.
	 */
	private void listenerState(int state, Bitmap bmp) {
		if (listener != null) {
			switch (state) {
			case 3:
				listener.onGet(bmp,3);
				break;
			case 2:
				listener.onGet(bmp,2);
				break;
			case 1:
				listener.onFinishPrinting(1);
				break;
			case 0:
				listener.onFinishPrinting(0);
				break;
			case 4:
				listener.onFinishPrinting(4);
				break;
			}
		}
	}

	private void wvDraw(WebView view, boolean andPrint) {
		long beginTime = System.currentTimeMillis();
		int w = view.getWidth();
		// Measuring with 0 (UNSPECIFIED) for both sides yields the full content height rather than
		// the window height, while the width is the one already laid out.
		view.measure(0, 0);
		int height = view.getMeasuredHeight();
		Log.d(TAG,"wvDraw webView.getMeasuredHeight()="+height);
		// ARGB_8888 uses 4 bytes per pixel, so a 384 by 2000 page takes 384*2000*4 = 3,072,000
		// bytes.
		Bitmap bmp = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		view.draw(c);
		
		Log.d(TAG, "bmpReady = " + (System.currentTimeMillis() - beginTime));
		if (andPrint) {
			try {
				Log.d(TAG, "bitmap getWidth=" + bmp.getWidth() + ", bitmap getHeight=" + bmp.getHeight());
				String type = Build.MODEL;
				if ("D3".equals(type) || "W22".equals(type)){
					// On D3 and W22 the bitmap is converted to bytes and streamed through the
					// adapter service; other models print through PrinterBitmapUtil.printBitmap.
					htmlBytes = PrinterBitmapUtil.getImageBytes(bmp);
					Log.d(TAG, "htmlBytes.length = " + htmlBytes.length);
					partPrint(htmlBytes);
				} else {
					PrinterBitmapUtil.printBitmap(bmp, 0, 0, true);
				}
				Log.d(TAG, "printBitmapEnd,use time " + (System.currentTimeMillis() - startTime) + " ms");
				// Success reports 1 and any exception reports 0; in both cases the finally block
				// dismisses the dialog.
				listenerState(1, bmp);
			} catch (Exception e) {
				e.printStackTrace();
				listenerState(0, bmp);
			}finally{dialog.dismiss();}
		} else {
			try {
				// The image-only path reports 3, or 2 if the listener's callback throws.
				listenerState(3, bmp);
			} catch (Exception e) {
				listenerState(2, bmp);
			}finally{dialog.dismiss();}
			Log.d(TAG, "only wvDraw use time " + String.valueOf(System.currentTimeMillis() - beginTime) + " ms");
		}

	}

	/**
	 * Writes the data to the printer in chunks of at most PART_LENGTH bytes.
	 * @throws RemoteException 
	 */
	private void partPrint(byte[] htmlBytes) throws RemoteException {
		// Example: 12000 bytes gives a remainder of 1200 and a count of 2 + 1 = 3, so writes of
		// 5400, 5400 and 1200 bytes. 10800 bytes gives two writes of 5400, and 5400 bytes or fewer
		// goes out in a single write.
		int yushu = htmlBytes.length % PART_LENGTH;
		Debug.debug("<<<<<printer yushu : " + yushu);
		int count = htmlBytes.length / PART_LENGTH;
		if(yushu != 0) count = count + 1;
		Log.d(TAG,"PrinterHtmlUtil(apiAdapterService)222222"+apiAdapterService+Thread.currentThread().getId());
		if(htmlBytes.length > PART_LENGTH){
			for (int i = 0; i < count; i++) {
				byte[] temp = new byte[PART_LENGTH];
				// Only the final chunk is shrunk to the remainder, so the copy never reads past
				// the end of the array.
				if(i + 1 == count && yushu != 0) temp = new byte[yushu];
				System.arraycopy(htmlBytes, i * PART_LENGTH, temp, 0, temp.length);
				apiAdapterService.write(temp, temp.length);
			}
		}else{
			apiAdapterService.write(htmlBytes, htmlBytes.length);
		}
	}
}

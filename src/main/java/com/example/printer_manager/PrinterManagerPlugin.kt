/*
 * Bridges the "printer_manager" Flutter method channel to Android receipt printers: a built-in
 * printer chosen once from Build.MODEL at engine attach, Bluetooth RFCOMM or TCP printers driven
 * through ProtocolAdapter and PrinterProtocol, and backends named per call in the ticket JSON.
 * onMethodCall dispatches each call and answers through a wrapper that posts to the main looper,
 * so printing, probes, connects and downloads can run on their own threads. Connection objects and
 * a status string are shared fields. A failed connect or a disconnect leads to waitForConnection,
 * which closes everything and listens through a PrinterServer that passes accepted sockets to
 * initPrinter.
 */
package com.example.printer_manager

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.annotation.NonNull
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.meltatia.POSTerminal
import com.meltatia.printer.PrinterDevice
import com.example.printer_manager.greenprinter.APNConfig
import com.example.printer_manager.network.PrinterServer
import com.example.printer_manager.printer.DP250Printer
import com.example.printer_manager.printer.GreenPrinter
import com.example.printer_manager.printer.IPosPrinter
import com.example.printer_manager.printer.KP80Printer
import com.example.printer_manager.printer.M58IISC28Printer
import com.example.printer_manager.printer.M58LLPrinter
import com.example.printer_manager.printer.MobiIOTPrinter
import com.example.printer_manager.printer.OrangePrinter
import com.example.printer_manager.printer.POS2CPOSV9
import com.example.printer_manager.printer.POS585DDPrinter
import com.example.printer_manager.printer.POS802ConnectPrinter
import com.example.printer_manager.printer.RK3288Printer
import com.example.printer_manager.printer.TelpoPrinter
import com.example.printer_manager.printer.USBXprinterPOS
import com.example.printer_manager.util.DeviceUtil
import com.example.printer_manager.util.ItemType
import com.example.printer_manager.util.Line
import com.example.printer_manager.util.LineTicket
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.TicketImg
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import io.flutter.util.PathUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.net.Socket
import java.net.UnknownHostException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.ExperimentalStdlibApi
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile
import app.printer.ThermalPrinter
import printer.protocol.PrinterProtocol
import printer.protocol.ProtocolAdapter

/**
 * Acts as plugin, activity-aware component and activity-result listener. The result listener
 * serves only the scan flow: the "scan" call stores its reply object in result, and
 * onActivityResult answers it later.
 */
@ExperimentalStdlibApi
class PrinterManagerPlugin: FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {
   /*Network Ethernet Wifi*/
   private var mNetSocket : Socket? = null
   /**
    * Listening server created by waitForConnection. closePrinterServer closes any network socket
    * before closing this server and clearing the field.
    */
   private var mPrinterServer: PrinterServer? = null
   /*BLUETOOTH*/
   private val activityTAG = "PrinterManagerPlugin"
   private var mBtSocket: BluetoothSocket? = null
   /**
    * Null on emulators. activeBluetooth and startDiscovery dereference it with !! inside try
    * blocks, so there the resulting exception is only logged.
    */
   private var mBtAdapter: BluetoothAdapter? = if(!DeviceUtil.isEmulator()) BluetoothAdapter.getDefaultAdapter() else null
   /*NETWORK*/
   private val defaultNetworkPort = 9100


   /*TEMPORALS*/
   private var discoveryDevices:JSONArray = JSONArray()
   /**
    * Last connection or printer state text written through status(). Protocol listeners reset it
    * to null when a condition clears, and getStatus then reports NONE.
    */
   private var status :String? = null


   /*WIZARDPOS*/
   private val orangePrinterClass = OrangePrinter()
   private val greenPrinterClass = GreenPrinter()
   private val iPosPrinterClass = IPosPrinter()
   private val pos2ConnectV9classs = POS2CPOSV9()
   /**
    * Created only on non-emulator devices in onAttachedToEngine. getAPNList and getAPNSelected
    * check it for null, and selectAPN uses a safe call.
    */
   private var apnWizard: APNConfig? = null
   private val telpoPosPrinterClass = TelpoPrinter();
   private val mobilIOTPrinter = MobiIOTPrinter();

   /**
    * Filled by parseTickets and read by the background thread started in createTicketToShare. Each
    * createTicketToShare call empties it first.
    */
   var ticketsToSend: ArrayList<TicketImg> = ArrayList<TicketImg>();

   /*CLASES GENERALES DE IMPRESION PARA LOS MODELOS M58_II_SC28,DPP250, POS585DD*/
   private var mProtocolAdapter: ProtocolAdapter? = null
   /**
    * Set only when the adapter reports protocol mode. Channel 1 of the adapter then carries the
    * printer traffic.
    */
   private var mPrinterChannel: ProtocolAdapter.ProtocolChannel? = null
   /**
    * A non-null value means a Bluetooth or TCP printer has been initialized. printTicket requires
    * it for the DPP_250, M58II_SC28, POS_585DD, KP80 and M58LL types, and isPrinterConnected
    * reports it in the untyped case.
    */
   private var mPrinter: PrinterProtocol? = null
   /**
    * getStatus treats a non-null value as connected, but only while status itself is non-null.
    */
   private var mPrinterWizard: PrinterDevice? = null
   /**
    * Held by each printTicket thread around one whole ticket, so tickets from concurrent calls go
    * out one after another across all backends.
    */
   private var mutexPrintLock = ReentrantLock()


   /*global*/
   private var isGreenPrinter = false
   private var isBlackPrinter = false
   /**
    * Unlike the other flags, this one is taken from orangePrinterClass.isConnected() right after
    * openPrinter rather than set to true.
    */
   private var isOrangePrinter = false
   private var isMOBIIOTPrinter = false

   /*WIZARDPOS DISPONIBLES PARA USAR*/
   private val greenPrinters = ArrayList<String>()
   private val blackPrinters = ArrayList<String>()
   private val orangePrinters = ArrayList<String>()
   private val iPOSPrinters = ArrayList<String>()
   private val MOBIIOTPrinterList = ArrayList<String>()
   private val pos2ConnectV9Printers = ArrayList<String>()
   private val orangePhones = ArrayList<Int>()

   internal lateinit var context: Context
   private lateinit var activity: Activity
   private lateinit var channel: MethodChannel
   private lateinit var result: MethodChannel.Result

   /**
    * Fills the model tables at construction, so they are ready before onAttachedToEngine reads
    * them.
    */
   init {
      orangePhones.add(PrintType.V1_B18_POS)
      orangePhones.add(PrintType.V1_B25_POS)
      orangePhones.add(PrintType.V1s_G_POS)


      orangePrinters.add("V1-B18")
      orangePrinters.add("V1-B25")
      orangePrinters.add("V1S-G")
      orangePrinters.add("V2")
      orangePrinters.add("V2S")
      orangePrinters.add("V2S_STGL")
      orangePrinters.add("V2_PRO-ST-LA")
      orangePrinters.add("T1MINI")
      orangePrinters.add("T1-G")
      orangePrinters.add("T2MINI")
      orangePrinters.add("T2-G")
      orangePrinters.add("T2")

      iPOSPrinters.add("Q2")
      iPOSPrinters.add("MOBILE TERMINAL")
      iPOSPrinters.add("Q2S")
      iPOSPrinters.add("Q2I")
      iPOSPrinters.add("SP01")

      pos2ConnectV9Printers.add("POSH5-OS01")
      pos2ConnectV9Printers.add("POSC-OS01")
      pos2ConnectV9Printers.add("POS-OS01")
      pos2ConnectV9Printers.add("POSP-OS01")

      greenPrinters.add("WIZARPOS Q2(K2)")
      greenPrinters.add("WIZARPOS Q2")

      // Models in this list skip activeBluetooth at attach, and connectToDevice is ignored for
      // them because isBlackPrinter is set.
      blackPrinters.add("TPS390A")
      blackPrinters.add("TPS390")
      blackPrinters.add("TPS320")
      blackPrinters.add("TPS570")

      MOBIIOTPrinterList.add("MP3_PLUS")
   }

   /**
    * Channel replies must reach Flutter on the platform thread, so each call is posted to the main
    * looper. The reply therefore arrives after the calling method has returned, even when that
    * method runs on a worker thread.
    */
   private class MethodResultWrapper internal constructor(methodResult: MethodChannel.Result) : MethodChannel.Result {
      private val methodResult: MethodChannel.Result = methodResult
      private val handler: Handler = Handler(Looper.getMainLooper())
      override fun success(result: Any?) {
         handler.post { methodResult.success(result) }
      }
      override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
         handler.post {
            methodResult.error(errorCode, errorMessage, errorDetails)
         }
      }
      override fun notImplemented() {
         handler.post { methodResult.notImplemented() }
      }
   }

   private val streamSignal = "com.lotonet/stream/signal"
   /**
    * Recorded after a successful RFCOMM connect, together with mBtSocket.
    */
   private var bluetoothAddressLastConnected = ""
   /*FIN WIZARDPOS*/

   /*BLUETOOTH CONFIG*/
   private var trying = 0;
   /**
    * Registered for four actions in onAttachedToEngine. ACTION_DISCOVERY_FINISHED reaches
    * onReceive but only hits the final log line.
    */
   private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {

         val action = intent.action

         if (BluetoothDevice.ACTION_FOUND == action) {
            // Get the BluetoothDevice object from the Intent
             val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            if(device != null){
               // Skips devices without a name and devices whose name has two characters or fewer.
               if(device.name != null && device.name.length > 2){
                  val deviceObj =  deviceToJSONObject(device);
                  // Deduplication is a substring test on the whole array's JSON text. An address
                  // that already appears anywhere in it, for example one added by
                  // getPairedDevices, is not added again.
                  if(!(discoveryDevices.toString().contains(device.address))){
                        discoveryDevices.put(deviceObj)
                  }
               }
            }
         } else if (BluetoothDevice.ACTION_PAIRING_REQUEST == action) {
            Log.d(activityTAG, "ACTION_PAIRING_REQUEST DESDE DISPOSITIVOOOOOOOOOOO")
            val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
             // PIN for the first attempt. For example, after one ACL disconnect trying is 1, so
             // this attempt uses "1234" and trying goes back to 0.
             var codeToPair = "0000"
             if(trying > 0){
                trying = 0;
                codeToPair = "1234"
             }
            // setPin takes a byte array, so its reflective lookup needs the ByteArray class as the
            // parameter type.
            val c = ByteArray::class.java
            try {
               Log.d(activityTAG, ":::::::::INTENTO01::::::::::")
               // Both convertPinToBytes and setPin are hidden BluetoothDevice methods, so they are
               // looked up and invoked by reflection. Any lookup or invocation failure falls into
               // the catch blocks below.
               val convertPinToBytes = BluetoothDevice::class.java.getMethod("convertPinToBytes", String::class.java)
               val pinBytes = convertPinToBytes.invoke(BluetoothDevice::class.java, codeToPair) as ByteArray
               val setPin = BluetoothDevice::class.java.getMethod("setPin", c)
               setPin.invoke(device, pinBytes)
            } catch (e: IllegalAccessException) {
               Log.d(activityTAG, ":::::::::ERRRRORRR01::::::::::")
               e.printStackTrace()
               Log.d(activityTAG, ":::::::::ERRRRORRR01::::::::::")
            } catch (e: InvocationTargetException) {
               Log.d(activityTAG, ":::::::::ERRRRORRR02::::::::::")
               e.printStackTrace()
               Log.d(activityTAG, ":::::::::ERRRRORRR02::::::::::")
            } catch (e: NoSuchMethodException) {
               Log.d(activityTAG, ":::::::::ERRRRORRR03::::::::::")
               e.printStackTrace()
               Log.d(activityTAG, ":::::::::ERRRRORRR03::::::::::")
            } catch (e: Exception) {
               Log.d(activityTAG, ":::::::::ERRRRORRR04::::::::::")
               e.printStackTrace()
               Log.d(activityTAG, ":::::::::ERRRRORRR04::::::::::")
            } finally {
               // Always retry with the fallback PIN
               Log.d(activityTAG, ":::::::::FIN DE PAREAMIENTO::01::::::::::")
               // Runs whether or not the first attempt succeeded, so setPin is called twice per
               // pairing request. When the first PIN was already "1234", both calls send the same
               // bytes. Failures here are only printed, so onReceive always finishes normally.
               try {
                  Log.d(activityTAG, ":::::::::INTENTO02::::::::::")
                  val convertPinToBytes = BluetoothDevice::class.java.getMethod("convertPinToBytes", String::class.java)
                  val pinBytes = convertPinToBytes.invoke(BluetoothDevice::class.java, "1234") as ByteArray
                  val setPin = BluetoothDevice::class.java.getMethod("setPin", c)
                  setPin.invoke(device, pinBytes)
               } catch (e: Exception) {
                  e.printStackTrace()
               }
               Log.d(activityTAG, ":::::::::FIN DE PAREAMIENTO:02:::::::::")
            }
         } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
            // Each disconnect raises the count, so the next pairing request starts with the second
            // PIN.
            trying = trying + 1
            Log.d(activityTAG, ":::::::::ACCION ESPERADA:::::::" + action + "::" + trying +":")
         }
         Log.d(activityTAG,"ACCION RECIBIDA  "+action)
      }
   }
   /*FIN DE BLUETOOTH CONFIG*/

   private fun activeBluetooth(){
      // Called for most models at attach and before every method call. If the adapter is null, !!
      // throws, and that exception is caught and logged.
      try {
         if (!mBtAdapter!!.isEnabled) {
            mBtAdapter!!.enable()
         }
      }catch (e:Exception){
         Log.w("mBtAdapter $e"," no bluetooth")
      }
   }

   /**
    * Uses !!, so on a device without an adapter this throws into onMethodCall.
    */
   private fun cancelDiscovery(){
      mBtAdapter!!.cancelDiscovery()
   }

   /**
    * Clears the "share" folder under the external cache before each shareFiles call, so copies
    * from an earlier share don't pile up. Only direct children are deleted, then the folder
    * itself.
    */
   private fun clearExternalShareFolder() {
      val folder = getExternalShareFolder()
      if (folder.exists()) {
         val files = folder.listFiles()
         for (file in files!!) {
            file!!.delete()
         }
         folder.delete()
      }
   }
   @Synchronized private fun closeActiveConnection() {
      closePrinterConnection()
      closeBluetoothConnection()
      closeNetworkConnection()
      closePrinterServer()
   }
   @Synchronized private fun closeBluetoothConnection() {
      // The field is cleared before closing, so other callers see null even if close throws.
      val socket = mBtSocket
      mBtSocket = null
      if (socket != null) {
         Log.d(activityTAG, "Close Bluetooth socket")
         try {
            socket.close()
         } catch (e: IOException) {
            e.printStackTrace()
         }
      }
   }
   @Synchronized private fun closeNetworkConnection() {
      val socket = mNetSocket
      mNetSocket = null
      if (socket != null) {
         Log.d(activityTAG, "Close Network socket")
         try {
            // Shuts down both directions before closing. An IOException on any of the three steps
            // sets status to FAIL CONNECTION instead of DISCONNECTED.
            socket.shutdownInput()
            socket.shutdownOutput()
            socket.close()
            status("DISCONNECTED")
         } catch (e: IOException) {
            status("FAIL CONNECTION")
            e.printStackTrace()
         }
      }
   }
   @Synchronized private fun closePrinterConnection() {
      val printer = mPrinter
      mPrinter = null
      if (printer != null) {
         printer.release()
      }
      // The adapter is closed but the field stays assigned; initPrinter replaces it on the next
      // connection.
      val protocol = mProtocolAdapter
      if (protocol != null) {
         protocol.close()
      }
   }
   @Synchronized private fun closePrinterServer() {
      // Closes any network socket first, so a client accepted by the server is dropped along with
      // the server.
      closeNetworkConnection()
      val server = mPrinterServer
      mPrinterServer = null
      if (server != null) {
         Log.d(activityTAG, "Close Network server")
         try {
            server.close()
            status("DISCONNECTED")
         } catch (e: IOException) {
            e.printStackTrace()
            status("FAIL CONNECTION")

         }
      }
   }

   private fun connectToDevice(address: String){
         if (BluetoothAdapter.checkBluetoothAddress(address)) {
            establishBluetoothConnection(address)
         } else {
            establishNetworkConnection(address)
         }
   }

   /**
    * Copies in 1 KB chunks until read returns -1 at end of file. The use blocks close both streams
    * even when read or write throws.
    */
   @Throws(IOException::class)
   private fun copy(src:File, dst: File) {
      FileInputStream(src).use { inputStream ->
         FileOutputStream(dst).use { outputStream ->
            // Transfer bytes from in to out
            val buf = ByteArray(1024)
            var len: Int
            while (inputStream.read(buf).also { len = it } > 0) {
               outputStream.write(buf, 0, len)
            }
         }
      }
   }

   /**
    * The copy keeps the source file name, so two paths with the same name overwrite each other in
    * the share folder.
    */
   @Throws(IOException::class)
   private fun copyToExternalShareFolder(src:File) : File {
      val folder = getExternalShareFolder()
      if (!folder.exists()) {
         folder.mkdirs()
      }
      val dst = File(folder, src.name)
      copy(src, dst)
      return dst
   }

   /**
    * Parses every header into ticketsToSend on the calling thread, then renders each ticket on a
    * background thread into a JPEG file in path and finally runs TicketPdfTask on that folder. The
    * method returns before rendering finishes.
    */
   private fun createTicketToShare(headers: JsonArray, path: String){
      // Calling removeAll with the list itself empties it, dropping tickets from an earlier call.
      ticketsToSend.removeAll(ticketsToSend);
      var ticketIndex =  0;
      for (h in headers){
         val obj = h.asJsonObject
         parseTickets(obj, ticketIndex)
         // Counts every header, including ones parseTickets rejects, and is passed as
         // parseTickets' fallback name.
         ticketIndex ++;
      }

         try{

            // Created unstarted and started just below. A freshly created thread is never alive,
            // so the check always starts it.
            val shareTickets = thread(start = false) {
               // Byte encoding for shared images is fixed to the DPP_250 type, whichever printer
               // is attached.
               val typeLocal = PrintType.DPP_250;
               var offset =0;
               while(offset < ticketsToSend.size) {
                  val ticketToSend = ticketsToSend[offset];
                  if(ticketToSend != null){
                     // Collects printer bytes for all lines of one ticket. byteToImage then turns
                     // the whole byte stream back into a single bitmap.
                     var byteArrayAll = ByteArray(0);
                     ticketToSend.body.forEach {
                        when(it.type){
                           "img" ->{
                              // Image lines carry a file path. If decoding fails and returns null,
                              // the line is silently left out.
                              val bitmapImage = BitmapFactory.decodeFile(it.data)
                              if(bitmapImage != null){
                                 val byteArrayNew = IppPrintManager.bitmapToByteArray(bitmapImage, typeLocal);
                                 byteArrayAll += byteArrayNew;
                              }
                              }
                           "barcode" ->{
                              val byteArrayNew = IppPrintManager.bytesBarcode(it.data, typeLocal);
                              byteArrayAll += byteArrayNew;
                              }
                           else ->{
                              val byteArrayNew = IppPrintManager.bytesText(it.data, it.bold, it.size, typeLocal);
                              byteArrayAll += byteArrayNew;
                           }
                        }
                     }
                        val bitmapImageTmp = IppPrintManager.byteToImage(byteArrayAll, typeLocal);
                        // Named from the loop offset, not from the TicketImg name; for example,
                        // the third ticket becomes tmp-2-.tmp. The file holds JPEG data despite
                        // the .tmp extension.
                        val file = File("$path/tmp-$offset-.tmp")

                        // When byteToImage returns null, no file is written for this offset, which
                        // leaves a gap in the numbered sequence.
                        if(bitmapImageTmp !== null){
                           FileOutputStream(file).use { f ->
                              bitmapImageTmp.compress(Bitmap.CompressFormat.JPEG, 100, f);
                           }
                       }
                     }
                  offset ++;
               }
               // Runs on this same background thread after all image files are written, and gets
               // the folder and the plugin.
               TicketPdfTask(path, this).invoke()
            }
            if (!shareTickets.isAlive) {
               shareTickets.start()
            }
         }catch(e: java.lang.Exception){
            e.printStackTrace()
            Log.d("PRINTER-MANAGER","SHARE-TICKET:ERRROR EN EL HILO")
         }
   }

   /**
    * type and bondState are stored as the raw BluetoothDevice integer constants. getPairedDevices
    * builds the same object shape inline.
    */
   private fun deviceToJSONObject(device: BluetoothDevice): JSONObject {
      val deviceObj =  JSONObject()
      deviceObj.put("name",device.name)
      deviceObj.put("address",device.address)
      deviceObj.put("type",device.type)
      deviceObj.put("bondState",device.bondState)
      return deviceObj
   }


   /**
    * Pretty-prints with one-space indentation. The array is replaced by startDiscovery and grows
    * through the receiver and getPairedDevices.
    */
   @Throws(JSONException::class)
   private fun discoveryDevices() :String{
      return discoveryDevices.toString(1);
}
   /**
    * On its own thread: wipes and recreates a folder under external storage with a .nomedia
    * marker, logs in over FTP, downloads fileName from path in binary mode, then launches the
    * package installer on it. All errors are only logged; the channel call has already been
    * answered "ok".
    */
   private fun downloadUpdate(host:String, port:Int, user:String, pass:String, path:String, fileName:String){
      val hilo = thread {
         try{
            Log.d(activityTAG, "ACTUALIZACION EMPEZANDO")

            val root: String = Environment.getExternalStorageDirectory().toString() + "/Acmesoft"
            val file = File(root)
            val nomedia = File("$root/.nomedia")
            // Deletes the whole folder first, so stale downloads are removed. After that exists()
            // is false, and the folder and marker are recreated.
            if(file.exists())
               file.deleteRecursively()
            if (!file.exists()) {
               file.mkdir()
               nomedia.createNewFile();
            }

            val apk = File("$root/$fileName")
            val client = FTPClient()
            client.connect(host, port)
            client.login(user, pass)
            Log.d(activityTAG, "ACTUALIZACION LOGUEDO CORRECTAMENTE")
            client.changeWorkingDirectory(path)
            // The remote listing is only logged.
            val files: Array<FTPFile> = client.listFiles()
            for (file in files){
               Log.d(activityTAG, "ACTUALIZACION :::: "+file.name)
            }
            // Binary mode stops the FTP client from translating line endings, which would corrupt
            // the package.
            client.setFileType(FTP.BINARY_FILE_TYPE)
            FileOutputStream(apk).use { client.retrieveFile(fileName, it) }
            client.disconnect()
            Log.d(activityTAG, "ACTUALIZACION DESCARGADA CORRECTAMENTE")
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(apk.extension)
            Log.d(activityTAG, "ACTUALIZACION file.extension::"+apk.extension+" mimeType::: "+mimeType)
            // The extension is checked only after the download, so a file with another extension
            // is still written to disk before this throws.
            if(apk.extension != "apk")
               throw Exception("No es APK")

            var uri: Uri = Uri.fromFile(apk);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               val appID: String = context.packageName
               Log.d(activityTAG, "ACTUALIZACION appID:$appID")
               uri = FileProvider.getUriForFile(
                  context, "$appID.fileProvider", apk
               )
            }

            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            val intent = Intent(Intent.ACTION_VIEW)
               .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
               .setDataAndType(uri, "application/vnd.android.package-archive")
            context.startActivity(intent)
         }catch (e:Exception){
            Log.d(activityTAG, "ERRROR DESCARGANDO ACTUALIZACION")
            e.printStackTrace()
         }

      }

      if (hilo.state == Thread.State.NEW) {
         hilo.start()
      }
   }

   /**
    * Stops any server and its socket on the calling thread, then connects on a new thread so the
    * blocking socket.connect() does not hold up the channel. On success it sets status, mBtSocket
    * and the last address before initPrinter.
    */
   private fun establishBluetoothConnection(address: String) {
      closePrinterServer()
      val adapter = BluetoothAdapter.getDefaultAdapter()
      Thread {
         Log.d(activityTAG, "Connecting to $address...")
         status("CONNECTING")
         // An active discovery scan competes with the connect, so it is cancelled first.
         adapter.cancelDiscovery()
         val uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
         val device = adapter.getRemoteDevice(address)
         val inputStream: InputStream
         val outputStream: OutputStream
         try{
            val socket = device.createRfcommSocketToServiceRecord(uuid)
            socket.connect()

            Log.d(activityTAG, "CONNECTED to $address...")
            trying = 0
            status("SUCCESS CONNECTION")
            mBtSocket = socket
            bluetoothAddressLastConnected = address
            inputStream = socket!!.inputStream
            outputStream = mBtSocket!!.outputStream
         }catch (e: IOException) {
            Log.d(activityTAG, "FAILED to connect: ======02 $address...")
            Log.d(activityTAG, "FAILED to connect: ======02 ${e.message}...")
            status("FAIL CONNECTION")
            waitForConnection()
            return@Thread
         }
         try {
            // On an IOException during protocol setup, mBtSocket stays assigned and status becomes
            // FAIL CONNECTION.
            initPrinter(inputStream, outputStream)
         } catch (e: IOException) {
            status("FAIL CONNECTION")
            Log.d(activityTAG, "FAILED to initiallize: ======02 $address...")
            Log.d(activityTAG, "FAILED to initiallize: ======02 ${e.message}...")
         }
      }.start()
   }
   /**
    * Splits the address into a host and an optional port, opens a blocking TCP socket on a new
    * thread and hands its streams to initPrinter.
    */
   private fun establishNetworkConnection(address: String) {
      closePrinterServer()

      // TODO: Support IPv6 address and scope id.
      closePrinterServer()
      Thread {
         Log.d(activityTAG, "Connectiong to $address...")
         val arrayAddressPort = address.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

         var port = defaultNetworkPort
         try {
            if (arrayAddressPort.size>1) {
               // A non-numeric port throws, and the empty catch keeps 9100.
               port = Integer.parseInt(arrayAddressPort[1])
            }
         }catch (e : Exception){

         }

         val socket :Socket
         try {
            socket = Socket(arrayAddressPort[0], port)
            // keepAlive lets the OS notice a dead peer during long idle periods. tcpNoDelay sends
            // small print commands at once instead of buffering them.
            socket.keepAlive = true
            socket.tcpNoDelay = true
         } catch (e: UnknownHostException) {
            Log.d(activityTAG, "FAILED to connect: ${e.message}")
            waitForConnection()
            return@Thread
         }catch (e:IOException){
            Log.d(activityTAG, "FAILED to connect: ${e.message}")
            waitForConnection()
            return@Thread
         }

         val inputStream: InputStream
         val outputStream: OutputStream
         try {
            // Assigned before the stream calls, so closeNetworkConnection can close this socket
            // later.
            mNetSocket = socket
            inputStream = socket.inputStream
            outputStream = mNetSocket!!.outputStream
         } catch (e: IOException) {
            Log.d(activityTAG, "FAILED to connect: ${e.message}")
            waitForConnection()
            return@Thread
         }
         try {
            initPrinter(inputStream, outputStream)
         } catch (e: IOException) {
            // Unlike the Bluetooth path, this catch does not touch status.
            Log.d(activityTAG, "FAILED to initiallize: ${e.message}")
         }
      }.start()
   }

   /**
    * Compares canonical paths, so symlinks and ".." segments are resolved before the prefix test.
    * An I/O error while resolving counts as not external.
    */
   private fun fileIsOnExternal(file: File): Boolean {
      return try {
         val canonicalPath = file.canonicalPath
         val extDir = Environment.getExternalStorageDirectory()
         extDir != null && canonicalPath.startsWith(extDir.canonicalPath)
      } catch (ex: IOException) {
         false
      }
   }

   /**
    * Returns the application context stored in onAttachedToEngine; it throws if called before
    * that.
    */
   private fun getContext(): Context {
      return context;
   }

   /**
    * FileProvider.getUriForFile throws IllegalArgumentException for a file outside the provider's
    * configured paths, so this folder must be covered by the share provider's configuration.
    */
   private fun getExternalShareFolder(): File {
      return File(this.getContext().externalCacheDir, "share")
   }
   /**
    * Keeps the part before the last '/', e.g. "image/png" gives "image". Null or slash-less input
    * gives "*".
    */
   private fun getMimeTypeBase(mimeType: String?): String {
      return if ((mimeType != null) && (mimeType.contains("/"))) mimeType.substring(0, mimeType.lastIndexOf("/")) else "*"
   }
   /**
    * Merges bonded devices into discoveryDevices using the same substring dedup as the receiver,
    * and returns the whole array, so earlier discovery results are included. A missing or disabled
    * adapter gives "[]".
    */
   @Throws(JSONException::class)
   private fun getPairedDevices() :String{
      if (mBtAdapter != null && mBtAdapter!!.isEnabled) {
         val pairedDevices = mBtAdapter!!.bondedDevices
         pairedDevices.forEach { device ->
           val deviceObj =  JSONObject()
            deviceObj.put("name",device.name)
            deviceObj.put("address",device.address)
            deviceObj.put("type",device.type)
            deviceObj.put("bondState",device.bondState)
            if(!(discoveryDevices.toString().contains(device.address))){
               discoveryDevices.put(deviceObj)
            }
         }
         return  discoveryDevices.toString()
      }
      return "[]"
   }
   /**
    * A null status gives NONE even when mPrinterWizard is set. Otherwise a non-null mPrinterWizard
    * overrides the stored text with SUCCESS CONNECTION.
    */
   private fun getStatus(): String {
      var tempStatus = "NONE"
      if(status != null) {
        tempStatus = status.toString()
        if(mPrinterWizard != null){
           tempStatus = "SUCCESS CONNECTION"
        }
      }
      return tempStatus
   }
   /**
    * Files outside external storage are first copied into the share folder. Each URI uses the
    * <package>.flutter.share_provider authority, one per input path, in order.
    */
   @Throws(IOException::class)
   private fun getUrisForPaths(paths: List<String>): ArrayList<Uri> {
      val uris: ArrayList<Uri> = ArrayList(paths.size)
      for (path in paths) {
         var file = File(path)
         if (!fileIsOnExternal(file)) {
            file = copyToExternalShareFolder(file)
         }
         uris.add(FileProvider.getUriForFile(this.getContext(), this.getContext().packageName.toString() + ".flutter.share_provider", file))
      }
      return uris
   }

   /**
    * Called from the printer's disconnect listener. Listening starts on a new thread because
    * waitForConnection locks the plugin and tears down every connection.
    */
   private fun initPrinterDisconnected() {
      Log.d(activityTAG, "Printer is disconnected")
      status("DISCONNECTED")
      Thread {
         waitForConnection()
      }.start()
   }

   /**
    * Runs on a worker thread. With no arguments, or printerType null or 0, it answers getStatus()
    * unless a built-in printer is active, in which case it falls through to SUCCESS CONNECTION.
    * Otherwise "value" picks the check: POS802CONNECT probes the given address, USB_XPRINTER_POS
    * with an address is reported connected, RK3288 opens and probes, and every other value is
    * DISCONNECTED.
    */
   private fun onMethodCallGetStatus(call:MethodCall, result: Result){
      Log.d(activityTAG, "getStatus:::getStatus:ARGUMENTO RECIBIDO::"+call.arguments)
      var jsonObjFinal = JsonObject();
      if (!(call.arguments == null) ) {
         // Arguments must be a JSON object string.
         val gResult = JsonParser().parse(call.arguments as String)
         jsonObjFinal = gResult.asJsonObject
      }
      if( call.arguments == null || jsonObjFinal.get("printerType").isJsonNull || jsonObjFinal.get("printerType").asInt == 0) {

         // Recomputed from the model on each call, shadowing the field of the same name.
         val isGreenPrinter = greenPrinters.contains(Build.MODEL.toString().uppercase(Locale.getDefault()))
         if (
            !(isGreenPrinter)
         && !(isBlackPrinter)
         && !(isOrangePrinter)
         && !(mobilIOTPrinter.isConnected())
         && !(iPosPrinterClass.isConnected())
         && !(pos2ConnectV9classs.isConnected())
         ) {
            result.success(getStatus())
            return
         }

      }else{
         Log.d(activityTAG, "ARGUMENTOS RECIBIDOS::getStatus:"+call.arguments)

         // printerType 1 sets isGreen and 2 sets isGreenPOS; for example, printerType 2 gives
         // isGreen false and isGreenPOS true for POS802ConnectPrinter.
         val isGreenPOS = jsonObjFinal.get("printerType").asInt == 2
         val isGreen = jsonObjFinal.get("printerType").asInt == 1
         var addressTempvar = jsonObjFinal.get("address")
         var addressTemp :String? = null
         // A missing or JSON-null address leaves addressTemp null, so the POS802 and USB branches
         // below are not taken.
         if(addressTempvar != null && jsonObjFinal.get("address").isJsonNull == false ){
            addressTemp  = jsonObjFinal.get("address").asString
         }
         if(jsonObjFinal.get("value").asInt == PrintType.POS802CONNECT && addressTemp != null ){
               val connectedPrinter = POS802ConnectPrinter(context, isGreen,isGreenPOS, addressTemp)
               if(!connectedPrinter.isConnected()){
                  result.success("DISCONNECTED")
                  return
               }
         }else if(!(jsonObjFinal.get("value").asInt == PrintType.USB_XPRINTER_POS && addressTemp != null)){
            if(jsonObjFinal.get("value").asInt == PrintType.RK3288 ){
               try {
                  val printer = RK3288Printer()
                  printer.openPrinter(context)
                  if(printer.isConnected()){
                     result.success("SUCCESS CONNECTION")
                  }else{
                     result.success("DISCONNECTED")
                  }
                  return;
               }catch (e:Exception){

               }
            }
            result.success("DISCONNECTED")
            return
         }
      }

         // Reached by a connected POS802 printer, an addressed USB printer, or an active built-in
         // printer in the untyped case.
         result.success("SUCCESS CONNECTION")
   }


   /**
    * Same decision shape as onMethodCallGetStatus, but answers a boolean. In the untyped case, a
    * Bluetooth or TCP printer counts as connected when mPrinter is non-null, and any active
    * built-in printer gives true.
    */
   private fun onMethodCallIsPrinterConnected(call:MethodCall, result: Result){
      try {

         var jsonObjFinal = JsonObject();
         if (!(call.arguments == null) ) {
            val gResult = JsonParser().parse(call.arguments as String)
            jsonObjFinal = gResult.asJsonObject
         }
         if( call.arguments == null || jsonObjFinal.get("printerType").isJsonNull || jsonObjFinal.get("printerType").asInt == 0) {

            // Uses the isMOBIIOTPrinter flag and the isGreenPrinter field here, where getStatus
            // asks mobilIOTPrinter.isConnected() and recomputes the green match.
            if (
               !(isBlackPrinter)
               && !(isGreenPrinter)
               && !(isOrangePrinter)
               && !(isMOBIIOTPrinter)
               && !(iPosPrinterClass.isConnected())
               && !(pos2ConnectV9classs.isConnected())
            ) {
               result.success(mPrinter != null)
            } else {
               result.success(true)
            }

         }else{

            val isGreenPOS = jsonObjFinal.get("printerType").asInt == 2
            val isGreen = jsonObjFinal.get("printerType").asInt == 1
            var addressTempvar = jsonObjFinal.get("address")
            var addressTemp :String? = null
            if(addressTempvar != null && jsonObjFinal.get("address").isJsonNull == false ){
               addressTemp  = jsonObjFinal.get("address").asString
            }
            if(jsonObjFinal.get("value").asInt == PrintType.POS802CONNECT && addressTemp != null ){
               result.success(POS802ConnectPrinter(context, isGreen,isGreenPOS,addressTemp).isConnected())
            }else if(jsonObjFinal.get("value").asInt == PrintType.USB_XPRINTER_POS && addressTemp != null ) {
               // The USB printer is not probed; an address alone counts as connected.
               result.success(true)
            }else if(jsonObjFinal.get("value").asInt == PrintType.RK3288 ){
               try {
                  val printer = RK3288Printer()
                  printer.openPrinter(context)
                  result.success(printer.isConnected())
               }catch (e :Exception){
                  result.success(false)
               }
            }else{
               result.success(false)
            }

         }


      } catch (e: InterruptedException) {
         e.printStackTrace()
         result.success(false)
      }
   }

   /**
    * Only POS802CONNECT supports listing: a throwaway POS802ConnectPrinter with an empty address
    * supplies the list, which is returned as JSON array text. Any other value answers "[]".
    */
   private fun onMethodCallGetList(call:MethodCall, result: Result){
      try {
         Log.d(activityTAG, "getListOfPrinterAvailable:::getListOfPrinterAvailable:ARGUMENTO RECIBIDO::"+call.arguments)
         val gResult = JsonParser().parse(call.arguments as String)
         val jsonObj = gResult.asJsonObject
         val isGreen = jsonObj.get("printerType").asInt == 1
         val isGreenPOS = jsonObj.get("printerType").asInt == 2
         if(jsonObj.get("value").asInt == PrintType.POS802CONNECT){
            val list = POS802ConnectPrinter(context, isGreen,isGreenPOS, "").listOfPrinterAvailable
            val jsonArray = JSONArray(list)
            Log.d(activityTAG, "getListOfPrinterAvailable:::getListOfPrinterAvailable:RESPONDIENDO::"+jsonArray.toString(0))
            result.success(jsonArray.toString(0))
         }else{
            result.success("[]")
         }
      }catch (e: InterruptedException){
         e.printStackTrace()
      }
   }


   /**
    * Turns one share header into a TicketImg. Text and separator lines become plain text with bold
    * and height from their first option, image lines keep their path when the file exists, and
    * barcode lines add a barcode entry and also name the ticket. Only the first option's type
    * decides a line's kind; lines of any other type are skipped.
    */
   private fun parseTickets(obj: JsonObject, ticketIndex:Int){
      try {
         if(obj.get("body") != null && obj.get("body").asJsonArray != null){
            val body = obj.get("body").asJsonArray;
            val typeLocal = PrintType.DPP_250;
            val lines: ArrayList<LineTicket> = ArrayList<LineTicket>()
            // The default name is the ticket's position among accepted tickets, e.g. "0" for the
            // first. A barcode value replaces it.
            var localPhone =  ticketsToSend.size.toString();
            for (line in body){
               val lineObj = line.asJsonObject
               // Each line needs a non-empty options array with a type. Otherwise this throws and
               // the outer catch drops the whole ticket.
               if(
                  lineObj.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_TXT
                  || lineObj.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_SEPARATOR
               ){
                  try {
                     val text = Line(lineObj, typeLocal);
                     text.generatePrintData()
                     val sinFormato = text.lineaSinFormato;
                     val bold = text.options[0].bold
                     val height = text.options[0].height
                     lines.add(LineTicket("text", sinFormato, bold, height))
                  }catch (e: Exception){
                     e.printStackTrace()
                     Log.d(activityTAG, "====///====== ERRRROR parseando TEXTO=======")
                  }
               }else if(lineObj.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_IMG){
                  val line = Line(lineObj, typeLocal);
                  // Exactly one text entry is required, and the file must exist now because
                  // rendering reads it later on another thread.
                  if(line.text.size == 1){
                     val urlImg = line.text[0];
                     if(File(urlImg).exists()){
                           lines.add(LineTicket("img", urlImg))
                     }
                  }
               }else if(lineObj.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_CODEBAR){

                  val line = Line(lineObj, typeLocal);
                  if(line.text.size == 1){
                     val codeV = line.text[0];
                     lines.add(LineTicket("barcode", codeV));

                     // Strips spaces, doubled quotes and colons; for example, "12 34:56" becomes
                     // "123456" and names the ticket. A later barcode in the same ticket overrides
                     // an earlier one.
                     val localPhoneTmp = codeV.replace(" ","").replace("\"\"", "").replace(":","")
                     if(localPhoneTmp.isNotEmpty()){
                        localPhone = localPhoneTmp;
                     }
                  }
               }
            }

            val fileName = if(localPhone.isEmpty()) ticketIndex.toString() else localPhone;
            ticketsToSend.add(TicketImg(fileName, lines))
         }
      } catch (e: Exception) {

         Log.d(activityTAG, "ERROR PARSEANDO TICKET")
         e.printStackTrace()
      }
   }

   /**
    * Prints on a new thread while holding mutexPrintLock. At most one of the telpo, iPos, V9 and
    * MobiIOT printers prints first. A second, independent chain then tries the green printer, then
    * backends keyed by printer.value, then the orange printer. So one ticket can reach two
    * backends, and "ok" is sent even if none matched.
    */
   private fun printTicket(result: Result, jsonObj:JsonObject){
      val incomeDataThread = thread(start = false) {
         mutexPrintLock.lock()
         try {
            Log.d(activityTAG, ", en TRY CATCH $jsonObj")

            // Without a body array nothing is printed, but the reply is still "ok".
            if(jsonObj.get("body") != null  && jsonObj.get("body").asJsonArray != null ){
               val printerObj = jsonObj.get("printer")
               var printerType = 0
               if(printerObj != null ){
                  // printer.value selects the Bluetooth/TCP or per-call backend. It stays 0 when
                  // there is no printer object.
                  printerType = jsonObj.get("printer").asJsonObject.get("value").asInt
               }


               if(telpoPosPrinterClass.isConnected()) {
                  telpoPosPrinterClass.printTicket(jsonObj);
               }else if(iPosPrinterClass.isConnected()) {
                  iPosPrinterClass.printTicket(jsonObj);
               }else if(pos2ConnectV9classs.isConnected()) {
                  pos2ConnectV9classs.printTicket(jsonObj);
               }else if(mobilIOTPrinter.isConnected()) {
                  mobilIOTPrinter.printTicket(jsonObj);
               }
               if(greenPrinterClass.isConnected()){
                  greenPrinterClass.printTicket(jsonObj);
               }else if(printerType == PrintType.DPP_250 && mPrinter != null){
                  // The DP250, M58IISC28, POS585DD, KP80 and M58LL wrappers are built per ticket
                  // around the single mPrinter opened by initPrinter.
                  val printer = DP250Printer(mPrinter)
                  Log.d(activityTAG, "TO PRINT::: $jsonObj,")
                  printer.printTicket(jsonObj)

               }else if(printerType == PrintType.M58II_SC28 && mPrinter != null){

                  val printerM58IISC28 = M58IISC28Printer(mPrinter)
                  printerM58IISC28.printTicket(jsonObj)

               }else if(printerType == PrintType.POS_585DD && mPrinter != null){
                  val w = POS585DDPrinter(mPrinter)
                  w.printTicket(jsonObj)
               }else if(printerType == PrintType.KP80 && mPrinter != null){
                  val w = KP80Printer(mPrinter)
                  w.printTicket(jsonObj)
               }else if(printerType == PrintType.M58LL && mPrinter != null){
                  val w = M58LLPrinter(mPrinter)
                  w.printTicket(jsonObj)
               }else if(printerType == PrintType.POS802CONNECT ){
                  val jsonObjTicket = jsonObj.get("printer").asJsonObject
                  val isGreen = jsonObjTicket.get("printerType").asInt == 1
                  val isGreenPOS = jsonObjTicket.get("printerType").asInt == 2
                  if(jsonObjTicket.get("value").asInt == PrintType.POS802CONNECT){
                     // A JSON-null address, or a printer that is not connected, throws, and the
                     // catch below turns it into an error reply with code "01".
                     if (jsonObjTicket.get("address").isJsonNull) {
                        throw Exception("Ruta a impresora incorrecta")
                     }
                     val w = POS802ConnectPrinter(context, isGreen,isGreenPOS,jsonObjTicket.get("address").asString)
                     if(!w.isConnected()){
                        throw Exception("Impresora no conectada")
                     }
                     Log.d(activityTAG, "POS802ConnectPrinter:::CONECTADOOOO::"+jsonObjTicket.get("address").asString)
                     w.printTicket(jsonObj)
                  }
               }else if(printerType == PrintType.USB_XPRINTER_POS ){
                  val jsonObjTicket = jsonObj.get("printer").asJsonObject
                  Log.d(activityTAG, "jsonobj:::$jsonObjTicket")
                  val path = jsonObjTicket.get("address").asString
                  // The ticket JSON and address go to USBXprinterPOS, and bindService is called on
                  // it; the print itself is left to that class.
                  val printer = USBXprinterPOS(context, path,jsonObj)
                  printer.bindService(context);
               }else if(printerType == PrintType.RK3288 ){
                  val jsonObjTicket = jsonObj.get("printer").asJsonObject
                  Log.d(activityTAG, "jsonobj:::$jsonObjTicket")
                  val printer = RK3288Printer()
                  printer.openPrinter(context);
                  printer.printTicket(jsonObj)
               }else if(orangePrinterClass.isConnected()){
                  orangePrinterClass.printTicket(jsonObj)
               }

               Log.d(activityTAG, "PRINTER TYPE $printerType,")
            }
            result.success("ok")
         }catch (e:Exception){
            Log.d(activityTAG, "ERROR IMPRIMIENDO TICKET")
            e.printStackTrace()
            result.error("01",e.message,e.stackTrace.toString())
         }
         mutexPrintLock.unlock()
      }
      // A newly created thread is never alive, so this always starts it.
      if (!incomeDataThread.isAlive) incomeDataThread.start()
   }

   private fun reduceMimeTypes(mimeTypes: List<String>): String {
      var reduction = "*/*"
      if (mimeTypes.size > 1) {
         reduction = mimeTypes[0]
         for (i in 1 until mimeTypes.size) {
            if (reduction == mimeTypes[i]) {
               continue
            }
            if (getMimeTypeBase(mimeTypes[i]) != getMimeTypeBase(reduction)) {
               reduction = "*/*"
               break
            }
            reduction = getMimeTypeBase(mimeTypes[i]) + "/*"
         }
      } else if (mimeTypes.size == 1) {
         reduction = mimeTypes[0]
      }
      return reduction
   }

   /**
    * Goes through the application context, so the intent must carry FLAG_ACTIVITY_NEW_TASK.
    */
   private fun startActivity(intent: Intent) {
      this.getContext().startActivity(intent)
   }

   /**
    * Cancels any ongoing scan, then, only if the adapter is enabled, clears discoveryDevices and
    * starts a new scan; results arrive through mReceiver's ACTION_FOUND branch. With a disabled
    * adapter the old list is kept.
    */
   private fun startDiscovery(){
      try {
          if(mBtAdapter!!.isDiscovering){
             mBtAdapter!!.cancelDiscovery()
          }
         if(mBtAdapter!!.isEnabled){
            discoveryDevices = JSONArray()
            mBtAdapter!!.startDiscovery()
         }
      }catch (e:Exception){
         Log.d(activityTAG, "ERROR DESCUBRIENDO")
         e.printStackTrace()
      }
   }

   /**
    * The only writer of status, called from worker threads, protocol listeners and the platform
    * thread alike.
    */
   private fun status(text:String?){
      status = text
   }

   /**
    * Called only from onAttachedToEngine, which runs on the platform thread.
    */
   private fun toast(text:CharSequence){
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
   }

   /*METODOS INTERNOS DE LA LIBRERIA IMPRESORA*/
   @Synchronized private fun waitForConnection() {
      // Entered after a failed connect, a failed accept setup or a printer disconnect. It drops
      // every connection and then creates a PrinterServer whose callback passes each accepted
      // socket to onAcceptedSocket. If the constructor throws IOException, mPrinterServer stays
      // null because closeActiveConnection has just cleared it.
      closeActiveConnection()
      try {
         mPrinterServer = PrinterServer { socket: Socket ->
            onAcceptedSocket(
               socket
            )
         }
      }catch (e:IOException) {
         e.printStackTrace()
      }
   }

   /**
    * Stores the accepted client as mNetSocket so closeNetworkConnection owns it. If setup fails,
    * it goes back to waiting, which closes this socket again.
    */
   private fun onAcceptedSocket(socket:Socket){
      Log.d(activityTAG, "Accept connection from " + socket.remoteSocketAddress)
      mNetSocket = socket
      try {
         initPrinter( socket.inputStream,  socket.outputStream)
      } catch (e: IOException) {
         e.printStackTrace()
         Log.d(activityTAG, "FAILED to initialize: ${e.message}")
         status("FAIL CONNECTION")
         waitForConnection()
      }
   }

   /**
    * Wraps the raw streams in a ProtocolAdapter. In protocol mode it registers battery, paper and
    * thermal-head listeners and opens channel 1 for printer data; otherwise it talks over the
    * adapter's plain streams. It then sets mPrinter, which printTicket and isPrinterConnected rely
    * on, plus a disconnect listener.
    */
   fun initPrinter(inputStream : InputStream, outputStream: OutputStream) {
      Log.d(activityTAG, "Initialize printer...")
      status("SUCCESS CONNECTION")
      PrinterProtocol.setDebug(true)
      mProtocolAdapter = ProtocolAdapter(inputStream, outputStream)
      mPrinter = if (mProtocolAdapter!!.isProtocolMode()) {
         Log.d(activityTAG,"Protocol mode is enabled")
         // Each listener overwrites status. A cleared condition sets it to null, which getStatus
         // reports as NONE even if another condition is still active.
         mProtocolAdapter!!.setStateListener(object : ProtocolAdapter.PrinterStateListener {
            override fun onBatteryStateChanged(lowBattery: Boolean) {
               if (lowBattery) {
                  Log.d(activityTAG, "Low battery")
                  status("LOW BATTERY")
               } else {
                  status(null)
               }
            }

            override fun onPaperStateChanged(paperOut: Boolean) {
               if (paperOut) {
                  Log.d(activityTAG, "Event: Paper out")
                  status("PAPER OUT")
               } else {
                  status(null)
               }
            }

            override fun onThermalHeadStateChanged(overheated: Boolean) {
               if (overheated) {
                  Log.d(activityTAG, "Thermal head is overheated")
                  status("OVERHEATED")
               } else {
                  status(null)
               }
            }
         })
         mPrinterChannel = mProtocolAdapter!!.openChannel(1);
         PrinterProtocol(mPrinterChannel!!.getInputStream(), mPrinterChannel!!.getOutputStream())
      } else {
         Log.d(activityTAG,"Protocol mode is disabled")
         PrinterProtocol(mProtocolAdapter!!.getInputStream(), mProtocolAdapter!!.getOutputStream())
      }
      // Any disconnect leads to initPrinterDisconnected, which sets DISCONNECTED and starts
      // listening again.
      mPrinter!!.setDisconnectListener {
         initPrinterDisconnected()
      }
   }


   /*FIN DE LA LIBRERIA IMPRESORA*/
   /*--------METODOS GENERADOS POR DEFECTO------------*/
   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
      // Handles only the orange scan request with RESULT_OK. Returning false lets other listeners
      // also see the activity result.
      if (requestCode == orangePrinterClass.RESULT_CODE_SCAN && resultCode == Activity.RESULT_OK) {
         if(data != null){
            val list = data.extras?.getSerializable(
               "data",
            ) as java.util.ArrayList<Map<String, Any>>

            for (item in list) {
               Log.i("sunmi:onActivityResult", item["TYPE"].toString())
               Log.i("sunmi:onActivityResult", item["VALUE"].toString())
               // Only the first item answers the stored reply; break stops the loop because a
               // channel reply can be sent once.
               result.success(item["VALUE"].toString())
               break
            }
         }
      }
      return false;
   }

   /**
    * The activity is kept for the orange scanner, which scanTicket launches from it.
    */
   override fun onAttachedToActivity(binding: ActivityPluginBinding) {
      activity = binding.activity
      binding.addActivityResultListener(this)
   }

   /**
    * Stores the application context, registers the channel and the Bluetooth receiver, then on
    * real hardware picks the built-in printer by upper-cased Build.MODEL. Only the first model
    * list that matches opens a printer. Black and green models skip enabling Bluetooth here.
    */
   override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
      context = flutterPluginBinding.applicationContext;
      channel = MethodChannel(flutterPluginBinding.binaryMessenger, "printer_manager")
      channel.setMethodCallHandler(this)
      ThermalPrinter.getInstance().setLogEnabled(true)

      /*BLUETOOTH RECEIVER*/
      val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
      // The receiver is registered four times with one action each. unregisterReceiver in
      // onDetachedFromEngine removes all of its filters in one call.
      context!!.registerReceiver(mReceiver, filter)
      val filter2 = IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
      context!!.registerReceiver(mReceiver, filter2)
      val filter3 = IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST)
      context!!.registerReceiver(mReceiver, filter3)
      val filter4 = IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED)
      context!!.registerReceiver(mReceiver, filter4)
      Log.d("printer_manager", "IntentFilter:::registradooo")
      /*FIN DE BLUETOOTH RECEIVER*/
      var device_model = Build.MODEL.toString().uppercase(Locale.getDefault())

      Log.d(activityTAG," MODELO DE DISPOSITIVO::::" + device_model)

      if(DeviceUtil.isEmulator()){
         toast("EMULATOR")
      }else{
         apnWizard = APNConfig(context!!);
         device_model = Build.MODEL.toString().uppercase(Locale.getDefault())
         Log.d(activityTAG," MODELO DE DISPOSITIVO::::" + device_model)
         if(!blackPrinters.contains(device_model) && !greenPrinters.contains(device_model) ){
            activeBluetooth();
         }

         toast(device_model)
         if(pos2ConnectV9Printers.contains(device_model)){
            pos2ConnectV9classs.openPrinter(context!!)
         }else if(iPOSPrinters.contains(device_model)){
            iPosPrinterClass.openPrinter(context!!)
         }else if(greenPrinters.contains(device_model)){
            Log.d(activityTAG, "ES UN WIZARD POS Q2 ${Build.MODEL}")
            // isGreenPrinter is set before openPrinter, so it stays true even if opening or the
            // APN setup throws.
            try{
               isGreenPrinter = true
               greenPrinterClass.openPrinter(context!!)
               Log.d(activityTAG, "ES UN WIZARD POS Q2::OPEN PRINTER OK ${Build.MODEL}")
               Log.d(activityTAG, "ES UN WIZARD POS Q2::APN CONFIG ${Build.MODEL}")
               // Green models also get automatic APN setup at startup.
               apnWizard!!.makeAPNWORK()
               Log.d(activityTAG, "ES UN WIZARD POS Q2::APN WORK ${Build.MODEL}")
            }catch(e: Exception){
               e.printStackTrace()
            }
         }else if(orangePrinters.contains(device_model)){
            orangePrinterClass.openPrinter(context!!)
            isOrangePrinter = orangePrinterClass.isConnected()
         }else if(blackPrinters.contains(device_model)){
            isBlackPrinter = true
            telpoPosPrinterClass.openPrinter(context!!);
         }else if(MOBIIOTPrinterList.contains(device_model)){
            isMOBIIOTPrinter = true
            mobilIOTPrinter.openPrinter(context!!);
         }
         Log.d(activityTAG, "VERSION: A PUNTO DE IMPRIMIR "+Build.MODEL)
      }
   }

   override fun onDetachedFromActivity() {
   }

   override fun onDetachedFromActivityForConfigChanges() {
   }

   override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
      // Stops call dispatch first, then removes the Bluetooth receiver.
      channel.setMethodCallHandler(null)
      context.unregisterReceiver(mReceiver)
   }

   /**
    * Dispatches each channel call by name. Replies go through MethodResultWrapper, so handlers may
    * answer from worker threads.
    */
   @Throws(JSONException::class)
   override fun onMethodCall(@NonNull call: MethodCall, @NonNull rawResult: Result) {

      // Tries to enable Bluetooth before every call, including on models that skipped this at
      // attach.
      activeBluetooth();
      val result = MethodResultWrapper(rawResult)

      when (call.method) {
         "getPlatformVersion" -> {
            result.success("Android ${Build.VERSION.RELEASE}")

         }
         "printTicket"->{
            // Arguments must be a JSON string longer than two characters, so "{}" and "[]" are
            // rejected with ARGUMENTS ERROR.
            if(call.arguments is String && call.arguments.toString().length > 2){
               val gResult = JsonParser().parse(call.arguments as String)
               Log.d(activityTAG, "printTicket:printTicket:ARGUMENTO RECIBIDO::$gResult")
               printTicket(result,gResult.asJsonObject);
            }else{
               result.error("ARGUMENTS ERROR", "Arguments wrong",null)
            }
         }
         "generateTicketToShare"-> {
            if(call.arguments is String && call.arguments.toString().length > 2){
               val gResult = JsonParser().parse(call.arguments as String)
               Log.d(activityTAG, "printTicket::generateTicketToShare::ARGUMENTO RECIBIDO::$gResult")
               // Tickets are written to the first app-specific external files directory;
               // internalFolder is only logged.
               val internalFolder = PathUtils.getFilesDir(context)
               val externalFolder = ContextCompat.getExternalFilesDirs(context, null)
               Log.d(activityTAG,"Generando ticket para compartir $internalFolder")
               Log.d(activityTAG,"Generando ticket para compartir EXTERNAL "+externalFolder[0].path)
               // content must be an array of ticket objects. "ok" is sent while rendering
               // continues in the background.
               createTicketToShare(gResult.asJsonObject.get("content").asJsonArray, externalFolder[0].path)
               result.success("ok")
            }else{
               result.error("ARGUMENTS ERROR", "Arguments wrong",null)
            }
         }
         "scan"->{
            // The green scanner answers at once. The orange scan stores the wrapper in this.result
            // and answers later from onActivityResult. Otherwise the reply is null.
            if (greenPrinterClass.isConnected()) {
               result.success(greenPrinterClass.scan())
            }else if(orangePrinterClass.isConnected()){
               this.result = result
               orangePrinterClass.scanTicket(this.activity)
            }else{
               result.success(null)
            }
         }
         "selectAPN"->{
            // The arguments are passed as text. Without an APN helper nothing happens, but "ok" is
            // still sent.
            apnWizard?.selectAPN(call.arguments.toString());
            result.success("ok")
         }
         "autoSelectAPN"->{
            apnWizard!!.makeAPNWORK()
            result.success("ok")
         }
         "startDiscovery"->{
            startDiscovery()
            result.success("ok")
         }
         "cancelDiscovery"->{
            cancelDiscovery()
            result.success("ok")
         }
         "downloadUpdate"->{
            // Expects host, port, user, password, path and filename keys. "ok" only means the
            // download thread was started.
            val gResult = JsonParser().parse(call.arguments.toString()).asJsonObject
            val host = gResult.get("host").asString
            val port = gResult.get("port").asInt
            val user = gResult.get("user").asString
            val password = gResult.get("password").asString
            val fPath = gResult.get("path").asString
            val fileName = gResult.get("filename").asString
            downloadUpdate(host, port,user,password,fPath,fileName)
            result.success("ok")
         }
         "isFromPlayStore"->{
            // Reports true only when the installer package recorded for this app is one of the two
            // listed package names.
            val listInstallers = listOf("com.android.vending", "com.google.android.feedback")
            val packageManager = context.packageManager
            val installerPackageName = packageManager.getInstallerPackageName(context.packageName)
            result.success(installerPackageName != null && listInstallers.contains(installerPackageName))
         }
         "connectToDevice"->{
            Log.d(activityTAG, "tiene argumento 01 "+call.arguments)
            // The arguments are the address string. Strings of two characters or fewer, and black
            // models, are ignored, but "ok" is still sent.
            if(call.arguments.toString().length > 2 && !isBlackPrinter){
               Log.d(activityTAG, "tiene argumento 02"+call.arguments)
               connectToDevice(call.arguments.toString())
            }
            result.success("ok")
         }
         "isSunmiPOS"->{
            result.success(orangePrinterClass.isConnected())
         }
         "isPrinterConnected" -> {
            // The connectivity and status probes may block on printer I/O, so they run on fresh
            // worker threads.
            Thread{
               onMethodCallIsPrinterConnected(call, result)
            }.start()
         }
         "getAPNList"->{
            if(apnWizard != null){
               result.success(apnWizard!!.jsonAPNList.toString())
            }else{
               result.success("[]")
            }
         }
         "getAPNSelected"->{
            if(apnWizard != null){
               result.success(apnWizard!!.lastSelected)
            }else{
               result.success( "")
            }
         }
         "getSerialNumber"->{
            // The serial number comes from the POSTerminal singleton's terminal spec.
            val posTerminal = POSTerminal.getInstance(context)
            Log.d(activityTAG, "::::SERIAL:::OBTENIDO:::"+posTerminal.terminalSpec.serialNumber)
            result.success(posTerminal.terminalSpec.serialNumber)
         }
         "getStatus"-> Thread{
            onMethodCallGetStatus(call, result)
         }.start()
         "getListOfPrinterAvailable" ->Thread{
            onMethodCallGetList(call,result)
         }.start()
         "getPairedDevices" ->{
            // This call also merges bonded devices into the discovery list returned later by
            // discoveryDevices.
            result.success(getPairedDevices());
         }
         "discoveryDevices"->{
            result.success(discoveryDevices());
         }
         else -> {
            result.notImplemented()
         }
      }
   }

   /**
    * Re-registers the result listener on the new binding after a configuration change, so scan
    * results still arrive.
    */
   override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
      activity = binding.activity
      binding.addActivityResultListener(this)
   }
   /*FIN METODOS GENERADOS POR DEFECTO*/

   @Throws(IOException::class)
   fun shareFiles(paths: List<String>, mimeTypes: List<String>, text: String?, subject: String?) {
      // Empty input throws before the share folder is touched.
      if (paths.isEmpty()) {
         throw IllegalArgumentException("Non-empty path expected")
      }
      // Clears copies from earlier shares. Copies for this call are made afterwards by
      // getUrisForPaths.
      clearExternalShareFolder()
      val uris = getUrisForPaths(paths)
      val shareIntent = Intent()
      var type = "*/*"
      if (uris.isEmpty()) {
         return
      } else if (uris.size == 1) {
         shareIntent.action = Intent.ACTION_SEND
         shareIntent.putExtra(Intent.EXTRA_STREAM, uris[0])
         if (mimeTypes.isNotEmpty()) {
            type = mimeTypes[0]
         }
      } else {
         shareIntent.action = Intent.ACTION_SEND_MULTIPLE
         shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
         type = reduceMimeTypes(mimeTypes)
      }
      shareIntent.type = type
      if (text != null) {
         shareIntent.putExtra(Intent.EXTRA_TEXT, text)
      }
      if (subject != null) {
         shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
      }
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      val chooserIntent = Intent.createChooser(shareIntent, null)
      chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      // Grants read and write access on each URI to every package that resolves the chooser
      // intent, in addition to the read flag on the share intent.
      val resInfoList = getContext().packageManager.queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY)
      for (resolveInfo in resInfoList) {
         val packageName = resolveInfo.activityInfo.packageName
         for (uri in uris) {
            getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
         }
      }
      startActivity(chooserIntent)
   }
}

/*
 * Installs and selects cellular access points through a freshly bound remote APN manager service.
 * makeAPNWORK loads the built-in list into apnslist and registers the signal listener. When a SIM
 * serial is readable it then calls getSimCompany, which adds every list entry and selects the one
 * whose MCC and MNC match the active SIM. Each add or select goes through addingAPN and bindApn,
 * which perform the operation inside onServiceConnected, with op 0 adding and op 1 selecting.
 * jsonAPNList exposes the built-in list as JSON.
 */
package com.example.printer_manager.greenprinter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log
import com.example.printer_manager.util.myPhoneStateListener
import org.json.JSONArray
import org.json.JSONObject
import com.wizarpos.wizarviewagentassistant.IAPNManagerService as ApnManagerService

class APNConfig(val context: Context) {
    /*====================APN====================*/
    var apnService: ApnManagerService? = null
    /**
     * Working list used by getSimCompany; it starts empty and is filled only by makeAPNWORK.
     */
    var apnslist = arrayListOf<APN>()
    // One signal listener: each makeAPNWORK registers it again, which replaces its registration.
    private val phoneStateListener = myPhoneStateListener()

    private fun addingAPN(name:String,apn:String,mcc:String,mnc:String,op: Int):String{
        val adding = bindApn(name,apn,mcc,mnc,op)
        Log.d("addingAPN:::",adding)
        return adding
    }

    /**
     * The result string is written inside onServiceConnected once the connection is up. It starts
     * as "2-EMPTY", and any op other than 0 or 1 leaves it there.
     */
    private fun bindApn(name:String,apn:String,mcc:String,mnc:String,op: Int):String{
        var bindedApn = "2-EMPTY"
        val conn: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                apnService = ApnManagerService.Stub.asInterface(iBinder)

                try {
                    Log.d("IAPNManagerService", "IAPNManagerService  bind success.")
                    Log.d("IAPNManagerService", "" + apnService!!)
                    if (op == 0) {
                        bindedApn = apnService!!.addAPN(name, apn, mcc, mnc)
                        // The service's "2-EMPTY" reply to an add is taken as success, which
                        // addAPN then checks for as "succeed".
                        if (bindedApn == "2-EMPTY") {
                             bindedApn = "succeed"
                        }
                    }
                    if(op == 1){
                        val out = apnService!!.selectAPN(name)
                        bindedApn = if(out) {"selected success"} else {"selected error"}
                    }
                } catch (e: Exception) {
                    bindedApn = "ERROR SETEANDO $name, $apn, $mcc, $mnc"
                    e.printStackTrace()
                }
                // Each call binds anew, so its binding is released once the call is done.
                context.unbindService(this)
            }

            override fun onServiceDisconnected(componentName: ComponentName) {

            }
        }
        startConnectService(
            context,
            ComponentName(
                "com.wizarpos.wizarviewagentassistant",
                "com.wizarpos.wizarviewagentassistant.APNManagerService"
            ),
            conn
        )
        return bindedApn
    }

    private fun startConnectService(context: Context, componentName: ComponentName, conn: ServiceConnection) {
        // A failed bind is only printed, so the callback never runs and the caller sees no error.
        try {
            val serviceIntent = Intent()
            // Both the package and the component are set so the intent is explicit, which
            // bindService requires for services.
            serviceIntent.setPackage(componentName.packageName)
            serviceIntent.component = componentName
            context.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addAPN(name:String,apn:String,mcc:String,mnc:String){
        val adding = addingAPN(name,apn,mcc,mnc,0)
        // Only the exact string "succeed" counts as success; any other reply logs an error status.
        val status = if(adding == "succeed"){"addAPN ADDING  -----------------|name:"} else {"ERROR ADDING  -----------------|name:"}
        Log.v("addAPN","$status$name" + ",  apn:"+ apn + ",  mcc:"+mcc + ",  mnc:"+ mnc + "| RETURN => "+adding)
    }

    fun defaultListAPN():ArrayList<APN>{
        val givenCon = ArrayList<APN>()
        givenCon.add(APN("CLARO 1","BA.AMX","370","02"))
        givenCon.add(APN("CLARO 2","INTERNET.IDEASCLARO.COM.DO","370","02"))
        givenCon.add(APN("ORANGE","ORANGENET.COM.DO","370","01"))
        givenCon.add(APN("NATCOM","NATCOM","372","03"))
        givenCon.add(APN("MOVISTART","INTERNET.MOVISTAR.VE","734","04"))
        givenCon.add(APN("DIGICEL J33850","web.digicelha.com","338","50"))
        givenCon.add(APN("DIGICEL J33805","web.digicelha.com","338","05"))
        givenCon.add(APN("DIGICEL J338050","web.digicelha.com","338","050"))
        givenCon.add(APN("DIGICEL H","web.digicelha.com","372","02"))
        givenCon.add(APN("DIGICEL WEB H","web","372","02"))
        givenCon.add(APN("DIGICEL WEB J","web","338","05"))
        givenCon.add(APN("DIGICEL_H1","web.digicelha.com","738","01"))
        return givenCon
    }

    /**
     * Rebuilt from defaultListAPN on every read, so changes to apnslist never show up here.
     */
    val jsonAPNList: JSONArray get() {
        val jsonArray =JSONArray()
        val list: ArrayList<APN> = defaultListAPN()
        for (i in 0 until list.size) {
            val jsonObject = JSONObject()
            jsonObject.put("name", list[i].name)
            jsonObject.put("apn", list[i].apn)
            jsonObject.put("mcc", list[i].mcc)
            jsonObject.put("mnc", list[i].mnc)
            jsonArray.put(jsonObject)
        }
        return jsonArray
    }

    fun getSimCompany() {
        // Below API 22 the subscription lookup is unavailable, and nothing is added or selected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val manager: SubscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            val sim01: SubscriptionInfo? = manager.getActiveSubscriptionInfoForSimSlotIndex(0)
            val sim02: SubscriptionInfo? = manager.getActiveSubscriptionInfoForSimSlotIndex(1)
            var mcc = 0
            var mnc = 0
            // Slot 0 wins when both SIMs are active; with neither, MCC and MNC stay 0.
            if (sim01 != null) {
                mcc = sim01.mcc
                mnc = sim01.mnc
                Log.w("SIMCOMPANY", "sim01: " + sim01.mcc.toString() + "  " + sim01.mnc.toString() + " }")
            } else if (sim02 != null) {
                mcc = sim02.mcc
                mnc = sim02.mnc
                Log.w("SIMCOMPANY", "sim02: " + sim02.mcc.toString() + " " + sim02.mnc.toString())
            }
            var selected = ""
            // Every entry is added, but only the last entry matching the SIM is selected. The
            // comparison is done as integers: "050" and "50" both give 50, so for MCC 338 and MNC
            // 50 the later such entry in the list wins. Non-numeric MCC or MNC text would throw.
            for(i in 0 until apnslist.size){
                addAPN(apnslist[i].name,apnslist[i].apn,apnslist[i].mcc,apnslist[i].mnc)
                if(apnslist[i].mcc.toInt() == mcc && apnslist[i].mnc.toInt() == mnc){
                    selected = apnslist[i].name
                }
            }
            Log.w("SIMCOMPANY", "selected: "+selected)
            // With no match, selected stays empty and is still passed to selectAPN.
            selectAPN(selected)
        }
    }

    fun makeAPNWORK(){
        // Resets the working list to the built-in entries, discarding earlier changes.
        apnslist = defaultListAPN()

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
        // Operator name handling and list setup run only when the SIM serial number is readable;
        // otherwise only the closing log line is written.
        if(telephonyManager.simSerialNumber != null){
            phoneStateListener.setSimOperatorName(telephonyManager.simOperatorName)
            Log.w("WIDARD", "telephonyManager.simSerialNumber  " + telephonyManager.simSerialNumber)
            Log.v("WIDARD", "getSimOperatorName:" + telephonyManager.simOperatorName + " , getSimState:" + telephonyManager.simState + " , getDeviceSoftwareVersion:" + telephonyManager.deviceSoftwareVersion+ " , getLevelSignal:" + phoneStateListener.getLevelSignal())
            getSimCompany()
        }

        Log.w("WIDARD", "telephonyManager.simSerialNumber " + " fin")
    }

    /**
     * Name of the most recent selection request. It is stored before the service replies, so it is
     * set even when selection fails.
     */
    var lastSelected = ""
    fun selectAPN(name:String){
        lastSelected = name
        // Empty APN, MCC and MNC are passed because op 1 uses only the name.
        val selecting = addingAPN(name,"","","",1)
        val status = if(selecting == "selected success"){"addAPN SELECTING  -----------------|name:"} else {"ERROR SELECTING  -----------------|name:"}
        Log.v("addAPN","$status$name" + ",  | RETURN => "+selecting)
    }
}

/*
 * Drives the plugin's APN and Bluetooth method calls through a Host attached to a Robolectric
 * activity, then checks what reached the shadowed system services. The APN test binds an
 * IAPNManagerService.Stub as the APN service and fakes the SIM serial, subscription and device
 * model. It then lists APNs, auto-selects one and selects one by name, reading the stub's apns and
 * selected fields after each step. The Bluetooth test seeds bonded devices and sends ACTION_FOUND
 * and ACTION_PAIRING_REQUEST broadcasts. It reads back the JSON device lists and the PIN the
 * plugin set on the device.
 */
package com.example.printer_manager

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Intent
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.example.printer_manager.example.Host
import com.wizarpos.wizarviewagentassistant.IAPNManagerService
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
class ApnBluetoothTest {
    /**
     * Attaches the plugin to a freshly built, set-up activity; the APN test calls this only after
     * the SIM, subscription and model shadows are in place.
     */
    private fun host() = Host(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()

    @Test
    fun apnJobsAddTheDefaultsAndSelectOnTheApnManager() {
        val app = RuntimeEnvironment.getApplication()
        val apnManager = IAPNManagerService.Stub()
        // Binding to this component returns the stub, so the plugin's add and select calls land in
        // apnManager's apns and selected fields.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("com.wizarpos.wizarviewagentassistant",
            "com.wizarpos.wizarviewagentassistant.APNManagerService"), apnManager)
        // The SIM serial, and the subscription's MCC 370 and MNC 02, are the data autoSelectAPN
        // works from below, where it must pick "CLARO 2".
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimSerialNumber("8937002")
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setSimSlotIndex(0).setMcc("370").setMnc("02").buildSubscriptionInfo())
        ShadowBuild.setModel("WIZARPOS Q2")
        val host = host()

        assertEquals(12, JSONArray(host.call("getAPNList").value as String).length())
        assertEquals("ok", host.call("autoSelectAPN").value)
        // autoSelectAPN has already answered "ok"; the pause lets the adds and the select reach
        // the stub before its fields are read.
        host.pause(100)
        assertEquals(12, apnManager.apns.size)
        assertEquals("CLARO 2", apnManager.selected)
        host.call("selectAPN", "ORANGE")
        host.pause(100)
        assertEquals("ORANGE", host.call("getAPNSelected").value)
        assertEquals("ORANGE", apnManager.selected)
        // each add and select holds the APN manager's binding for its own call only
        assertEquals(0, shadowOf(app).boundServiceConnections.count { it.javaClass.name.startsWith("com.example.printer_manager.greenprinter.APNConfig") })
    }

    @Test
    fun bluetoothJobsAnswerPairedAndFoundDevicesAndPair() {
        val host = host()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setBondedDevices(setOf(device("00:11:22:33:44:01", "KP80", BluetoothDevice.BOND_BONDED),
            device("00:11:22:33:44:02", "DPP-250", BluetoothDevice.BOND_BONDED)))
        val paired = JSONArray(host.call("getPairedDevices").value as String)
        assertEquals(setOf("KP80", "DPP-250"), (0 until paired.length()).map { paired.getJSONObject(it).getString("name") }.toSet())
        // Only the first entry's bondState is checked, but both devices were seeded as
        // BOND_BONDED, so either order passes.
        assertEquals(BluetoothDevice.BOND_BONDED, paired.getJSONObject(0).getInt("bondState"))

        host.call("startDiscovery")
        // Three devices are announced as found, but discoveryDevices is expected to return only
        // the first two addresses, in order.
        for ((address, name) in listOf("00:11:22:33:44:03" to "M58LL", "00:11:22:33:44:04" to "POS-58", "00:11:22:33:44:05" to "XY")) {
            host.context.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device(address, name, BluetoothDevice.BOND_NONE)))
        }
        host.pause(50)
        val found = JSONArray(host.call("discoveryDevices").value as String)
        assertEquals(listOf("00:11:22:33:44:03", "00:11:22:33:44:04"), (0 until found.length()).map { found.getJSONObject(it).getString("address") })
        host.call("cancelDiscovery")
        assertFalse(adapter.isDiscovering)

        val printer = device("00:11:22:33:44:06", "MPT-II", BluetoothDevice.BOND_NONE)
        // A pairing request for an unbonded device; after the pause, the plugin must have set that
        // device's PIN to the bytes of "1234".
        host.context.sendBroadcast(Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, printer))
        host.pause(50)
        assertArrayEquals("1234".toByteArray(), shadowOf(printer).pin)
    }

    /**
     * Builds a shadow Bluetooth device with the given address, name and bond state, for the bonded
     * set and the broadcasts above.
     */
    private fun device(address: String, name: String, bondState: Int): BluetoothDevice {
        val device = ShadowBluetoothDevice.newInstance(address)
        shadowOf(device).setName(name)
        shadowOf(device).setBondState(bondState)
        return device
    }
}

package com.telbero.teletravaillor.stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHidDevice
import android.bluetooth.BluetoothHidDeviceAppQosSettings
import android.bluetooth.BluetoothHidDeviceAppSdpSettings
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * STAND-IN, for Robolectric runs only: Android's Bluetooth HID Device profile and one PC paired with
 * the phone. Robolectric 4.18.1 has no shadow for BluetoothHidDevice and there is no PC here, so this
 * shadow answers as the Bluetooth stack would (through the app's executor and callback) and plays the
 * PC: it decodes each mouse report it receives and moves a cursor position that it keeps.
 * The app's code never knows about it; robolectric.properties registers it.
 */
@Implements(BluetoothHidDevice::class)
class ShadowBluetoothHidDevice {
    private var executor: Executor? = null
    private var callback: BluetoothHidDevice.Callback? = null
    private var connected: BluetoothDevice? = null
    private var adapter: BluetoothAdapter? = null
    private var self: BluetoothHidDevice? = null

    /** The PC's cursor, in pixels from where it stood at the start. */
    var cursorX = 0
        private set
    var cursorY = 0
        private set

    /** Every move the PC's cursor made, in order. */
    val moves = mutableListOf<Pair<Int, Int>>()

    @Implementation
    protected fun __constructor__(context: Context, adapter: BluetoothAdapter) {
        this.adapter = adapter
    }

    @Implementation
    protected fun registerApp(
        sdp: BluetoothHidDeviceAppSdpSettings,
        inQos: BluetoothHidDeviceAppQosSettings?,
        outQos: BluetoothHidDeviceAppQosSettings?,
        executor: Executor,
        callback: BluetoothHidDevice.Callback,
    ): Boolean {
        if (this.callback != null) return false
        this.executor = executor
        this.callback = callback
        executor.execute { callback.onAppStatusChanged(null, true) }
        return true
    }

    @Implementation
    protected fun unregisterApp(): Boolean {
        val cb = callback ?: return false
        connected?.let { disconnect(it) }
        executor?.execute { cb.onAppStatusChanged(null, false) }
        callback = null
        // The stack goes on serving the profile after the app closes its proxy: offer it again.
        val device = self
        Handler(Looper.getMainLooper()).post {
            shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_DEVICE, device)
        }
        return true
    }

    /** The paired PC accepts the connection. */
    @Implementation
    protected fun connect(device: BluetoothDevice): Boolean {
        val cb = callback ?: return false
        if (device !in adapter!!.bondedDevices) return false
        connected = device
        executor?.execute {
            cb.onConnectionStateChanged(device, BluetoothProfile.STATE_CONNECTING)
            cb.onConnectionStateChanged(device, BluetoothProfile.STATE_CONNECTED)
        }
        return true
    }

    @Implementation
    protected fun disconnect(device: BluetoothDevice): Boolean {
        if (device != connected) return false
        connected = null
        val cb = callback
        executor?.execute { cb?.onConnectionStateChanged(device, BluetoothProfile.STATE_DISCONNECTED) }
        return true
    }

    /** A boot-style mouse report: buttons, then X and Y as signed bytes. */
    @Implementation
    protected fun sendReport(device: BluetoothDevice, id: Int, data: ByteArray): Boolean {
        if (device != connected || data.size < 3) return false
        val dx = data[1].toInt()
        val dy = data[2].toInt()
        cursorX += dx
        cursorY += dy
        moves += dx to dy
        return true
    }

    companion object {
        /**
         * Bluetooth on, one paired PC named [pcName], and the HID Device profile served through
         * ShadowBluetoothAdapter. Returns the stand-in, to read where the PC's cursor went.
         */
        fun install(context: Context, pcName: String = "PC-Bureau"): ShadowBluetoothHidDevice {
            val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
            val shadowAdapter = shadowOf(adapter)
            shadowAdapter.setEnabled(true)
            val pc = adapter.getRemoteDevice("00:1A:7D:DA:71:13")
            shadowOf(pc).setName(pcName)
            shadowAdapter.setBondedDevices(setOf(pc))
            val device = ReflectionHelpers.callConstructor(
                BluetoothHidDevice::class.java,
                ClassParameter.from(Context::class.java, context),
                ClassParameter.from(BluetoothAdapter::class.java, adapter),
            )
            shadowAdapter.setProfileProxy(BluetoothProfile.HID_DEVICE, device)
            return Shadow.extract<ShadowBluetoothHidDevice>(device).also { it.self = device }
        }
    }
}

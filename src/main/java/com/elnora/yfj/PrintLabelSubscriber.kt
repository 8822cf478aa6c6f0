/*
 * Does the Bluetooth print work inside an Rx Observable. It builds TSC commands from the
 * LabelView's strings and the activity's print settings. It reuses the socket held by the
 * PrintBluetoothUtils singleton if that socket is connected; otherwise it opens an RFCOMM socket
 * to the given address and stores it there. Each command is written and flushed with a one-second
 * pause, then true is emitted.
 */
package com.elnora.yfj

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket

import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.PrintUtils
import com.elnora.yfj.util.connectOrClose
import com.elnora.yfj.view.LabelView

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.util.UUID

class PrintLabelSubscriber(
    private val clickListener: PrintLabelClickListener,
    private val address: String
) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        var socket:BluetoothSocket? = null

        try {
            val strings = clickListener.activity.findViewById<LabelView>(R.id.labelView).strings
            val commands = PrintUtils
                .buildTscCommands3(clickListener.activity.labelRule,clickListener.activity.textSize,clickListener.activity.lineSpace,2,true,clickListener.activity.isBold,strings!!)

            //连接复用
            val printBluetoothUtils = PrintBluetoothUtils.instance

            socket = printBluetoothUtils.bluetoothSocket

            val isConnected = socket?.isConnected

            println("=====================================.onNext(PrintLabelStyle,socket=${socket},connected=${isConnected}")
            // isConnected is null when there is no socket, and comparing it to true treats null
            // and false alike as needing a new connection.
            if(isConnected!=true){
                println("=====================================.onNext(PrintLabelStyle,重新创建=")
                socket =
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)?.createRfcommSocketToServiceRecord(
                        UUID.fromString(Contants.PRINT_UUID)
                    )
                socket?.connectOrClose()

                //本类为单例可以复用
                if (socket != null) {
                    printBluetoothUtils.close()
                    printBluetoothUtils.bluetoothSocket=socket
                }
            }


            if(socket==null){
                throw NullPointerException()

            }
            val out = socket.outputStream
            for (byte in commands) {
                out?.write(byte)
                out?.flush()

                Thread.sleep(1000)
            }
            emitter.onNext(true)

        } catch (e: Exception) {
            e.printStackTrace()
            // tryOnError is used so that an error arriving after disposal is dropped instead of
            // being thrown.
            emitter.tryOnError(e)
        }finally {
            // onComplete runs after both success and failure. After an error the emitter has
            // already terminated, so this call has no effect.
            emitter.onComplete()
        }
    }
}

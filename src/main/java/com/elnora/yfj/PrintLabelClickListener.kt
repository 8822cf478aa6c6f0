/*
 * Starts printing the labels shown in the LabelView when its view is clicked, and shows a toast
 * and stops if nothing is selected. If PrintBluetoothUtils holds a USB connection, TSC commands
 * are built and sent by bulk transfer on a new thread. Otherwise the saved printer address is read
 * and PrintLabelSubscriber runs in an Rx stream on the io scheduler, with the result handlers
 * observing on the main thread.
 */
package com.elnora.yfj

import android.view.View
import android.widget.Toast

import com.elnora.yfj.util.Contants
import com.elnora.yfj.util.PrintBluetoothUtils
import com.elnora.yfj.util.PrintUtils
import com.elnora.yfj.util.SPUtils
import com.elnora.yfj.view.LabelView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PrintLabelClickListener(val activity: PrintLabelStyleActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        //判断有没选中要打印的标签
        val strings = activity.findViewById<LabelView>(R.id.labelView).strings
        // A null list counts as empty, so printing stops here in both cases.
        if((strings?.size?:0)==0){
            Toast.makeText(activity,"请选择要打印的标签",Toast.LENGTH_LONG).show()
            return
        }


        //USB打印
        val printBluetoothUtils=PrintBluetoothUtils.instance
        // USB takes priority: the saved Bluetooth address is read only when no USB connection
        // exists.
        if (printBluetoothUtils.usbDeviceConnection!=null){
            val strings = activity.findViewById<LabelView>(R.id.labelView).strings
            val commands = PrintUtils
                .buildTscCommands3(activity.labelRule,activity.textSize,activity.lineSpace,2,true,activity.isBold,strings!!)

            Thread {
                for (bytes in commands){
                    // Each command is sent with a 1000 ms timeout, then the loop waits one second, on
                    // this sending thread, not on the click thread.
                    printBluetoothUtils.usbDeviceConnection?.bulkTransfer(printBluetoothUtils.endpoint,bytes,bytes.size, 1000);
                    Thread.sleep(1000)
                }
            }.start()
        }else{
            val address= SPUtils.get(activity, Contants.PRINT_CONNECTED_DEVICE_ADDRESS,"").toString()
            if(address.isBlank()){
                Toast.makeText(activity,"请到打印设置界面选择打印机",Toast.LENGTH_LONG).show()
                return
            }


            // bindToLifecycle ties the stream to the activity's lifecycle, and the four handlers
            // cover success, error, completion and start.
            io.reactivex.Observable.create(PrintLabelSubscriber(this,address)).compose(activity.bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PrintSuccessConsumer(
                    this
                ), PrintErrorConsumer(this),
                    PrintDoneAction,
                    PrintStartConsumer(this)
                )
        }
    }
}

/*
 * Shows a frameless dialog that the user can't dismiss by back press or outside tap, in which the
 * user marks a device as either the weight or the print type and the choice goes to a callback. A
 * caller creates the fragment, registers the callback with setOkListener, then calls
 * showSelectDeviceTypeDialogFragment, which puts the device text and starting type into the
 * arguments before showing. onViewCreated reads those back into currentType. Each option tap then
 * overwrites currentType and repaints both rows through onSelectView. OK hands currentType to the
 * callback, while the cancel icon only dismisses.
 */
package com.elnora.yfj.dialog

import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.elnora.yfj.R
import com.elnora.yfj.util.Contants

class SelectDeviceTypeDialogFragment : DialogFragment() {

    /**
     * Starts from the "type" argument and is replaced on each option tap; onSelectView rewrites it
     * to 1 when it holds neither known type.
     */
    var currentType: Int? = null

    /**
     * Must be set through setOkListener before OK is tapped, since reading an unset lateinit
     * property throws.
     */
    lateinit var mOkListener: ((Int) -> Unit)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.MyDialogStyle3)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.dialog_select_device_type, container, false)
    }

    /**
     * The arguments are set before show so they exist when onViewCreated runs; without them the
     * force-unwrap of "type" there throws.
     */
    fun showSelectDeviceTypeDialogFragment(supportFragmentManager: FragmentManager?, msg: String, type: Int) {
        val bundle = Bundle()
        bundle.putString("msg", msg)
        bundle.putInt("type", type)
        arguments = bundle
        this.show(supportFragmentManager, "SelectDeviceTypeDialogFragment")
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the cancel icon closes the dialog; OK leaves it open unless the callback dismisses
        // it.
        this.isCancelable = false
        // Wraps the "msg" argument in a fixed sentence, so msg "A1" gives "将设备A1设定为".
        view!!.findViewById<TextView>(R.id.msgTextView).text = "将设备${arguments.get("msg")}设定为"
        currentType = arguments.get("type") as Int?
        view!!.findViewById<ImageView>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }

        // Paints the starting selection before any tap; a type other than the two known ones is
        // painted as the weight option.
        onSelectView(currentType!!)

        view!!.findViewById<RelativeLayout>(R.id.mSelectWeightType)
                .setOnClickListener {
                    // currentType changes before the repaint, so the value OK sends always matches
                    // the row drawn as selected.
                    currentType = Contants.WEIGHT_TYPE
                    onSelectView(currentType!!)
                }
        view!!.findViewById<RelativeLayout>(R.id.mSelectPrintType)
                .setOnClickListener {
                    currentType = Contants.PRINT_TYPE
                    onSelectView(currentType!!)
                }

        view!!.findViewById<Button>(R.id.okButton).setOnClickListener {
            mOkListener(currentType!!)
        }

    }


    /**
     * Repaints both rows in one pass (background, icon, name colour and check mark), so exactly
     * one row looks selected. A value other than WEIGHT_TYPE or PRINT_TYPE reaches the else
     * branch, which sets currentType to 1 and paints the same state as the weight branch.
     */
    private fun onSelectView(type: Int) {
        when (type) {
            Contants.WEIGHT_TYPE -> {
                view!!.findViewById<RelativeLayout>(R.id.mSelectWeightType).setBackgroundResource(R.drawable.blue_type_select_pressed)
                view!!.findViewById<ImageView>(R.id.mBlueWeightLabel).setImageResource(R.drawable.ic_blue_weight_selected)
                view!!.findViewById<TextView>(R.id.mBlueWeightName).setTextColor(ActivityCompat.getColor(context!!, R.color.app_color_c7))
                view!!.findViewById<ImageView>(R.id.mBlueWeightSelected).setImageResource(R.drawable.ic_device_type_selected)

                view!!.findViewById<RelativeLayout>(R.id.mSelectPrintType).setBackgroundResource(R.drawable.blue_type_select_normal)
                view!!.findViewById<ImageView>(R.id.mBluePrintLabel).setImageResource(R.drawable.ic_blue_print_unselected)
                view!!.findViewById<TextView>(R.id.mBluePrintName).setTextColor(ActivityCompat.getColor(context!!, R.color.app_color_c3))
                view!!.findViewById<ImageView>(R.id.mBluePrintSelected).setImageResource(R.drawable.ic_device_type_unselect)
            }
            Contants.PRINT_TYPE -> {
                view!!.findViewById<RelativeLayout>(R.id.mSelectWeightType).setBackgroundResource(R.drawable.blue_type_select_normal)
                view!!.findViewById<ImageView>(R.id.mBlueWeightLabel).setImageResource(R.drawable.ic_blue_weight_unselected)
                view!!.findViewById<TextView>(R.id.mBlueWeightName).setTextColor(ActivityCompat.getColor(context!!, R.color.app_color_c3))
                view!!.findViewById<ImageView>(R.id.mBlueWeightSelected).setImageResource(R.drawable.ic_device_type_unselect)

                view!!.findViewById<RelativeLayout>(R.id.mSelectPrintType).setBackgroundResource(R.drawable.blue_type_select_pressed)
                view!!.findViewById<ImageView>(R.id.mBluePrintLabel).setImageResource(R.drawable.ic_blue_print_selected)
                view!!.findViewById<TextView>(R.id.mBluePrintName).setTextColor(ActivityCompat.getColor(context!!, R.color.app_color_c7))
                view!!.findViewById<ImageView>(R.id.mBluePrintSelected).setImageResource(R.drawable.ic_device_type_selected)
            }
            else -> {
                currentType = 1
                view!!.findViewById<RelativeLayout>(R.id.mSelectWeightType).setBackgroundResource(R.drawable.blue_type_select_pressed)
                view!!.findViewById<ImageView>(R.id.mBlueWeightLabel).setImageResource(R.drawable.ic_blue_weight_selected)
                view!!.findViewById<TextView>(R.id.mBlueWeightName).setTextColor(ActivityCompat.getColor(context!!, R.color.app_color_c7))
                view!!.findViewById<ImageView>(R.id.mBlueWeightSelected).setImageResource(R.drawable.ic_device_type_selected)

                view!!.findViewById<RelativeLayout>(R.id.mSelectPrintType).setBackgroundResource(R.drawable.blue_type_select_normal)
                view!!.findViewById<ImageView>(R.id.mBluePrintLabel).setImageResource(R.drawable.ic_blue_print_unselected)
                view!!.findViewById<TextView>(R.id.mBluePrintName).setTextColor(ActivityCompat.getColor(context!!, R.color.app_color_c3))
                view!!.findViewById<ImageView>(R.id.mBluePrintSelected).setImageResource(R.drawable.ic_device_type_unselect)
            }
        }
    }

    /**
     * Replaces any earlier callback, which then runs on every OK tap with the current type.
     */
    fun setOkListener(listener: (Int) -> Unit) {
        mOkListener = listener
    }
}

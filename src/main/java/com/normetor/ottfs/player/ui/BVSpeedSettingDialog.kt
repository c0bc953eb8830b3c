/*
 * A Dialog that builds its list in onCreate, with one centred label per entry of SPEEDS, such as
 * 0.75f shown as "0.75x". Each label's click goes to a SpeedItemClickListener given this dialog
 * and that label's speed.
 */
package com.normetor.ottfs.player.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** Lists the playback speeds; a tap closes the dialog and hands the speed to [callback]. */
class BVSpeedSettingDialog(context: Context) : Dialog(context) {

    fun interface Callback {
        fun onSpeedItemClicked(speed: Float)
    }

    var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("Speed")
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        for (speed in SPEEDS) {
            list.addView(TextView(context).apply {
                // Kotlin's Float toString yields "1.0x" and "2.0x" for whole speeds.
                text = "${speed}x"
                textSize = 18f
                gravity = Gravity.CENTER
                // Padding values are raw pixels, not dp.
                setPadding(48, 24, 48, 24)
                setOnClickListener(SpeedItemClickListener(this@BVSpeedSettingDialog, speed))
            })
        }
        setContentView(list)
    }

    companion object {
        val SPEEDS = floatArrayOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
    }
}

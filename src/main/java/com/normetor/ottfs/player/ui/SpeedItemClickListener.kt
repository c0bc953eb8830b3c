/*
 * Dismisses the speed dialog, then passes its bound speed to the dialog's callback if set.
 */
package com.normetor.ottfs.player.ui

import android.view.View

class SpeedItemClickListener(
    private val dialog: BVSpeedSettingDialog,
    private val speed: Float
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        dialog.callback?.onSpeedItemClicked(speed)
    }
}

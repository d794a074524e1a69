/*
 * A non-cancelable dialog that offers plain-text reading mode, with a check image that decides
 * whether the choice becomes the default. Showing it sizes the window to 300 by 170 dp, centers it
 * and increments a stored show counter. Confirm calls the optional listener, dismisses the dialog,
 * saves the check state as the auto-transcode preference and opens a target that records the
 * choice. Cancel only dismisses and opens the cancel target.
 */
package com.tormetra.publiccode.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tormetra.publiccode.R
import com.tormetra.publiccode.util.AppPreferences
import com.tormetra.publiccode.util.AppUtils
import com.tormetra.publiccode.util.ViewUtils

class PureTextModeDialog(context: Context) :
    BaseDialog(context, R.style.DialogTheme) {
    interface ConfirmListener {
        fun onConfirm()
    }

    @SuppressLint("InflateParams")
    private val dialogView: View = LayoutInflater.from(context).inflate(R.layout.dialog_novel_conver, null)
    private var confirmListener: ConfirmListener? = null
    /**
     * Defaults to true. Only setChecked changes the image, so until it runs the layout supplies
     * the picture.
     */
    private var checked: Boolean = true

    init {
        // Back presses and outside taps cannot close it, so only the two buttons dismiss it.
        setCancelable(false)
        val content = "进入纯文本阅读模式，享受智能拼页、语音朗读、字号行距调整、夜间护眼等功能"
        dialogView.findViewById<TextView>(R.id.tv_content).text = content
        dialogView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            this.dismiss()
            AppUtils.openUrlWithTarget(context, "novel_autotranscode_dialog", "取消")
        }
        dialogView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The listener runs before the preference is saved, so at that moment the stored value
            // is still the old one.
            confirmListener?.onConfirm()
            this.dismiss()
            AppPreferences.setNovelAutoTranscode(context, checked)
            if (checked){
                AppUtils.openUrlWithTarget(context, "novel_autotranscode_dialog", "默认进入")
            }else{
                AppUtils.openUrlWithTarget(context, "novel_autotranscode_dialog", "默认不进入")
            }
        }
        dialogView.findViewById<ImageView>(R.id.iv_checked).setOnClickListener {
            setChecked(!this.checked)
        }
        setContentView(this.dialogView)
    }

    private fun setDialogSize() {
        // show calls this before super.show. Assigning attributes back applies the new width and
        // height.
        val params = this.window!!.attributes
        params.width = AppUtils.dpToPx(context, 300)
        params.height = AppUtils.dpToPx(context, 170)

        window?.setGravity(Gravity.CENTER)
        window?.attributes = params
    }

    override fun show() {
        this.setDialogSize()
        AppPreferences.incrementNovelShowAutoTranscodeDialog(context)
        super.show()
    }


    fun setConfirmBtnListener(confirmListener: ConfirmListener) {
        this.confirmListener = confirmListener
    }

    /**
     * Sets the flag and the image together so they always match. The _s image marks the checked
     * state.
     */
    fun setChecked(value: Boolean) {
        if (value) {
            checked = true
            ViewUtils.setImageRes(dialogView.findViewById<ImageView>(R.id.iv_checked),R.drawable.novelread_selected_s)
        } else {
            checked = false
            ViewUtils.setImageRes(dialogView.findViewById<ImageView>(R.id.iv_checked),R.drawable.novelread_selected)
        }
    }
}

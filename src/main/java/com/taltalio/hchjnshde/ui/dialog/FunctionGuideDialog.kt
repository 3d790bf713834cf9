/*
 * Inflates its layout once, shows it in onCreate and forwards its button and close taps to one
 * listener, which can be set before or after show.
 */
package com.taltalio.hchjnshde.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.taltalio.hchjnshde.databinding.DialogFunctionGuideBinding

/** Shows how sending and receiving work; its button and its close go to the listener. */
class FunctionGuideDialog(context: Context) : Dialog(context) {
    private val binding = DialogFunctionGuideBinding.inflate(layoutInflater)
    /**
     * Null until set, so taps made before then do nothing. The dialog does not dismiss itself on
     * either tap; closing is left to the listener.
     */
    private var listener: onGuideDialogListener? = null

    interface onGuideDialogListener {
        fun btnOnclick()
        fun btnOnclose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.btnGuide.setOnClickListener { listener?.btnOnclick() }
        binding.imgClose.setOnClickListener { listener?.btnOnclose() }
    }

    fun setOnGuideDialogListener(listener: onGuideDialogListener) {
        this.listener = listener
    }
}

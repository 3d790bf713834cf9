/*
 * Both buttons go through choose, which dismisses the dialog before reporting, so the listener
 * always sees it closed. setPrivateId writes into the already inflated binding.
 */
package com.taltalio.hchjnshde.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.taltalio.hchjnshde.databinding.DialogUserAgreementBinding

/** Asks the user to accept the user agreement; tells the listener true (agree) or false. */
class UserAgreementDialog(context: Context) : Dialog(context) {
    /**
     * Inflated when the dialog is built, so setPrivateId works even before show.
     */
    private val binding = DialogUserAgreementBinding.inflate(layoutInflater)
    private var listener: AgreementDialogListner? = null

    interface AgreementDialogListner {
        fun onDialogListener(agreed: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.btnAgree.setOnClickListener { choose(true) }
        binding.btnDisagree.setOnClickListener { choose(false) }
    }

    private fun choose(agree: Boolean) {
        // The dismiss runs even with no listener set, so any choice closes the dialog.
        dismiss()
        listener?.onDialogListener(agree)
    }

    fun setPrivateId(text: String) {
        binding.tvPrivateId.text = text
    }

    fun setOnAgreementListener(listener: AgreementDialogListner) {
        this.listener = listener
    }
}

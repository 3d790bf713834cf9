/*
 * A waiting screen whose only behaviour is that the back image closes it.
 */
package com.taltalio.hchjnshde.ui.activity

import android.os.Bundle
import com.taltalio.hchjnshde.databinding.ActivityReceiverScanBinding
import com.taltalio.hchjnshde.viewmodel.IndexViewModel
import com.ok.common.base.BaseVMActivity

/** The receiving side's waiting screen. */
class ReceiverScanActivity : BaseVMActivity<IndexViewModel, ActivityReceiverScanBinding>() {
    /**
     * The back wiring sits in initView, since this screen sets up nothing else.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mBinding.imgBack.setOnClickListener { finish() }
    }
}

/*
 * Scopes the view model to the fragment itself and inflates the binding against the container
 * without attaching it. The init hooks run in onViewCreated, after the root has been returned, so
 * initView can already use mBinding and its views.
 */
package com.ok.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** The Fragment form of BaseVMActivity: binding, then initView, initData, initListener. */
abstract class BaseVMFragment<VM : BaseViewModel, VB : Any> : Fragment() {
    lateinit var mViewModel: VM
    lateinit var mBinding: VB

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData() {}

    open fun initListener() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mViewModel = createViewModel(this, this)
        mBinding = inflateBinding(this, inflater, container)
        return bindingRoot(mBinding)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        initData()
        initListener()
    }
}

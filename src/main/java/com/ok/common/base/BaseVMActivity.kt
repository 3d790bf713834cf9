/*
 * Finds the VM and VB classes by reflection on the subclass's generic superclass. A subclass must
 * therefore bind both type arguments to concrete classes. VB must also have a static
 * inflate(LayoutInflater, ViewGroup, boolean) method and a getRoot method, as generated view
 * bindings do. The helper functions below are shared with BaseVMFragment.
 */
package com.ok.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import java.lang.reflect.ParameterizedType

/**
 * Creates the view model VM and inflates the view binding VB named by the subclass, sets the
 * binding's root as content, then calls initView, initData and initListener in that order.
 */
abstract class BaseVMActivity<VM : BaseViewModel, VB : Any> : AppCompatActivity() {
    lateinit var mViewModel: VM
    lateinit var mBinding: VB

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData() {}

    open fun initListener() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model comes from ViewModelProvider, so it survives configuration changes and
        // the same instance is reused when the activity is re-created.
        mViewModel = createViewModel(this, this)
        mBinding = inflateBinding(this, layoutInflater, null)
        setContentView(bindingRoot(mBinding))
        initView(savedInstanceState)
        initData()
        initListener()
    }
}

private fun typeArgument(owner: Any, index: Int): Class<*> {
    var type = owner.javaClass.genericSuperclass
    // Climbs from the runtime class until it finds a parameterized superclass. For Main :
    // BaseVMActivity<MainVM, MainBinding>() it stops at once, while for a further subclass Main2 :
    // Main() it climbs one level; index 0 is then VM and index 1 is VB.
    while (type !is ParameterizedType) type = (type as Class<*>).genericSuperclass
    return type.actualTypeArguments[index] as Class<*>
}

@Suppress("UNCHECKED_CAST")
internal fun <VM : BaseViewModel> createViewModel(owner: Any, store: ViewModelStoreOwner): VM =
    ViewModelProvider(store).get(typeArgument(owner, 0) as Class<VM>)

@Suppress("UNCHECKED_CAST")
internal fun <VB> inflateBinding(owner: Any, inflater: LayoutInflater, parent: ViewGroup?): VB =
    typeArgument(owner, 1)
        .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
        .invoke(null, inflater, parent, false) as VB

internal fun bindingRoot(binding: Any): View = binding.javaClass.getMethod("getRoot").invoke(binding) as View

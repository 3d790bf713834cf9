/*
 * The common ViewModel superclass that BaseVMActivity and BaseVMFragment require for VM.
 */
package com.ok.common.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel()

/*
 * Adds nothing to BaseViewModel; screens name it only as their view-model type.
 */
package com.taltalio.hchjnshde.viewmodel

import com.ok.common.base.BaseViewModel

class IndexViewModel : BaseViewModel()

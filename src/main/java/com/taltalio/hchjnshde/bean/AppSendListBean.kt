package com.taltalio.hchjnshde.bean

/** One row of the send list: a kind of data, how much of it there is and what is chosen. */
data class AppSendListBean(
    val fileTypeName: String,
    var totalFileNumber: Int = 0,
    var currentFileNumber: Int = 0,
    var fileSize: String? = null,
    var isHavePermission: Boolean = false,
    var isSelected: Boolean = false,
    var isLoading: Boolean = false
)

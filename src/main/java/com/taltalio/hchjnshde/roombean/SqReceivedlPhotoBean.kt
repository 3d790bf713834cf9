package com.taltalio.hchjnshde.roombean

import org.litepal.crud.LitePalSupport

/** A history row: a picture that was received. */
class SqReceivedlPhotoBean(
    var name: String = "",
    var path: String = "",
    var size: Long = 0,
    var time: Long = 0
) : LitePalSupport()

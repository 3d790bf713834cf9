package com.taltalio.hchjnshde.roombean

import org.litepal.crud.LitePalSupport

/** A history row: a picture that was sent. */
class SqlPhotoBean(
    var name: String = "",
    var path: String = "",
    var size: Long = 0,
    var time: Long = 0
) : LitePalSupport()

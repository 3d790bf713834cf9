/* Stand-in for LitePal (not served by any registry here): rows kept as JSON in the app's private files. */
package org.litepal.crud

import org.litepal.LitePal

/** A row of the table named after its class. */
open class LitePalSupport {
    fun save(): Boolean = LitePal.insert(this)
}

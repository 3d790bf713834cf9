/* Stand-in for the OAID library (not served by any registry here): the device identifier service. */
package com.github.gzuliyujiang.oaid

interface IGetter {
    fun onOAIDGetComplete(result: String)

    fun onOAIDGetError(error: Exception)
}

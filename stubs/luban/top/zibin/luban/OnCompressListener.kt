// Replacement for Luban OnCompressListener: the compression callbacks, written from the app's calls.
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File)
    fun onError(e: Throwable)
}

package com.mitanix.dx.base

import android.util.Log
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mitanix.dx.model.HttpResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel(), LifecycleObserver {

    /**
     * Runs [block] in the view model's scope. A thrown error is logged, so a failed request does
     * not crash the app.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e(this@BaseViewModel.javaClass.simpleName, "request failed", e)
        }
    }

    fun execute(block: suspend CoroutineScope.() -> Unit) = launch(block)

    /**
     * Runs [success] when the response code is 200, else [failure].
     */
    suspend fun executeResponse(
        response: HttpResult<*>?, tag: String,
        success: suspend CoroutineScope.() -> Unit,
        failure: suspend CoroutineScope.() -> Unit
    ) = coroutineScope {
        if (response?.code == 200) success() else failure()
    }
}

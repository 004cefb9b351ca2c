/*
 * Implements a coroutine exception handler that writes the failure's localized message to the app
 * log and does not rethrow it.
 */
package app.diesel.easykeys

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class CoroutineErrorLogger(): AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        log("coroutine error ${exception.localizedMessage}")
    }
}

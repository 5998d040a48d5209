package androidx.room

import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext

class CoroutinesRoom {
    companion object {
        @JvmStatic
        suspend fun <R> execute(db: RoomDatabase, inTransaction: Boolean, callable: Callable<R>): R = if (db.isOpen() && db.inTransaction()) {
            callable.call()
        } else {
            // Reuse the dispatcher of an enclosing transaction, if there is one
            var context = coroutineContext[TransactionElement]?.transactionDispatcher
            if (context == null) {
                // Otherwise writes go to the transaction dispatcher and reads to the query
                // dispatcher.
                if (inTransaction) {
                    context = db.transactionDispatcher
                } else {
                    context = db.queryDispatcher
                }
            }
            withContext(context) {
                callable.call()
            }
        }
    }
}

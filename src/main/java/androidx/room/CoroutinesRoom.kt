package androidx.room

import java.util.concurrent.Callable
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/** Marks a coroutine context that runs inside a Room transaction, with the dispatcher it holds. */
class TransactionElement(val transactionDispatcher: ContinuationInterceptor) : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<TransactionElement>

    override val key: CoroutineContext.Key<TransactionElement> get() = Key
}

/** Reads run on the database's query executor, writes on its transaction executor. */
val RoomDatabase.queryDispatcher: CoroutineDispatcher get() = queryExecutor.asCoroutineDispatcher()

val RoomDatabase.transactionDispatcher: CoroutineDispatcher get() = transactionExecutor.asCoroutineDispatcher()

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

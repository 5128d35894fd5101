/*
 * Suspends and returns whatever the wrapped source's fetch call yields.
 */
package datastore

class DataStoreDelegateLambda(val source: ValueSource) {
    suspend fun invoke(): Any? = source.fetch()
}

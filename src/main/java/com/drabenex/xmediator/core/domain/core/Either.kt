package com.drabenex.xmediator.core.domain.core

/**
 * The result of an operation that can fail: an [Error] or a [Success]. Both sides are covariant,
 * so an `Either<AdapterLoadError.Initialization, Unit>` is an `Either<AdapterLoadError, Unit>`.
 */
sealed class Either<out E, out V> {
    data class Error<out E>(val error: E) : Either<E, Nothing>()
    data class Success<out V>(val value: V) : Either<Nothing, V>()

    /**
     * Inline, so the block may call suspend functions.
     */
    inline fun <T> flatMap(f: (V) -> Either<@UnsafeVariance E, T>): Either<E, T> = when (this) {
        is Error -> this
        is Success -> f(value)
    }

    /**
     * Runs the block on a success and returns this result unchanged.
     */
    inline fun onSuccess(f: (V) -> Unit): Either<E, V> {
        if (this is Success) f(value)
        return this
    }
}

// Each name has a call form and an extension form; the JVM names keep the two apart.
fun <E, V> success(value: V): Either<E, V> = Either.Success(value)

@JvmName("toSuccess")
fun <V> V.success(): Either<Nothing, V> = Either.Success(this)

fun <E> error(error: E): Either<E, Nothing> = Either.Error(error)

@JvmName("toError")
fun <E> E.error(): Either<E, Nothing> = Either.Error(this)

suspend fun <E, V, T> Either<E, V>.andThenSuspend(f: suspend (V) -> Either<E, T>): Either<E, T> = when (this) {
    is Either.Error -> this
    is Either.Success -> f(value)
}

fun <E, V> Either<E, V>.getValue(): V? = (this as? Either.Success)?.value

package com.ixrenix.apaas.android.login.entlogin.data

/**
 * A generic class that holds a result success w/ data or an error exception.
 */
sealed class Result<out T> {
    /**
     * Success requires non-null data. Error extends Result<Nothing>, so it fits any Result<T>.
     */
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()


    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }
}

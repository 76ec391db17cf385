// Stand-in for Google Play services' tasks (com.google.android.gms.tasks.Task): the outcome of an
// operation, here always already complete.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /** The result, or the failure when it is of exceptionType. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}

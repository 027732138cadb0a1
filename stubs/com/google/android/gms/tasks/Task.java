// Stand-in for the Google Play services SDK (tasks): a Task is complete when returned and its listeners run at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult>
{
    private final TResult m_result;
    private final Exception m_failure;

    /** A completed task: failed with failure when that is not null, else successful with result. */
    public Task (TResult result, Exception failure)
    {
        m_result = result;
        m_failure = failure;
    }

    public boolean isSuccessful ()
    {
        return m_failure == null;
    }

    public TResult getResult ()
    {
        if (m_failure != null)
        {
            // A failed task gives IllegalStateException here; Play services throw
            // RuntimeExecutionException, wrapping the failure.
            throw new IllegalStateException(m_failure);
        }
        return m_result;
    }

    public <X extends Throwable> TResult getResult (Class<X> failureType) throws X
    {
        if (failureType.isInstance(m_failure))
        {
            throw failureType.cast(m_failure);
        }
        return getResult();
    }

    public Task<TResult> addOnCompleteListener (OnCompleteListener<TResult> listener)
    {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnCompleteListener (Activity activity, OnCompleteListener<TResult> listener)
    {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener (OnSuccessListener<? super TResult> listener)
    {
        if (m_failure == null)
        {
            listener.onSuccess(m_result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener (OnFailureListener listener)
    {
        if (m_failure != null)
        {
            listener.onFailure(m_failure);
        }
        return this;
    }
}

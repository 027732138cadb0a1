// Stand-in for the Amazon GameCircle SDK: the answer to a request, handed to the callback at once.
package com.amazon.ags.api;

public class AGResponseHandle<T>
{
    private final T m_response;

    public AGResponseHandle (T response)
    {
        m_response = response;
    }

    public void setCallback (AGResponseCallback<T> callback)
    {
        callback.onComplete(m_response);
    }
}

// Stand-in for the Google Play services SDK (games): loaded data.
package com.google.android.gms.games;

public class AnnotatedData<T>
{
    private final T m_data;

    AnnotatedData (T data)
    {
        m_data = data;
    }

    public T get ()
    {
        return m_data;
    }
}

/*
 * Pairs a response code with a message; only 0 is success, so negative codes also fail.
 */
package org.lorvanix.StoreLib.Store.StoreGoogle;

/**
 * The outcome of a store operation: response 0 is success, any other code a failure.
 */
public class CyIABResult
{
    private int m_iResponse;
    private String m_strMessage;

    public CyIABResult (int response, String message)
    {
        m_iResponse = response;
        m_strMessage = message;
    }

    public boolean isFailure ()
    {
        return m_iResponse != 0;
    }

    @Override
    public String toString ()
    {
        // Code 7 with message m prints "IAB Result: m (response 7)".
        return "IAB Result: " + m_strMessage + " (response " + m_iResponse + ")";
    }
}

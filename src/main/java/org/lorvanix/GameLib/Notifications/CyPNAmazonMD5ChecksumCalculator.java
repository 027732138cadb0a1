/*
 * Gives the same checksum for the same pairs whatever the incoming map's order, because the pairs
 * are copied into a TreeMap first.
 */
package org.lorvanix.GameLib.Notifications;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The checksum of an ADM data message: its pairs sorted by key, written key:value and joined with
 * commas, MD5 of the UTF-8 bytes, in Base64.
 */
public class CyPNAmazonMD5ChecksumCalculator
{
    public String calculateChecksum(Map<String, String> dataMap)
    {
        StringBuilder data = new StringBuilder();
        // Keys sort in natural String order, so uppercase sorts before lowercase and {b=2, a=1}
        // becomes "a:1,b:2"; a null key makes TreeMap throw NullPointerException, and a null value
        // is appended as "null".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(dataMap).entrySet())
        {
            if (data.length() > 0)
            {
                data.append(',');
            }
            data.append(entry.getKey()).append(':').append(entry.getValue());
        }

        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.toString().getBytes(StandardCharsets.UTF_8));
            // NO_WRAP leaves out the trailing newline.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide MD5, so this only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}

package zaltevo.shared;

/**
 * Writes bytes (for example an array's world wide name) as upper-case hexadecimal text.
 */
public class BytesToHexString
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private BytesToHexString()
    {
    }

    /**
     * Two digits per byte; "" for null.
     */
    public static String getHexString(byte[] bytes)
    {
        // A null array gives the empty string rather than an exception. The mask after the shift
        // undoes sign extension: byte -1 (0xFF) shifts to -1, and & 0x0F gives 15, so the result
        // is "FF". Byte 0x0A gives "0A".
        if (bytes == null)
        {
            return "";
        }
        StringBuffer text = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; ++i)
        {
            text.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]);
            text.append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return text.toString();
    }
}

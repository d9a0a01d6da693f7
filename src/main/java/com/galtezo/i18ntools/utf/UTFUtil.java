package com.galtezo.i18ntools.utf;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Utility methods that facilitate reading and writing data from a UTF encoded stream
 */
public class UTFUtil {

    /**
     * <pre>
     * Read the first bytes of the InputStream to determine the UTF encoding and creates
     * an InputStreamReader for that Java encoding.
     * 
     * IMPORTANT: The returned InputStreamReader wraps
     *   the passed in InputStream.
     * 
     * * 00 00 FE FF:    UTF-32BE, big-endian
     * * FF FE 00 00:    UTF-32LE, little-endian
     * * FE FF:          UTF-16BE, big-endian
     * * FF FE:          UTF-16LE, little-endian
     * * EF BB BF:       UTF-8
     * 
     * If the UTF encoding is not detected, then the new InputStreamReader uses UTF-8.
     * </pre>
     * 
     * @param is     the InputStream
     * @throws IOException
     */
    public static InputStreamReader getUTFReader(InputStream is) throws IOException {
        InputStreamReader isr = null;
        if (!is.markSupported()) {
            is = new BufferedInputStream(is);
        }
        is.mark(4);
        int c = 0;
        String charset = "UTF-8";

        // 00 00 FE FF:    UTF-32BE, big-endian
        c = is.read();
        if (c == 0) {
            c = is.read();
            if (c == 0) {
                c = is.read();
                if (c == 0xFE) {
                    c = is.read();
                    if (c == 0xFF) {
                        charset = "UTF-32BE";
                    } else {
                        is.reset();
                    }
                } else {
                    is.reset();
                }
            } else {
                is.reset();
            }
        } // FF FE 00 00:    UTF-32LE, little-endian
        // FF FE:          UTF-16LE, little-endian
        else if (c == 0xFF) {
            c = is.read();
            if (c == 0xFE) {
                is.mark(2);
                charset = "UTF-16LE";
                c = is.read();
                if (c == 0) {
                    c = is.read();
                    if (c == 0) {
                        charset = "UTF-32LE";
                    } else {
                        is.reset();
                    }
                } else {
                    is.reset();
                }
            } else {
                is.reset();
            }
        }
        // FE FF:          UTF-16BE, big-endian
        else if (c == 0xFE) {
            c = is.read();
            if (c == 0xFF) {
                charset = "UTF-16BE";
            } else {
                is.reset();
            }
        } // EF BB BF:       UTF-8
        else if (c == 0xEF) {
            c = is.read();
            if (c == 0xBB) {
                c = is.read();
                if (c == 0xBF) {
                    charset = "UTF-8";
                } else {
                    is.reset();
                }
            } else {
                is.reset();
            }
        } else {
            is.reset();
        }

        if (charset == null) {
            isr = new InputStreamReader(is);
        } else {
            isr = new InputStreamReader(is, charset);
        }
        return isr;
    }

    /**
     * Returns a Writer that can write Strings to the OutputStream using UTF-8
     * 
     * @param os An OutputStream to write to
     * @return A BufferedWriter wrapping the passed in OutputStream
     */
    public static BufferedWriter getUTFWriter(OutputStream os) {
        try {
            return new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            // UTF-8 is always supported, so this should never happen
            throw new RuntimeException("Unsupported UTF-8 encoding", uee);
        }
    }

    /** Reads in each unicode character from the reader and converts the character
     *  to ASCII escaped form.
     * 
     * if the character is beyond the printable char range
     * @param reader     The unicode reader to read from
     * @param writer     The writer to write the ASCII characters to
     * @throws IOException
     */
    public static void streamToEscapedASCII(Reader reader, Writer writer) throws IOException {
        char[] buff = new char[1024];
        int count = 0;
        while (true) {
            count = reader.read(buff, 0, buff.length);
            if (count == -1) {
                break;
            }

            for (int i = 0; i < count; i++) {
                int cInt = buff[i];
                if (cInt > 0x7e) {
                    String num = Integer.toHexString(cInt);
                    switch (num.length()) {
                        case 1:
                            num = "\\u000" + num; // one digit number
                            break;
                        case 2:
                            num = "\\u00" + num;
                            break;
                        case 3:
                            num = "\\u0" + num;
                            break;
                        case 4:
                            num = "\\u" + num;
                            break;
                    }
                    writer.write(num);
                } else {
                    writer.write(cInt);
                }
            }
        }
    }
}

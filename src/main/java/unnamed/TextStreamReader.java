/*
 * Provides a Reader that pulls the whole InputStream into memory on the first read or readLine
 * call and decodes it once into content. Lines and character chunks are then served from content,
 * with readPos as the one cursor both calls move. The constructor maps the names utf-8, unicode
 * and iso8859_1 to internal codes and rejects any other name. rawBytes keeps the undecoded bytes,
 * and close closes only the source stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * TextStreamReader, a class derived from Java Reader class. 
 * Performs a text stream reader with various
 * 字符编码. 
 * 
 */

public final class TextStreamReader extends Reader
{
	private  InputStream source;
	/**
	 * Index in content of the next character; readLine and read share it, so mixing the two
	 * carries on from the same place.
	 */
	private    int        readPos = 0;
    private    int        encoding;

    public  String     content;
    public  byte[]     rawBytes;

    // Constants for specifying encoding of text
    private static final int ENCODING_ISO8859_1 = 00;
    /**
     * These are internal codes used only to pick a branch in loadContent.
     */
    private static final int ENCODING_UTF8      = 10;
    private static final int ENCODING_UCS2      = 20;
    
    public TextStreamReader(InputStream source, String encoding)
            throws UnsupportedEncodingException
    {
        this.source = source;

        // Lower-casing lets names such as "UTF-8" match.
        String name = encoding.toLowerCase();

        if ( "utf-8".equals( name )) 
        {
            this.encoding = ENCODING_UTF8;	
        } 
        else if (( "unicode".equals(name) ))
        {
            this.encoding = ENCODING_UCS2;
        }
        else if (("iso8859_1".equals( name )))
        {
            this.encoding = ENCODING_ISO8859_1;
        }
        else
        {
            throw new UnsupportedEncodingException( name );
        }
    }
	
    /**
     * Read a single text line from the input stream.
     */
    public final String readLine() throws IOException
    {
        if (content == null)
        {
            ensureLoaded();
        }
        // Empty content gives null on the first call.
        if (readPos >= content.length())
        {
            return null;
        }

        int start = readPos, end = content.indexOf('\n', readPos);
        String line;
        if (end == -1)
        {
            readPos   = content.length();
            return content.substring(start);
        }
        else
        {
            readPos   = end + 1;
            line = content.substring(start, end);
        }
               
        // Turns CRLF endings into plain lines, so "ab\r\ncd" yields "ab" first.
        if (line.endsWith("\r"))
        {
            line = line.substring( 0, line.length() - 1 );
        }

        return line;
    }

    /**
     * Read a chunk of text into an array of chars.  The array size defines how many characters will be written into it.
     */
    public final int read (char[] p, int offset, int size) throws IOException
    {
        if (content == null)
        {
            ensureLoaded();
        }
        // At the end of the content this returns -1.
        int len = content.length() - readPos;
        // A zero-size request at the end returns 0 rather than -1.
        if (len == 0 && size > 0)
        {
            return -1;
        }
        // Copies at most what remains: with 10 characters left and size 4, it copies 4 and moves
        // readPos by 4.
        if (size > len)
        {
            size = len;
        }
        content.getChars(readPos,readPos + size, p, offset);
     
        readPos += size;

        return size;
    }

    /**
     * Performs clean up.
     */
    public final void close () throws IOException
    {
        source.close();
    }
	
    /**
     * Make sure the content is loaded and converted as expected.
     */
    private void ensureLoaded () throws IOException
    {
        loadContent(true);
    }

    /**
     * Read the content into memory.
     */
    private void loadContent (boolean decode) throws IOException
    {
        // The stream is read in 4096-byte chunks until read returns 0 or -1.
        byte[] buf = new byte[4096];
        
        /* Two leading zero bytes, then the whole stream */
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        // Two reserved bytes at the front let the UTF-8 branch write a length prefix in place
        // without copying the buffer.
        bOut.write(0);
        bOut.write(0);
        
        for (int len = source.read(buf); len > 0; len = source.read(buf))
        {
            bOut.write(buf, 0, len);
        }
        bOut.close();
        
        buf = bOut.toByteArray();
        
        // rawBytes drops the two reserved bytes.
        rawBytes = new byte[buf.length-2];
        System.arraycopy(buf, 2, rawBytes, 0, rawBytes.length);

        // ensureLoaded always passes true, so content is always decoded there.
        if (!decode)
        {
            return;
        }
        
        switch (this.encoding)
        /* 内容最前面多出2个0x00 */
        {
        case ENCODING_ISO8859_1:
            content = new String(buf, 2, buf.length - 2, "ISO8859_1");
            break;
        case ENCODING_UTF8:
        {
            // Writes the payload length big-endian into the reserved bytes, giving the
            // length-prefixed layout readUTF expects; 300 bytes become 0x01 and 0x2C.
            buf[00] = (byte)((buf.length - 2 & 0xFF00) >> 8);
            buf[01] = (byte) (buf.length - 2 & 0x00FF);
            DataInputStream bIn = new DataInputStream(new ByteArrayInputStream(buf));
            content = bIn.readUTF();
            bIn.close();
            
            // 将编码标志去掉
            if ( content.startsWith("\uFEFF") )
            {
                content = content.substring(1);
            }
        }
        break;
        
        case ENCODING_UCS2:
        {
 	        StringBuffer sb = new StringBuffer();
            int i, c, offset1, offset2;
            
            // An empty stream holds only the two reserved bytes.
            if ( buf.length == 2 )
            {
                content = "";
                break;
            }
            // 读取编码标记
            c = ((( buf[02] << 8 ) & 0xFF00 ) | ( buf[03] & 0x00FF ) );

            // The first two stream bytes are read big-endian. FF FE means little-endian, so the
            // offsets swap to put the low byte first, and FE FF means big-endian. Anything else is
            // kept as the first big-endian character; for example, FF FE 41 00 decodes to "A".
            switch ( c )
            {
            case '\uFFFE':
                offset1 = 1;
                offset2 = 0;
                break;
            case '\uFEFF':
                offset1 = 0;
                offset2 = 1;
                break;
            default:
                offset1 = 0;
                offset2 = 1;
                sb.append(( char ) c );
            }
               
            // Characters start at index 4, after the reserved bytes and the first pair.
            for ( i = 4; i < buf.length; i += 2 )
            {
                c = (( buf[i + offset1] << 8 ) & 0xFF00 ) | ( buf[i + offset2] & 0x00FF );

                sb.append(( char ) c );
            }
            
            content = sb.toString();
        }
        break;
        }
        
        return;
    }
}

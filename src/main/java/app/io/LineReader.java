package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Buffered reader that splits a byte stream into lines ending in LF or CRLF.
 * Only a single charset is supported.
 */
public final class LineReader implements Closeable {
    
    public final InputStream source;
    public final Charset charset;
    public byte[] buffer;
    public int pos;
    public int end;

    /**
     * Only US-ASCII is accepted; a null charset fails with
     * NullPointerException before that check.
     */
    public LineReader(FileInputStream source, Charset charset) {
        if(charset == null)
            throw new NullPointerException();
        if(!charset.equals(StandardCharsets.US_ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        } 

        this.source = source;
        this.charset = charset;
        this.buffer = new byte[8192];
    }

    /**
     * Returns the next line without its terminator.
     * Throws EOFException when the stream ends before a line terminator is found.
     */
    public String readLine() throws IOException {
        // Both this method and close() lock on the source, so a close cannot run in the middle of
        // a read.
        synchronized (source) {
            // Read more data if there is nothing in the buffer
            if(buffer == null) throw new IOException("LineReader is closed");
            if (pos >= end) {
                int read = source.read(buffer, 0, buffer.length);
                if (read == -1) {
                    throw new EOFException();
                }
                pos = 0;
                end = read;
            }
            
            // See if there is any line termination symbol
            int lineEndPos = pos;
            for(; lineEndPos != end; lineEndPos++) {
                if(buffer[lineEndPos] == '\n') { 
                    int exclusive = lineEndPos;
                    // The lineEndPos != pos guard keeps the index from reaching -1 and from
                    // treating a CR of the previous line as part of this one.
                    if(lineEndPos != pos && buffer[lineEndPos-1] == '\r') {
                        exclusive--; // It's CRLF and not LF
                    }
                    // Extract string from buffer, skip line termination chars
                    String result = new String(buffer, pos, exclusive-pos, charset.name());
                    // Move past the LF so the next call starts on the following line.
                    pos = lineEndPos+1;
                    return result;
                }
            }
            // There was no complete line in the buffer. Place in buffer to grow when nessesary.
            ByteArrayOutputStream out = new ByteArrayOutputStream(80+end-pos) {
                @Override
                public String toString() {
                    int exclusive = count;
                    // A CR read at the end of one chunk sits in this stream while its LF arrives
                    // in the next chunk, so it is stripped here.
                    if(exclusive > 0 && buf[exclusive-1] == '\r') {
                        exclusive--; // Remove CR byte at the end of the buffer which may exist if CR is last byte in the buffer
                    }
                    
                    try {
                        return new String(buf, 0, exclusive, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        // Should not happen
                        throw new AssertionError(e);
                    }
                }
            };
            
            // Fill the output stream until line termination symbol is found
            while(true) {
                // Move the pending bytes into the output stream and read new data.
                out.write(buffer, pos, end-pos);
                // The pending bytes are already copied, so the buffer counts as empty and a later
                // call refills it if this read fails.
                end = -1;
                int read = source.read(buffer, 0, buffer.length);
                if(read == -1) {
                    // Bytes collected for an unterminated last line are dropped.
                    throw new EOFException();
                }
                pos = 0;
                end = read;

                // See if there is a line termination symbol anywhare in the new data
                for(int i = 0; i != end; i++) {
                    if(buffer[i] == '\n') {
                        if(i != pos) {
                            out.write(buffer, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    /**
     * Closes the reader. It also closes the stream that the reader is using.
     * If the reader is already closed, then the method is a NOP
     */
    @Override public void close() throws IOException {
        // A null buffer marks the reader as closed, so a second close does nothing.
        synchronized (source) {
            if (buffer != null) {
                buffer = null;
                source.close();
            }
        }
    }
}

/*
 * Sink for named fields: each call writes one value under a FieldDescriptor, returns a context so
 * calls can be chained, and may throw IOException.
 */
package app.encoding;

import java.io.IOException;

public interface EncoderContext {
   EncoderContext encodeInt(FieldDescriptor descriptor, int value) throws IOException;

   EncoderContext encodeLong(FieldDescriptor descriptor, long value) throws IOException;

   EncoderContext encodeObject(FieldDescriptor descriptor, Object value) throws IOException;
}

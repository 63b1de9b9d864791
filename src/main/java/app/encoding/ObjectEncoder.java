/*
 * Writes one value of type TValue into an encoding context of type TContext.
 */
package app.encoding;

import java.io.IOException;

public interface ObjectEncoder<TValue, TContext> {
   void encode(TValue value, TContext context) throws IOException;
}

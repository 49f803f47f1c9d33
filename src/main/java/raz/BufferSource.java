/*
 * One accessor, so the implementer decides which buffer and position are exposed.
 */
package raz;

import java.nio.ByteBuffer;

// Byte buffer whose remaining bytes a crazy.Slot of kind 4 counts as 4-byte values
public interface BufferSource {
    ByteBuffer buffer();
}

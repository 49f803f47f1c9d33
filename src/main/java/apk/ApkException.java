/*
 * Signals an APK-specific failure as an IOException that carries only a message.
 */
package apk;

import java.io.IOException;

public final class ApkException extends IOException {

  public ApkException(String message) {
    super(message);
  }
}

/*
 * Shows, in a result TextView, whether text typed into a watched field matches one of the
 * signature hashes held by an AppsFragment. On each edit, afterTextChanged normalizes the input
 * and the fragment's five stored hashes. It then picks which hash to compare by the input's
 * length, and writes that hash's name with a tick in cachedValue or a cross in red. The fragment's
 * signatureInfo must already be filled before typing starts, since every non-empty edit reads all
 * five fields.
 */
package News;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Kind 0 checks typed text against the signature hashes of an AppsFragment. cachedValue is the
 * match color.
 */
public final class HashInputWatcher implements TextWatcher {
   public int cachedValue;
   public final int kind;
   public final Object owner;
   public final TextView view;

   /**
    * Sets kind to 0, the only branch afterTextChanged handles, and fixes the match colour to
    * opaque green.
    */
   public HashInputWatcher(AppsFragment viewer, TextView resultView) {
      this.kind = 0;
      this.owner = viewer;
      this.view = resultView;
      this.cachedValue = Color.parseColor("#FF00CC00");
   }

   private final void skipBeforeEdit(int start, int count, int after, CharSequence text) {
   }

   private final void watchOne(int start, int count, int after, CharSequence text) {
   }

   private final void watchThree(int start, int count, int after, CharSequence text) {
   }

   private final void watchTwo(int start, int count, int after, CharSequence text) {
   }

   // Strips colons and lowercases, so hashes can be compared regardless of format
   public static String normalize(String value) {
      String stripped = value.replace(":", "");
      String lower = stripped.toLowerCase();
      return lower;
   }

   /**
    * Runs after every edit, and the other two callbacks do nothing, so every update to the result
    * view happens here.
    */
   public final void afterTextChanged(Editable editable) {
      switch(this.kind) {
      case 0:
         int value = this.cachedValue;
         AppsFragment viewer = (AppsFragment)this.owner;
         String input = normalize(editable.toString());
         boolean isEmpty = input.isEmpty();
         TextView resultView = this.view;
         if (!isEmpty) {
            String md5 = normalize(viewer.signatureInfo.md5);
            String sha1 = normalize(viewer.signatureInfo.sha1);
            String sha256 = normalize(viewer.signatureInfo.sha256);
            String crc32 = normalize(viewer.signatureInfo.crc32);
            String hash = normalize(viewer.signatureInfo.hash);
            // The input length decides which hash it is compared with
            if (input.length() == md5.length()) {
               if (input.equals(md5)) {
                  resultView.setText("MD5 √");
                  resultView.setTextColor(value);
               } else {
                  resultView.setText("MD5 ×");
                  resultView.setTextColor(Color.RED);
               }
            } else if (input.length() == sha1.length()) {
               if (input.equals(sha1)) {
                  resultView.setText("SHA1 √");
                  resultView.setTextColor(value);
               } else {
                  resultView.setText("SHA1 ×");
                  resultView.setTextColor(Color.RED);
               }
            } else if (input.length() == sha256.length()) {
               if (input.equals(sha256)) {
                  resultView.setText("SHA256 √");
                  resultView.setTextColor(value);
               } else {
                  resultView.setText("SHA256 ×");
                  resultView.setTextColor(Color.RED);
               }
            } else if (input.length() == crc32.length()) {
               if (input.equals(crc32)) {
                  resultView.setText("CRC32 √");
                  resultView.setTextColor(value);
               } else {
                  resultView.setText("CRC32 ×");
                  resultView.setTextColor(Color.RED);
               }
            } else if (input.length() == hash.length()) {
               if (input.equals(hash)) {
                  resultView.setText("HASH √");
                  resultView.setTextColor(value);
               } else {
                  resultView.setText("HASH ×");
                  resultView.setTextColor(Color.RED);
               }
            } else {
               resultView.setText("?");
               resultView.setTextColor(Color.BLUE);
            }
         } else {
            // Setting null text leaves the result view blank while the field is empty, instead of
            // showing a cross.
            resultView.setText((CharSequence)null);
         }

      }
   }

   /**
    * No kind does anything before or during an edit; all handling is in afterTextChanged.
    */
   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
      switch(this.kind) {
      case 0:
      default:
      }
   }

   public final void onTextChanged(CharSequence text, int start, int before, int count) {
      switch(this.kind) {
      case 0:
      default:
      }
   }
}

package News;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The constructor picks the mode: kind 0 checks typed text against a SignatureViewer's hashes, and
 * kind 1 keeps a TextInputLayout in step with its EditText. cachedValue is the match color in kind
 * 0 and the last seen line count in kind 1.
 */
public final class HashInputWatcher implements TextWatcher {
   public int cachedValue;
   public final int kind;
   public final Object owner;
   public final TextView view;

   public HashInputWatcher(SignatureViewer viewer, TextView resultView) {
      this.kind = 0;
      this.owner = viewer;
      this.view = resultView;
      // In this mode cachedValue stays fixed and colors every successful match.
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
      // Example: "AB:cd:01" becomes "abcd01". A null value throws NullPointerException.
      String stripped = value.replace(":", "");
      String lower = stripped.toLowerCase();
      return lower;
   }

   public final void afterTextChanged(Editable editable) {
      switch(this.kind) {
      case 0:
         int value = this.cachedValue;
         SignatureViewer viewer = (SignatureViewer)this.owner;
         // The input is normalized the same way as the stored hashes, so colon-separated or
         // uppercase input still matches.
         String input = normalize(editable.toString());
         boolean isEmpty = input.isEmpty();
         TextView resultView = this.view;
         if (!isEmpty) {
            // All five stored hashes are normalized on every edit, so a null field throws before
            // any comparison.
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
                  resultView.setTextColor(-65536);
               }
            } else if (input.length() == sha1.length()) {
               if (input.equals(sha1)) {
                  resultView.setText("SHA1 √");
                  resultView.setTextColor(value);
               } else {
                  resultView.setText("SHA1 ×");
                  resultView.setTextColor(-65536);
               }
            } else if (input.length() == sha256.length()) {
               if (input.equals(sha256)) {
                  resultView.setText("SHA256 √");
                  resultView.setTextColor(value);
               } else {
                  resultView.setText("SHA256 ×");
                  resultView.setTextColor(-65536);
               }
            } else if (input.length() == crc32.length()) {
               if (input.equals(crc32)) {
                  resultView.setText("CRC32 √");
                  resultView.setTextColor(value);
               } else {
                  resultView.setText("CRC32 ×");
                  resultView.setTextColor(-65536);
               }
            } else if (input.length() == hash.length()) {
               if (input.equals(hash)) {
                  resultView.setText("HASH √");
                  resultView.setTextColor(value);
               } else {
                  resultView.setText("HASH ×");
                  resultView.setTextColor(-65536);
               }
            } else {
               // No stored hash has the input's length, so no verdict is shown.
               resultView.setText("?");
               resultView.setTextColor(-16776961);
            }
         } else {
            // Empty input clears the result instead of reporting a mismatch.
            resultView.setText((CharSequence)null);
         }

         return;
      default:
         EditText editText = (EditText)this.view;
         TextInputLayout layout = (TextInputLayout)this.owner;
         layout.icpravite(layout.ixrolio_3 ^ true, false);
         if (layout.pomeniaiy) {
            layout.serdse(editable);
         }

         if (layout.mogy) {
            layout.lanlenor(editable);
         }

         // Only a drop in line count resets the minimum height to layout.prociat, and only when it
         // differs. An increase just records the new count.
         int lineCount = editText.getLineCount();
         int previousLineCount = this.cachedValue;
         if (lineCount != previousLineCount) {
            if (lineCount < previousLineCount && editText.getMinimumHeight() != layout.prociat) {
               editText.setMinimumHeight(layout.prociat);
            }

            this.cachedValue = lineCount;
         }
      }

   }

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

   public HashInputWatcher(TextInputLayout layout, EditText editText) {
      this.kind = 1;
      this.owner = layout;
      this.view = (TextView)editText;
      // This is seeded with the current line count, so the first edit compares against the
      // starting state.
      this.cachedValue = editText.getLineCount();
   }
}

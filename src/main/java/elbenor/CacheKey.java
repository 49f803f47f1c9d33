/*
 * Key that treats two lookups as equal when the source, both kinds, the byte contents and the
 * index all match.
 */
package elbenor;

import clyshaite.Source;

import java.util.Arrays;
import java.util.Objects;

import raz.Kind;

public final class CacheKey {
   public final Source source;
   public final Kind primary;
   public final Kind secondary;
   /**
    * Stored as given, without copying, so changing the array's contents after the key is placed in
    * a hash map changes its hash.
    */
   public final byte[] bytes;
   public final int index;

   public CacheKey(Source source, Kind primary, Kind secondary, byte[] bytes, int index) {
      this.source = source;
      this.primary = primary;
      this.secondary = secondary;
      this.bytes = bytes;
      this.index = index;
   }

   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof CacheKey)) {
         return false;
      } else {
         CacheKey key;
         label51: {
            key = (CacheKey)other;
            // Kinds are compared by identity and the source by equals, so a null source here
            // throws NullPointerException.
            if(this.source.equals(key.source) && this.primary == key.primary && this.secondary == key.secondary) {
               if(Arrays.equals(this.bytes, key.bytes)) {
                  if(this.index == key.index) {
                     break label51;
                  }
               }
            }

            return false;
         }

         return true;
      }
   }

   public final int hashCode() {
      int result = Objects.hash(new Object[]{this.source, this.primary, this.secondary, this.index});
      // The array is hashed by content to agree with Arrays.equals above; putting it inside
      // Objects.hash would hash its identity instead.
      result = 31 * result + Arrays.hashCode(this.bytes);
      return result;
   }
}

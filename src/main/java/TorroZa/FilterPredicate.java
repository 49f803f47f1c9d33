package TorroZa;

import bit.Predicates;

import entries.ResourceEntry;

import zenberel.FileRecord;
import zenberel.TokenRecord;

import java.util.function.Predicate;

import mne.AbstractTextValue;
import mne.StyledText;

/**
 * Matches objects against a fixed string, and kind selects the field compared. Every kind calls
 * value.equals, so it needs a non-null value.
 */
public final class FilterPredicate implements Predicate {
  public final int kind;
  public final String value;

  public FilterPredicate(String text, int kind) {
    this.kind = kind;
    value = text;
  }

  @Override
  public final Predicate and(final Predicate other) {
    return Predicates.and(this, other);
  }

  @Override
  public final Predicate or(final Predicate other) {
    return Predicates.or(this, other);
  }

  @Override
  public final Predicate negate() {
    switch (kind) {
      case 0: { //Source
        return Predicates.negate(this);
      }
      case 1: { //Owner key
        return Predicates.negate(this);
      }
      case 2: { //Shape label
        return Predicates.negate(this);
      }
      case 3: { //Style label
        return Predicates.negate(this);
      }
      default: { //Package directory
        return Predicates.negate(this);
      }
    }
  }

  @Override
  public final boolean test(Object o) {
    switch (kind) {
      case 0: { //Source
        ResourceEntry entry = (ResourceEntry) o;
        TokenRecord ref = (TokenRecord) entry.findNextInstance(TokenRecord.class);
        final String path;
        if (ref != null) {
          path = ref.getTypeName();
        } else {
          path = null;
        }
        boolean result = false;
        // A message without a source compares against null and never matches.
        result = value.equals(path);
        return result;
      }
      case 1: { //Owner key
        ResourceEntry entry = (ResourceEntry) o;
        // The index is the entry's key. A negative index or no FileRecord ancestor leaves the path
        // null, so the test fails.
        int index;
        index = entry.key.get();
        final String path;
        FileRecord record;
        AbstractTextValue keyText;
        if (index >= 0
          && (record = (FileRecord) entry.findNextInstance(FileRecord.class)) != null) {
          keyText = record.keyStrings.getEntry
          (index);
        } else {
          keyText = null;
        }
        path = keyText != null ? keyText.text : null;
        boolean result = false;
        result = value.equals(path);
        return result;
      }
      default: { //Style label
        StyledText style = (StyledText) o;
        String label = style.currentText();
        boolean result = false;
        result = value.equals(label);
        return result;
      }
    }
  }

}

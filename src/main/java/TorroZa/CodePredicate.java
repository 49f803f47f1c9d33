/*
 * One object serves as a Predicate, Function or Consumer, depending on how it is passed. test and
 * apply switch on kind, while accept always merges styles from a list into its first element. The
 * composition methods hand this object to the bit helpers.
 */
package TorroZa;

import bit.Consumers;
import bit.Functions;
import bit.Predicates;

import zenberel.FileRecord;

import cvoe.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import mne.ElementRef;
import mne.StyleItemHolder;
import mne.StyledText;

import garlafen.Section;

/**
 * One object serves many callback interfaces, and kind (fixed in the constructor) picks the
 * behaviour in each method. A kind not listed in a switch falls to that switch's default branch.
 */
public final class CodePredicate implements Predicate, Function,
  Consumer {
  public final int kind;

  public CodePredicate(int kind) {
    this.kind = kind;
  }//end of constructor of CodePredicate

  private final void processItems(ArrayList list) {
  }

  private final void processEntries(ArrayList list) {
  }

  private final void processResults(ArrayList list) {
  }

  @Override
  public void accept(Object o) {
    // The list must be non-empty, since index 0 is the target style. Every later distinct,
    // non-null style in the same group gives up its usages to it.
    List value = (List) o;
    // A null first element throws as soon as a different non-null style is compared.
    StyledText target = (StyledText) value.get(0);
    for (int i = 1; i < value.size(); i++) {
      StyledText style = (StyledText) value.get(i);
      // Styles that are the target by reference are skipped, so duplicates of it in the list do
      // nothing.
      if (style != target && style != null && target.next == style.next) {
        int priority = target.position;
        // Only the target's priority is read for the moved usages. Both priorities must be
        // non-negative for the move to happen.
        if (priority >= 0 && style.position >= 0) {

          style.refreshStyle();
          // This loops over an array snapshot because removeUsage changes style.usages during the
          // loop.
          ElementRef[] copy = (ElementRef[]) style.usages.toArray(new ElementRef[0]);
          for (int j = 0; j < copy.length; j++) {
            ElementRef usage = copy[j];
            // FixedUsage entries stay where they are. Every other usage is removed, given the
            // target's priority and added to the target.
            if (!(usage instanceof StyleItemHolder)) {
              style.removeUsage(usage);
              usage.set(priority
              );
              target.addUsage(usage);
            }
          }
        }
      }
    }
  }

  @Override
  public Consumer andThen(Consumer after) {
    return Consumers.andThen(this, after);
  }

  @Override
  public Object apply(Object in) {
    // The default branch is listed first but still applies only to kinds other than 2 and 13.
    switch (kind) {
      default:
        // in must be a Node here, or the cast throws ClassCastException.
        java.util.Iterator iItr = ((Node) in).iterator();
        return iItr;
      case 2:
        return Functions.identity(in);
      case 13:
        // Kind 13 maps a style to its currentText.
        StyledText style = (StyledText) in;
        String label = style.currentText();
        return label;
    }
  }

  @Override
  public Function andThen(Function after) {
    return Functions.andThen(this, after);
  }

  @Override
  public Function compose(Function before) {
    return Functions.compose(this, before);
  }

  @Override
  public Predicate negate() {
    switch (kind) {
      case 0: {
        return Predicates.negate(this);
      }
      default: {
        return Predicates.negate(this);
      }
    }
  }

  @Override
  public Predicate and(Predicate other) {
    return Predicates.and(this, other);
  }

  @Override
  public Predicate or(Predicate other) {
    return Predicates.or(this, other);
  }

  @Override
  public boolean test(Object o) {
    switch (kind) {
      case 3:
        // Kind 3 accepts an object of any type and only checks it for null.
        return o == null;
      case 7: {
        FileRecord r = (FileRecord) o;
        return r.isEmpty();
      }
      case 12: {
        StyledText style = (StyledText) o;
        // Kind 12 tests usageCount while kind 15 asks hasAnyUsage; the two are separate calls on
        // StyledText.
        return style.usageCount() != 0;
      }
      case 15: {
        StyledText style = (StyledText) o;
        return style.hasAnyUsage();
      }
      case 19: {
        ElementRef usage = (ElementRef) o;
        // Kind 19 passes every usage that accept would move, using the same StyleItemHolder check.
        return !(usage instanceof StyleItemHolder);
      }
      default: {
        // Every kind other than 3, 7, 12, 15 and 19 treats o as a Section, so any other type
        // throws ClassCastException.
        Section value = (Section) o;
        return value.isEmpty();
      }
    }
  }

}

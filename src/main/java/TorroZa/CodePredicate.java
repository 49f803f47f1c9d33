package TorroZa;

import Discord.Guild;
import Discord.Message;
import Discord.NamedAttr;

import bit.Consumers;
import bit.Functions;
import bit.Predicates;
import bit.ValuePair;

import zenberel.ResourceList;
import zenberel.SourceRef;

import ralnozo.FileNode;

import cvoe.LimitedWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import ixrolio.Chunk;

import mne.FixedUsage;
import mne.Lane;
import mne.Shape;
import mne.Style;
import mne.Usage;

import mogli.PackageUtils;

import ochen.ResultListener;

import pozheltela.ChunkTask;

import melrotor.Ordering;

import tam.Block;
import tam.Element;
import tam.Section;
import tam.XmlAttributeHolder;

import togo.Context;
import togo.Node;
import togo.Processor;

/**
 * One object serves many callback interfaces, and kind (fixed in the constructor) picks the
 * behaviour in each method. A kind not listed in a switch falls to that switch's default branch.
 */
public final class CodePredicate implements Predicate, Function,
  Consumer, ResultListener, Processor {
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
    Style result = (Style) value.get(0);
    for (int i = 1; i < value.size(); i++) {
      Style o2 = (Style) value.get(i);
      if (o2 != result && o2 != null && result.group == o2.group) {
        int priority = result.priority;
        // Only the target's priority is read for the moved usages. Both priorities must be
        // non-negative for the move to happen.
        if (priority >= 0 && o2.priority >= 0) {

          o2.refreshStyle();
          // This loops over an array snapshot because removeUsage changes o2.usages during the
          // loop.
          Usage[] copy = (Usage[]) o2.usages.toArray(new Usage[0]);
          for (int j = 0; j < copy.length; j++) {
            Usage ee = copy[j];
            // FixedUsage entries stay where they are. Every other usage is removed, given the
            // target's priority and added to the target.
            if (!(ee instanceof FixedUsage)) {
              o2.removeUsage(ee);
              ee.setPriority(priority
              );
              result.addUsage(ee);
            }
          }
        }
      }
    }
  }

  @Override
  public void process(Context c, Node n, boolean first) {
    // The first flag is ignored. Only kind picks push, pop or visit.
    switch (kind) {
      case 27:
        c.push(n);
        return;
      case 28:
        c.pop(n);
        return;
      default:
        c.visit(n);
        return;
    }
  }

  @Override
  public void onResult(ValuePair pair) {
    Chunk chunk = (Chunk) pair.first;
    ArrayList items = (ArrayList) pair.second;
    // run() is called directly, so the task runs on the calling thread. pair.first must be a Chunk
    // and pair.second an ArrayList.
    new ChunkTask(chunk, items).run();
  }

  @Override
  public Consumer andThen(Consumer after) {
    return Consumers.andThen(this, after);
  }

  @Override
  public Object apply(Object in) {
    // The default branch is listed first but still applies only to kinds other than 9, 2 and 13.
    // It returns the android:name value, or null when the attribute is absent.
    switch (kind) {
      default:
        Element xml = (Element) in;
        NamedAttr attr = xml.getAttribute(android.R.attr.name);
        return attr != null ? attr.getValue() : null;
      case 9:
        java.util.Iterator iItr = ((LimitedWriter) in).iterator();
        return iItr;
      case 2:
        return Functions.identity(in);
      case 13:
        Style style = (Style) in;
        String label = style.getLabel();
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
      case 0: {
        Message m = (Message) o;
        boolean isGuild = m.body instanceof Guild;
        boolean result = false;
        if (isGuild) {
          SourceRef source = m.getSource();
          String path;
          if (source != null) {
            path = source.getSourcePath();
          } else {
            path = null;
          }
          // A missing path counts as a match. The literal "string" and any path that normalizes to
          // the same value do not.
          if (path == null ? true
            : "string".equals(path) ? false
            : !SourceRef.normalize("string").equals(SourceRef.normalize(path))) {
            result = true;
          }
        }
        return result;
      }
      case 3:
        return o == null;
      case 7: {
        ResourceList r = (ResourceList) o;
        return r.isEmpty();
      }
      case 8: {
        FileNode node = (FileNode) o;
        // Rejects only zero-size entries whose path ends with "/". Every other node passes.
        return !(node.getSize() == 0L &&
          node.entry.getPath().endsWith("/"));
      }
      case 10:
        return ((FileNode) o).entry.getPath().endsWith(".apk");
      case 11: {
        Shape shape = (Shape) o;
        Shape owner = shape.getOwner();
        boolean result = false;
        if (owner == null) {
          Lane lane = shape.lane;
          // A missing lane counts as index 0. The shape must also have no owner and not be linked.
          if ((lane == null ? 0 : lane.index) == 0 && !shape.isLinked()) {
            result = true;
          }
        }
        return result;
      }
      case 12: {
        Style style = (Style) o;
        return !style.isEmpty();
      }
      case 15: {
        Style styleList = (Style) o;
        return styleList.isLinked();
      }
      case 19: {
        Usage usage = (Usage) o;
        return !(usage instanceof FixedUsage);
      }
      case 21: {
        Ordering ordering = (Ordering) o;
        return !ordering.isValid();
      }
      case 23: {
        Element manifest = (Element) o;
        // True only when children, manifest attributes and files are all empty and the package is
        // a split package.
        return manifest.getChildren().items.size() == 0 &&
          manifest.getManifest().attrs.items.size() == 0 &&
          manifest.getFiles().items.size() == 0 &&
          PackageUtils.isSplitPackage
            (manifest.getManifest().getPackage());
      }
      case 24: {
        Section value = (Section) o;
        return value.isEmpty();
      }
      case 25:
        return Ordering.compareAt(4, ((XmlAttributeHolder) o).value) < 0;
      default: {
        Block p = (Block) o;
        // && binds tighter than ||, so this is true for a parentless block, or for one whose start
        // and end indexes are both -1.
        return p.parent == null ||
          p.start.index == -1 &&
          p.end.index == -1;
      }
    }
  }

}

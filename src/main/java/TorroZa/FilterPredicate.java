package TorroZa;

import Discord.Holder;
import Discord.Message;

import bit.Predicates;

import zenberel.ResourceList;
import zenberel.SourceRef;

import coiyznikov.PathUtils;

import java.util.function.Predicate;

import mne.AbstractTextValue;
import mne.DefaultTextValue;
import mne.Lane;
import mne.Shape;
import mne.Style;

import tam.Element;

/**
 * Matches objects against a fixed string, and kind selects the field compared. Kinds 0 to 3 call
 * value.equals, so they need a non-null value. Only the default kind accepts null.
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
        Message m = (Message) o;
        SourceRef ref = m.getSource();
        final String path;
        if (ref != null) {
          path = ref.getSourcePath();
        } else {
          path = null;
        }
        boolean result = false;
        // A message without a source compares against null and never matches.
        result = value.equals(path);
        return result;
      }
      case 1: { //Owner key
        Message m = (Message) o;
        // The index comes from the lane, else from the body's target, else -1. A negative index or
        // no ResourceList ancestor leaves the path null, so the test fails.
        int index;
        Lane lane = m.lane;
        if (lane != null) {
          index = lane.index;
        } else {
          Holder h = m.body;
          if (h != null) {
            index = h.target.getIndex();
          } else {
            index = -1;
          }
        }
        final String path;
        ResourceList list;
        AbstractTextValue pair;
        if (index >= 0
          && (list = (ResourceList) m.getAncestor(ResourceList.class)) != null) {
          pair = (DefaultTextValue) list.configs.getName
          (index);
        } else {
          pair = null;
        }
        path = pair != null ? pair.text : null;
        boolean result = false;
        result = value.equals(path);
        return result;
      }
      case 2: { //Shape label
        Shape shape = (Shape) o;
        String label = shape.getLabel();
        boolean result = false;
        if (value.equals(label)) {
          Lane lane = shape.lane;
          // A missing lane counts as lane 0. A label match still fails unless the shape is linked.
          if ((lane == null ? 0 : lane.index) == 0) {
            result = shape.isLinked();
          }
        }
        return result;
      }
      case 3: { //Style label
        Style style = (Style) o;
        String label = style.getLabel();
        boolean result = false;
        result = value.equals(label);
        return result;
      }
      default: { //Package directory
        Element xml = (Element) o;
        boolean result = false;
        // A null value matches manifests with no package. Otherwise value goes through
        // PathUtils.toDirectory and is compared with getDirectory(false).
        if (null == value) {
          String arscPackage = xml.getManifest().getPackage();
          result = arscPackage == null;
        } else {
          String directory = xml.getManifest().getDirectory(false);
          result = PathUtils.toDirectory(value).equals(directory);
        }
        return result;
      }
    }
  }

}

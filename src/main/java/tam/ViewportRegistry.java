/*
 * Element implements this; XmlAttributeHolder finds the nearest registry above it to resolve its
 * namespace id.
 */
package tam;

/**
 * Finds the namespace in scope by its uri reference.
 */
public interface ViewportRegistry {
    Viewport viewportAt(int id);
}

package vxod;

public abstract class NameBase extends DeepBase {

    /**
     * Возвращает простое имя класса из полного имени (после последней точки)
     */
    public static String simpleName(String fullClassName) {
        int lastDot = fullClassName.lastIndexOf('.', fullClassName.length() - 1);
        // Input without a dot is returned unchanged; "a.b." yields an empty string.
        if (lastDot == -1) {
            return fullClassName;
        }
        return fullClassName.substring(lastDot + 1, fullClassName.length());
    }
}

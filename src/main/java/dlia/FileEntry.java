package dlia;

/**
 * Одна строка листинга в {@link FileListAdapter}: имя файла/папки и «подсвечен ли».
 */
public final class FileEntry {
    public final String name;
    /**
     * Starts false. FileListAdapter paints highlighted rows with a background that depends on the
     * theme.
     */
    public boolean highlighted;

    public FileEntry(String name) {
        this.name = name;
        this.highlighted = false;
    }
}

package dlia;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Фильтрует файлы по текущему паттерну диалога.
 */
public final class PatternFileFilter implements FileFilter {

    /**
     * The pattern is read from the dialog on every accept call, so a changed dialog.pattern
     * applies to later listings without a new filter.
     */
    public final FilePickerDialog dialog;

    public PatternFileFilter(FilePickerDialog dialog) {this.dialog = dialog;}

    /**
     * Отклоняет директории и нечитаемые файлы. Если паттерн задан, он должен находиться в имени файла
     * в нижнем регистре; без паттерна подходит любой читаемый файл.
     */
    @Override
    public boolean accept(File pathname) {
        return !pathname.isDirectory()
                && pathname.canRead()
                && (dialog.pattern == null || dialog.pattern.matcher(pathname.getName().toLowerCase()).find());
    }

}

package cloner;

import apk.ApkSession;

import dalsalix.Web2AppTask;

import tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Rewrites an APK under a new package name, so it installs beside the original: the manifest's
 * package, the authorities and permissions that carry the old name, relative class names made
 * full, the label set to the app name, and the package name in resources.arsc. The result is
 * signed into out.
 */
public abstract class ApkCloner {
    public static final List<String> COMPONENTS = Arrays.asList("application", "activity", "activity-alias", "service", "receiver", "provider");
    public static final List<String> PERMISSIONS = Arrays.asList("permission", "permission-group", "permission-tree", "uses-permission");

    public static void cloneApk(String src, String appName, String out, String newPackage) throws Exception {
        File unsigned = File.createTempFile("clone", ".apk", new File(out).getParentFile());
        try (ZipFile zip = new ZipFile(src); ZipOutputStream output = new ZipOutputStream(new FileOutputStream(unsigned))) {
            String[] oldPackage = new String[1];
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // The old signature goes; signing writes a new one.
                if (name.matches("META-INF/([^/]+\\.(SF|RSA|DSA|EC)|MANIFEST\\.MF)")) continue;
                byte[] data = FileUtils.readAllBytes(zip.getInputStream(entry));
                if (name.equals("AndroidManifest.xml")) {
                    data = manifest(data, appName, newPackage, oldPackage);
                } else if (name.equals("resources.arsc")) {
                    renamePackage(data, newPackage);
                }
                ZipEntry copy = new ZipEntry(name);
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setMethod(ZipEntry.STORED);
                    copy.setSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                output.putNextEntry(copy);
                output.write(data);
                output.closeEntry();
            }
        }
        try {
            ApkSession.sign(unsigned, new File(out));
        } finally {
            unsigned.delete();
        }
    }

    /**
     * Changed attribute values are appended to the string pool and the attributes pointed at
     * them, so strings other attributes share stay as they were.
     */
    public static byte[] manifest(byte[] xml, String appName, String newPackage, String[] oldPackage) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN);
        int poolEnd = 8 + in.getInt(12);
        int count = in.getInt(16);
        boolean utf8 = (in.getInt(24) & 0x100) != 0;
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int at = 8 + in.getInt(28) + in.getInt(36 + 4 * i);
            if (utf8) {
                at += (in.get(at) & 0x80) != 0 ? 2 : 1;
                int length = in.get(at) & 0x7f;
                if ((in.get(at) & 0x80) != 0) length = (length << 8) | (in.get(++at) & 0xff);
                strings.add(new String(xml, at + 1, length, StandardCharsets.UTF_8));
            } else {
                int length = in.getShort(at) & 0x7fff;
                if ((in.getShort(at) & 0x8000) != 0) length = (length << 16) | (in.getShort(at += 2) & 0xffff);
                strings.add(new String(xml, at + 2, 2 * length, StandardCharsets.UTF_16LE));
            }
        }
        int[] ids = new int[0];
        for (int chunk = poolEnd; chunk < xml.length; chunk += in.getInt(chunk + 4)) {
            int type = in.getShort(chunk) & 0xffff;
            if (type == 0x0180) {
                ids = new int[(in.getInt(chunk + 4) - 8) / 4];
                for (int i = 0; i < ids.length; i++) ids[i] = in.getInt(chunk + 8 + 4 * i);
            }
            if (type != 0x0102) continue;
            String element = strings.get(in.getInt(chunk + 20));
            int attrs = chunk + 16 + (in.getShort(chunk + 24) & 0xffff);
            for (int i = 0; i < (in.getShort(chunk + 28) & 0xffff); i++) {
                int attr = attrs + i * (in.getShort(chunk + 26) & 0xffff);
                int nameIndex = in.getInt(attr + 4);
                int id = nameIndex < ids.length ? ids[nameIndex] : 0;
                boolean isString = in.get(attr + 15) == 0x03;
                String value = isString ? strings.get(in.getInt(attr + 16)) : null;
                String changed = null;
                if (element.equals("manifest") && id == 0 && strings.get(nameIndex).equals("package")) {
                    oldPackage[0] = value;
                    changed = newPackage;
                } else if (element.equals("application") && id == 0x01010001) {
                    changed = appName;
                } else if (isString && id == 0x01010018) {
                    // android:authorities, several separated by ';'
                    changed = (";" + value).replace(";" + oldPackage[0], ";" + newPackage).substring(1);
                } else if (isString && id == 0x01010003 && PERMISSIONS.contains(element) && value.startsWith(oldPackage[0] + ".")) {
                    changed = newPackage + value.substring(oldPackage[0].length());
                } else if (isString && id == 0x01010003 && COMPONENTS.contains(element) && !value.contains(".")) {
                    changed = oldPackage[0] + "." + value;
                } else if (isString && id == 0x01010003 && COMPONENTS.contains(element) && value.startsWith(".")) {
                    changed = oldPackage[0] + value;
                }
                if (changed != null && !changed.equals(value)) {
                    strings.add(changed);
                    in.putInt(attr + 8, strings.size() - 1);
                    in.put(attr + 15, (byte) 0x03);
                    in.putInt(attr + 16, strings.size() - 1);
                }
            }
        }
        byte[] pool = Web2AppTask.stringPool(strings);
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        Web2AppTask.put(result, 0x00080003, 4);
        Web2AppTask.put(result, 8 + pool.length + xml.length - poolEnd, 4);
        result.write(pool);
        result.write(xml, poolEnd, xml.length - poolEnd);
        return result.toByteArray();
    }

    /**
     * The first package chunk after the table's string pool gets the new name, in its fixed
     * 128-character UTF-16 field.
     */
    public static void renamePackage(byte[] table, String newPackage) {
        ByteBuffer in = ByteBuffer.wrap(table).order(ByteOrder.LITTLE_ENDIAN);
        for (int chunk = in.getShort(2) & 0xffff; chunk < table.length; chunk += in.getInt(chunk + 4)) {
            if ((in.getShort(chunk) & 0xffff) == 0x0200) {
                byte[] name = Arrays.copyOf(newPackage.getBytes(StandardCharsets.UTF_16LE), 254);
                System.arraycopy(name, 0, table, chunk + 12, name.length);
                return;
            }
        }
    }
}

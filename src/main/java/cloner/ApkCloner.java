/*
 * cloneApk loads the source as a base ApkFile, rewrites its manifest through rename, renames every
 * package in the resource table, writes an unsigned temp APK next to out and signs it into out
 * through ApkSession.sign. rename walks the element tree depth-first and applies, per attribute,
 * the first rule that matches. The temp file and the loaded APK are released even on failure.
 */
package cloner;

import TorroZa.ApkFile;

import apk.ApkSession;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import tam.Element;
import tam.XmlAttributeHolder;

import zenberel.FileRecord;

/**
 * Rewrites an APK under a new package name, so it installs beside the original: the manifest's
 * package, the authorities and permissions that carry the old name, relative class names made
 * full, the label set to the app name, and the package name in resources.arsc. The result is
 * signed into out.
 */
public abstract class ApkCloner {
    /**
     * Elements whose android:name is a class name that rename may make full.
     */
    public static final List<String> COMPONENTS = Arrays.asList("application", "activity", "activity-alias", "service", "receiver", "provider");
    /**
     * Elements whose android:name is a permission that rename moves to the new package.
     */
    public static final List<String> PERMISSIONS = Arrays.asList("permission", "permission-group", "permission-tree", "uses-permission");

    public static void cloneApk(String src, String appName, String out, String newPackage) throws Exception {
        // The temp file is created in out's folder, so that folder must exist.
        File unsigned = File.createTempFile("clone", ".apk", new File(out).getParentFile());
        ApkFile apk = ApkFile.load(new File(src), "base");
        try {
            Element manifest = apk.parseManifest().findElement("manifest");
            // The old package is read before rename changes it, and every later match uses it.
            rename(manifest, manifest.getAttributeValue("package"), appName, newPackage);
            // An APK without a resource table has only its manifest changed.
            if (apk.getTable() != null) {
                for (Object pkg : apk.getTable().packages.children) {
                    ((FileRecord) pkg).setName(newPackage);
                }
            }
            apk.writeApk(unsigned);
            ApkSession.sign(unsigned, new File(out));
        } finally {
            apk.close();
            unsigned.delete();
        }
    }

    /**
     * Changes the attributes of element and of every element under it.
     */
    public static void rename(Element element, String oldPackage, String appName, String newPackage) {
        String name = element.getName();
        for (Object item : element.attributes().children) {
            XmlAttributeHolder attribute = (XmlAttributeHolder) item;
            int id = attribute.getRefId();
            String value = attribute.getValueAsString();
            String changed = null;
            // id 0 means the attribute has no resource id, as with the manifest's plain package
            // attribute.
            if (name.equals("manifest") && id == 0 && attribute.getAttrName().equals("package")) {
                changed = newPackage;
            } else if (name.equals("application") && id == android.R.attr.label) {
                changed = appName;
            } else if (value == null) {
                // These first two rules come before this check and apply even with no string
                // value; the authority rule after it prefixes ';' so the first authority matches
                // too: old a.b, new c.d, "a.b.files;x.y" becomes "c.d.files;x.y".
                continue;
            } else if (id == android.R.attr.authorities) {
                // several authorities are separated by ';'
                changed = (";" + value).replace(";" + oldPackage, ";" + newPackage).substring(1);
            } else if (id == android.R.attr.name && PERMISSIONS.contains(name) && value.startsWith(oldPackage + ".")) {
                // Only names under the old package move: with old a.b, a.b.MY_PERM becomes
                // c.d.MY_PERM, while android.permission.INTERNET stays.
                changed = newPackage + value.substring(oldPackage.length());
            } else if (id == android.R.attr.name && COMPONENTS.contains(name) && !value.contains(".")) {
                // A bare class name gets the old package in front, MainActivity becoming
                // a.b.MainActivity, so it still names the same class once the package changes.
                changed = oldPackage + "." + value;
            } else if (id == android.R.attr.name && COMPONENTS.contains(name) && value.startsWith(".")) {
                // A leading dot is relative to the package: ".Main" becomes "a.b.Main".
                changed = oldPackage + value;
            }
            // Unchanged values are not written back.
            if (changed != null && !changed.equals(value)) {
                attribute.setValueAsString(changed);
            }
        }
        // Children are handled after this element's own attributes, recursing through the whole
        // subtree.
        for (Iterator children = element.childrenMatching(null); children.hasNext(); ) {
            rename((Element) children.next(), oldPackage, appName, newPackage);
        }
    }
}

/*
 * Round-trip tests for the binary manifest model PackageNode. Each test takes a compiled
 * AndroidManifest.xml from an apk built by aapt and parses it with PackageNode.visit over a
 * NodeVisitor. It then edits one attribute and calls update and then serialize. The written bytes
 * are checked once by comparing aapt's xmltree dump with the made one, and once by parsing them
 * again.
 */
package tam;

import static zenberel.ResourceTableTest.aapt;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import otvetili.NodeVisitor;

public class AndroidManifestTest {
    /**
     * Framework package passed to aapt with -I, so the android: attributes in the test manifest
     * resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** aapt makes the manifest; with the package renamed and written, aapt reads the written bytes alike. */
    @Test
    public void writtenManifestDumpsAlike() throws Exception {
        File source = tmp.newFile("AndroidManifest.xml");
        Files.write(source.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"org.example.small\" android:versionCode=\"3\" android:versionName=\"1.2\">"
                + "<application android:label=\"Small\" android:allowBackup=\"true\">"
                + "<activity android:name=\".Main\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
                + "</intent-filter></activity></application></manifest>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(tmp.getRoot(), "made.apk");
        // No resource folder is given, so the made apk carries the compiled manifest but no
        // resources.
        aapt("package", "-f", "-M", source.getPath(), "-I", FRAMEWORK, "-F", apk.getPath());
        PackageNode document = new PackageNode();
        try (ZipFile zip = new ZipFile(apk)) {
            document.visit(new NodeVisitor(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes()));
        }
        document.findElement("manifest").attributes().findByQualifiedName("package").setValueAsString("org.example.renamed");
        // update runs after the edit and before serialize, here and in every other test that
        // writes.
        document.update();

        File written = new File(tmp.getRoot(), "written.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(written))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(document.serialize());
        }
        // The made dump, with the old package name replaced by the new one, must equal the written
        // dump, so any other difference in the serialized bytes fails.
        assertEquals(aapt("dump", "xmltree", apk.getPath(), "AndroidManifest.xml").replace("org.example.small", "org.example.renamed"),
                aapt("dump", "xmltree", written.getPath(), "AndroidManifest.xml"));
    }

    /** A label of 0x10005 UTF-16 units, past the count that needs the header's high part, reads back whole. */
    @Test
    public void longLabelReadsBack() throws Exception {
        // Uses the resource-folder apk from ResourceTableTest, whose manifest has an application
        // label attribute to overwrite.
        File apk = new zenberel.ResourceTableTest().make(tmp);
        PackageNode document = new PackageNode();
        try (ZipFile zip = new ZipFile(apk)) {
            document.visit(new NodeVisitor(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes()));
        }
        String label = "x".repeat(0x10005);
        document.findElement("manifest").findElement("application").findAttribute(android.R.attr.label).setValueAsString(label);
        document.update();
        PackageNode back = new PackageNode();
        back.visit(new NodeVisitor(document.serialize()));
        // Comparing lengths is enough because every unit is the same character, and a count that
        // lost its high part would read back as fewer units.
        assertEquals(label.length(), back.findElement("manifest").findElement("application").findAttribute(android.R.attr.label)
                .getValueAsString().length());
    }
}

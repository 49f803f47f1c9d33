package tam;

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
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** aapt makes the manifest; the package is renamed, written and read back, and aapt reads the written bytes alike. */
    @Test
    public void renamedPackageReadsBack() throws Exception {
        File source = tmp.newFile("AndroidManifest.xml");
        Files.write(source.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"org.example.small\" android:versionCode=\"3\" android:versionName=\"1.2\">"
                + "<application android:label=\"Small\" android:allowBackup=\"true\">"
                + "<activity android:name=\".Main\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
                + "</intent-filter></activity></application></manifest>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(tmp.getRoot(), "made.apk");
        aapt("package", "-f", "-M", source.getPath(), "-I", FRAMEWORK, "-F", apk.getPath());
        byte[] made;
        try (ZipFile zip = new ZipFile(apk)) {
            made = zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes();
        }

        PackageNode document = new PackageNode();
        document.visit(new NodeVisitor(made));
        Element manifest = document.findElement("manifest");
        assertEquals("org.example.small", manifest.getAttributeValue("package"));
        manifest.attributes().findByQualifiedName("package").setValueAsString("org.example.renamed");
        document.update();
        byte[] written = document.serialize();

        PackageNode back = new PackageNode();
        back.visit(new NodeVisitor(written));
        manifest = back.findElement("manifest");
        assertEquals("org.example.renamed", manifest.getAttributeValue("package"));
        assertEquals("1.2", manifest.getAttributeValue("android:versionName"));
        assertEquals(3, manifest.findAttribute(android.R.attr.versionCode).getResourceId());
        Element activity = manifest.findElement("application").findElement("activity");
        assertEquals(".Main", activity.getAttributeValue("android:name"));

        File rewritten = new File(tmp.getRoot(), "written.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(rewritten))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(written);
        }
        assertEquals(aapt("dump", "xmltree", apk.getPath(), "AndroidManifest.xml").replace("org.example.small", "org.example.renamed"),
                aapt("dump", "xmltree", rewritten.getPath(), "AndroidManifest.xml"));
    }

    static String aapt(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "aapt";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}

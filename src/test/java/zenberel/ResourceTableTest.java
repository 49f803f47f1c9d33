package zenberel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import otvetili.NodeVisitor;

public class ResourceTableTest {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final int APP_NAME = 0x7f020000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * aapt builds the table and the manifest of a small res folder; the package is renamed in both
     * and a string changed, both are written and read back, the manifest's label still finds its
     * string, and aapt dumps the written table as the made one but for these changes.
     */
    @Test
    public void renamedTableReadsBack() throws Exception {
        File res = new File(getClass().getResource("/arsc/AndroidManifest.xml").toURI()).getParentFile();
        File apk = new File(tmp.getRoot(), "made.apk");
        aapt("package", "-f", "-M", new File(res, "AndroidManifest.xml").getPath(), "-S", new File(res, "res").getPath(),
                "-I", FRAMEWORK, "-F", apk.getPath());
        byte[] madeTable, madeManifest;
        try (ZipFile zip = new ZipFile(apk)) {
            madeTable = zip.getInputStream(zip.getEntry("resources.arsc")).readAllBytes();
            madeManifest = zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes();
        }

        RecordGroup table = new RecordGroup();
        table.visit(new NodeVisitor(madeTable));
        FileRecord pkg = (FileRecord) table.packages.getChild(0);
        assertEquals("org.sample.app", pkg.getName());
        assertEquals("Sample", table.findEntry(APP_NAME).value().stringValue());
        pkg.setName("org.sample.copy");
        table.findEntry(APP_NAME).value().string().replaceText("Copy");
        table.update();
        ByteArrayOutputStream writtenTable = new ByteArrayOutputStream();
        table.writeTo(writtenTable);
        tam.PackageNode manifest = new tam.PackageNode();
        manifest.visit(new NodeVisitor(madeManifest));
        manifest.findElement("manifest").attributes().findByQualifiedName("package").setValueAsString("org.sample.copy");
        manifest.update();
        byte[] writtenManifest = manifest.serialize();

        RecordGroup back = new RecordGroup();
        back.visit(new NodeVisitor(writtenTable.toByteArray()));
        assertEquals("org.sample.copy", ((FileRecord) back.packages.getChild(0)).getName());
        tam.PackageNode manifestBack = new tam.PackageNode();
        manifestBack.visit(new NodeVisitor(writtenManifest));
        tam.Element application = manifestBack.findElement("manifest").findElement("application");
        int label = application.findAttribute(android.R.attr.label).getResourceId();
        assertEquals("Copy", back.findEntry(label).value().stringValue());
        assertEquals("Hello <b>world</b>", back.findEntry(APP_NAME + 1).value().string().currentText());

        File written = new File(tmp.getRoot(), "written.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(written))) {
            out.putNextEntry(new ZipEntry("resources.arsc"));
            out.write(writtenTable.toByteArray());
        }
        // the written pools are sorted, so only the string indices may differ
        String index = "d=0x0000000\\d";
        assertEquals(aapt("dump", "--values", "resources", apk.getPath()).replace("org.sample.app", "org.sample.copy")
                        .replace("\"Sample\"", "\"Copy\"").replaceAll(index, ""),
                aapt("dump", "--values", "resources", written.getPath()).replaceAll(index, ""));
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

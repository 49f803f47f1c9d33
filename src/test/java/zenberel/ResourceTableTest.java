/*
 * Tests that RecordGroup reads a resources.arsc built by aapt and takes edits to package names,
 * strings and configurations. The edited table must read back and must dump through aapt as
 * expected. make builds the apk from the test resource folder, read parses its table, and aapt
 * runs the tool and fails on a nonzero exit. AndroidManifestTest also uses make and aapt. Writing
 * tests call update after editing and before writeTo.
 */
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
    /**
     * Resource id whose value is "Sample" in the made table; the id one above it holds the styled
     * "Hello <b>world</b>".
     */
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
        File apk = make();
        byte[] madeTable, madeManifest;
        try (ZipFile zip = new ZipFile(apk)) {
            madeTable = zip.getInputStream(zip.getEntry("resources.arsc")).readAllBytes();
            madeManifest = zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes();
        }

        RecordGroup table = new RecordGroup();
        table.visit(new NodeVisitor(madeTable));
        // The package is taken as the first child of the table's package list.
        FileRecord pkg = (FileRecord) table.packages.getChild(0);
        assertEquals("org.sample.app", pkg.getName());
        assertEquals("Sample", table.findEntry(APP_NAME).value().stringValue());
        pkg.setName("org.sample.copy");
        // The text is replaced on the pool string the entry points at, rather than by giving the
        // entry a new value.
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
        // The label is read as a resource id from the written manifest and resolved in the written
        // table, so that id must still name the edited string.
        int label = application.findAttribute(android.R.attr.label).getResourceId();
        assertEquals("Copy", back.findEntry(label).value().stringValue());
        // currentText keeps the style tags, so the styling must survive the rewrite.
        assertEquals("Hello <b>world</b>", back.findEntry(APP_NAME + 1).value().string().currentText());

        // Only resources.arsc goes into this zip, and aapt dumps the resources from it alone.
        File written = new File(tmp.getRoot(), "written.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(written))) {
            out.putNextEntry(new ZipEntry("resources.arsc"));
            out.write(writtenTable.toByteArray());
        }
        // the written pools are sorted, so only the string indices may differ
        String index = "d=0x0000000\\d";
        // The made dump gets the same package and string replacements as the edits, so only
        // unintended changes remain as differences.
        assertEquals(aapt("dump", "--values", "resources", apk.getPath()).replace("org.sample.app", "org.sample.copy")
                        .replace("\"Sample\"", "\"Copy\"").replaceAll(index, ""),
                aapt("dump", "--values", "resources", written.getPath()).replaceAll(index, ""));
    }

    /**
     * A type chunk for a new configuration that gets only the first string: its second slot, added
     * when the chunk grows to the type's entry count, is written as no entry.
     */
    @Test
    public void newConfigurationHoldsOnlyItsEntry() throws Exception {
        File apk = make();
        RecordGroup table = read(apk);
        // Section with type id 2 of the first package; its typeList child 1 is the configuration
        // whose first entry reads "Beispiel".
        garlafen.Section strings = ((FileRecord) table.packages.getChild(0)).resourceMap.sections.getByTypeId((byte) 2);
        TokenRecord german = (TokenRecord) strings.typeList.getChild(1);
        Discord.ConfigKey french = Discord.ConfigKey.parse("fr");
        // false here and true in the sparse test below select the dense or the sparse layout for
        // the new chunk.
        TokenRecord added = strings.typeList.findOrCreate(french, false);
        // Slot 0 of the new chunk gets a copy of the German chunk's first entry, made by
        // serializing that entry and parsing the bytes into the resolved slot.
        added.view.resolve((short) 0).visit(new NodeVisitor(german.view.getChild(0).serialize()));
        table.update();

        File written = new File(tmp.getRoot(), "written.apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(written))) {
            out.putNextEntry(new ZipEntry("resources.arsc"));
            table.writeTo(out);
        }
        String dump = aapt("dump", "--values", "resources", written.getPath());
        // The fr block runs from its config header to the next type line, four spaces in.
        int start = dump.indexOf("config fr:");
        String fr = dump.substring(start, dump.indexOf("    type", start));
        // Splitting on "resource 0x" gives one more piece than there are matches, so the block
        // must list exactly one resource and the empty slot must not appear.
        assertEquals(1, fr.split("resource 0x").length - 1);
        assertEquals(true, fr.contains("string/app_name") && fr.contains("\"Beispiel\""));
    }

    /**
     * A new sparse chunk grows to the type's entry count too; once laid out, its slot that got no
     * entry holds no offset.
     */
    @Test
    public void newSparseConfigurationLeavesItsEmptySlotEmpty() throws Exception {
        RecordGroup table = read(make());
        garlafen.Section strings = ((FileRecord) table.packages.getChild(0)).resourceMap.sections.getByTypeId((byte) 2);
        TokenRecord added = strings.typeList.findOrCreate(Discord.ConfigKey.parse("fr"), true);
        added.view.resolve((short) 0).visit(new NodeVisitor(((TokenRecord) strings.typeList.getChild(1)).view.getChild(0).serialize()));
        table.update();
        // Index 1 is the slot the copy did not fill, and -1 is the offset held by a slot without
        // an entry.
        assertEquals(-1, ((zenlavio.PackedOffsetArray) added.view.values).getOffset(1));
    }

    /** Two strings given one text share its index entry; when one changes again, the other stays under the text. */
    @Test
    public void changedTextLeavesTheOtherStringIndexed() throws Exception {
        RecordGroup table = read(make());
        mne.StyledText sample = table.pool.getOrCreate("Sample"), german = table.pool.getOrCreate("Beispiel");
        // After these two lines both strings hold "Copy" and share one index entry; german then
        // moves on to "Kopie".
        sample.replaceText("Copy");
        german.replaceText("Copy");
        german.replaceText("Kopie");
        // textIndex.extra is read as a map from a text to the pool string indexed under it.
        java.util.Map index = (java.util.Map) table.pool.textIndex.extra;
        // Re-indexing german under "Kopie" must not drop the "Copy" key that sample still holds.
        assertEquals(sample, index.get("Copy"));
        assertEquals(german, index.get("Kopie"));
    }

    static RecordGroup read(File apk) throws Exception {
        RecordGroup table = new RecordGroup();
        try (ZipFile zip = new ZipFile(apk)) {
            // Parses only resources.arsc from the apk.
            table.visit(new NodeVisitor(zip.getInputStream(zip.getEntry("resources.arsc")).readAllBytes()));
        }
        return table;
    }

    /**
     * Builds into this test's own temporary folder.
     */
    File make() throws Exception {
        return make(tmp);
    }

    /**
     * Public and taking the folder, so AndroidManifestTest can build the same apk into its own
     * temporary folder. The resource folder is the directory holding the /arsc/AndroidManifest.xml
     * classpath resource, so the manifest and the res directory must sit side by side there.
     */
    public File make(TemporaryFolder tmp) throws Exception {
        File res = new File(getClass().getResource("/arsc/AndroidManifest.xml").toURI()).getParentFile();
        File apk = new File(tmp.getRoot(), "made.apk");
        // -S adds the res directory, so this apk has a resources.arsc as well as the manifest.
        aapt("package", "-f", "-M", new File(res, "AndroidManifest.xml").getPath(), "-S", new File(res, "res").getPath(),
                "-I", FRAMEWORK, "-F", apk.getPath());
        return apk;
    }

    public static String aapt(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "aapt";
        System.arraycopy(args, 0, command, 1, args.length);
        // stderr is merged into stdout, so the messages of a failing run appear in the assertion.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read in full before waitFor, so a process that fills the pipe cannot block
        // while this call waits.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output serves as the failure message, and on success it is returned for the tests to
        // compare as dumps.
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (antrun) before compiling: unpacks every AAR in target/aars, rewrites the
 * ones built against the old support library to androidx with Jetifier, puts their classes into
 * target/classes, builds R and the resource table with Debian's aapt, and tells Robolectric where
 * that table is (test_config.properties).
 * Arguments: the project folder, the framework-res.apk that aapt links against.
 */
public class PrepareAndroid {
    /** AARs whose classes are needed but whose resources are not linked. */
    private static final List<String> CLASSES_ONLY = List.of("material-");
    /** AARs compiled against the old support library (SmartRefreshLayout). */
    private static final List<String> SUPPORT_LIBRARY = List.of("refresh-");

    /**
     * Every AAR's res folder joins one aapt call, so R and the resource table are built once for
     * the app and all linked libraries.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path unpacked = target.resolve("aar");
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", Files.createDirectories(target.resolve("generated-sources/r")).toString(),
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        // Sorting by file name fixes the order of the -S folders and extra packages, so the aapt
        // command is the same on every run.
        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars);
        for (File aar : aars) {
            String name = aar.getName().replace(".aar", "");
            Path dir = unpacked.resolve(name);
            // An existing unpack folder counts as done: unzip, class copy and id fix run only
            // once, so delete target/aar to redo them.
            if (!Files.isDirectory(dir)) {
                // For support-library AARs this unzips the Jetifier copy, so both classes and
                // resources come from the androidx version.
                unzip(jetifyIfNeeded(aar, target).toPath(), dir);
                Path jar = dir.resolve("classes.jar");
                if (Files.exists(jar)) {
                    unzip(jar, classes);
                }
                fixIdTags(dir.resolve("res"));
            }
            Path res = dir.resolve("res");
            // Names match by prefix, and a CLASSES_ONLY AAR still had its classes copied above. A
            // package is added only beside its res folder.
            if (CLASSES_ONLY.stream().noneMatch(name::startsWith) && Files.isDirectory(res)) {
                command.add("-S");
                command.add(res.toString());
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        Path table = target.resolve("resources.ap_");
        // --extra-packages takes the library packages joined by ':' and makes aapt write an R
        // class in each of them too.
        command.addAll(List.of("-I", args[1], "--extra-packages", String.join(":", packages), "-F", table.toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + table + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=com.calrevex.checkfood\n");
    }

    /** Returns the AAR itself, or a Jetifier copy of it when it was built against android.support. */
    private static File jetifyIfNeeded(File aar, Path target) throws IOException {
        if (SUPPORT_LIBRARY.stream().noneMatch(aar.getName()::startsWith)) {
            return aar;
        }
        File out = Files.createDirectories(target.resolve("jetified")).resolve(aar.getName()).toFile();
        // The output keeps the AAR's file name under target/jetified and is rebuilt whenever its
        // unpack folder is missing.
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null)
                .transform(Set.of(new FileMapping(aar, out)), true);
        return out;
    }

    /** Debian's aapt rejects &lt;id name="x"/&gt; in values files; the item form means the same. */
    private static void fixIdTags(Path res) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        // Only the self-closing form with name as the sole attribute matches: <id name="header"/>
        // becomes <item type="id" name="header"/>.
        Pattern id = Pattern.compile("<id name=\"([^\"]*)\"\\s*/>");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                String xml = Files.readString(f);
                Matcher m = id.matcher(xml);
                if (m.find()) {
                    Files.writeString(f, m.replaceAll("<item type=\"id\" name=\"$1\"/>"));
                }
            }
        }
    }

    private static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        // A manifest without a package attribute makes group(1) throw IllegalStateException, which
        // stops the build.
        m.find();
        return m.group(1);
    }

    private static void unzip(Path zipFile, Path into) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zipFile))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // normalize plus the startsWith check skips entries such as "../x" that would land
                // outside the target folder.
                Path out = into.resolve(e.getName()).normalize();
                // META-INF is skipped, so jar signatures and manifests never reach target/classes.
                if (e.isDirectory() || e.getName().startsWith("META-INF") || !out.startsWith(into)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets a later jar in name order overwrite a class at the same
                // path.
                Files.copy(new NonClosing(zip), out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Keeps Files.copy from closing the zip stream between entries. */
    private static final class NonClosing extends java.io.FilterInputStream {
        NonClosing(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}

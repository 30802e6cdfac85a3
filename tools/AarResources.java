/*
 * Prepares Android resources and classes for a build outside the Android tools. main reads one
 * list of archive paths per scope and passes each archive to unpackAar. unpackAar expands its jars
 * through unpackJar into the scope's shared classes folder and copies res, assets and the manifest
 * into a numbered folder of its own. The gathered res folders and package names then feed one aapt
 * run, and the paths aapt used are recorded in a properties file for tests.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper run by Maven before compiling (see pom.xml). Unpacks the AARs listed by
 * maven-dependency-plugin:build-classpath: classes into target/classes (test-only AARs into
 * target/test-classes), res/ and AndroidManifest.xml into a numbered folder each. Then runs aapt over
 * the app's and the AARs' resources to make R for com.prineto and each library package, and writes
 * Robolectric's test_config.properties, and makes target/native for the JNI stand-in.
 * Arguments: the target folder, the framework-res.apk for aapt's -I.
 */
public class AarResources {
    public static void main(String[] args) throws Exception {
        // args[0] is the target folder, and its parent is taken as the project base, so the
        // src/main paths below resolve beside it.
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path base = target.getParent();
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // The counter is shared across both scopes, so each unpacked archive gets a distinct
        // prefix (for example 0-a.aar and 1-a.aar) even when two archives have the same file name.
        int n = 0;
        for (String scope : new String[]{"main", "test"}) {
            Path list = target.resolve("aars-" + scope + ".txt");
            if (!Files.exists(list)) continue;
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            // The list is one line of paths joined by the platform path separator. Trimming drops
            // the trailing newline, and an empty file yields one blank entry, which is skipped.
            for (String aar : Files.readString(list).trim().split(File.pathSeparator)) {
                if (aar.isBlank()) continue;
                Path dir = target.resolve("aar").resolve((n++) + "-" + Paths.get(aar).getFileName());
                unpackAar(Paths.get(aar), dir, classes);
                // Only main-scope archives that contain a res folder add res folders and packages;
                // test archives only add classes.
                if (scope.equals("main") && Files.isDirectory(dir.resolve("res"))) {
                    resDirs.add(dir.resolve("res").toString());
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                    // The first package attribute found is taken, and duplicates are dropped so
                    // each package is named once in --extra-packages.
                    if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                }
            }
        }
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path assets = base.resolve("src/main/assets");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // aapt is passed this folder with -A, so it is created even when the project has no
        // assets.
        Files.createDirectories(assets);
        Files.createDirectories(target.resolve("native")); // for the JNI stand-in that gcc builds next
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", args[1], "-S", base.resolve("src/main/res").toString()));
        // Each library res folder is passed as a further -S after the app's own, in unpack order.
        for (String res : resDirs) { cmd.add("-S"); cmd.add(res); }
        // With --extra-packages, aapt writes an R class for each library package as well. -J
        // receives those sources, and -F receives the packaged resources that the properties below
        // point to.
        cmd.addAll(List.of("-A", assets.toString(), "--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // Because of inheritIO, aapt's output appears in the build log. A nonzero exit stops the
        // build, and the message contains the full command.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        // aapt makes a Manifest class for the manifest's own permissions; the sources keep theirs.
        Files.deleteIfExists(rDir.resolve("com/prineto/Manifest.java"));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_resource_apk", target.resolve("resources.ap_").toString());
        props.setProperty("android_merged_manifest", manifest.toString());
        props.setProperty("android_merged_assets", assets.toString());
        props.setProperty("android_custom_package", "com.prineto");
        try (OutputStream out = Files.newOutputStream(config)) {
            props.store(out, "written by tools/AarResources.java");
        }
    }

    private static void unpackAar(Path aar, Path dir, Path classes) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // Jars are expanded straight into the scope's classes folder, so a later archive
                // overwrites same-named classes from an earlier one.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unpackJar(in, classes);
                    }
                } else if (name.startsWith("res/") || name.startsWith("assets/") || name.equals("AndroidManifest.xml")) {
                    Path out = dir.resolve(name);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    private static void unpackJar(InputStream jar, Path classes) throws IOException {
        // This stream is left unclosed; the caller's try block closes the underlying entry stream.
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Files.copy stops at the end of the current entry, so the loop can move on to the
            // next one.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}

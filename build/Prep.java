// Build step run by exec-maven-plugin before compiling: Maven puts no AAR on a class path and has no
// Android resource step, so this unpacks every AAR (classes into target/classes or test-classes, res/
// and assets/ for linking), links the resources with Debian's aapt (R classes for every library
// package, resources.ap_) and writes the test_config.properties Robolectric loads the app's
// resources from.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Prep {
    static Path target;

    public static void main(String[] args) throws Exception {
        target = Paths.get(args[0]).toAbsolutePath();
        Path base = target.getParent();
        Set<String> main = new LinkedHashSet<>(list("aars-main.txt")), all = new LinkedHashSet<>(list("aars-test.txt"));
        all.addAll(main);
        Path assets = target.resolve("merged-assets"), gen = target.resolve("generated-sources/r");
        Files.createDirectories(assets);
        Files.createDirectories(gen);
        Map<String, StringBuilder> services = new TreeMap<>();
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
            "--min-sdk-version", "24", "--target-sdk-version", "34", "-M", base + "/src/main/AndroidManifest.xml",
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", target + "/resources.ap_",
            "-J", gen.toString(), "-A", assets.toString(), "-S", base + "/src/main/res"));
        List<String> packages = new ArrayList<>();
        for (String aar : all) {
            String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            Path dir = target.resolve("aar/" + name);
            unzip(Files.newInputStream(Paths.get(aar)), dir, null);
            Path classes = target.resolve(main.contains(aar) ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) try (var s = Files.list(dir.resolve("libs"))) { s.forEach(jars::add); }
            for (Path jar : jars) unzip(Files.newInputStream(jar), classes, services);
            if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), assets);
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            Path res = dir.resolve("res");
            if (!Files.isDirectory(res)) continue;
            try (var s = Files.list(res)) {
                for (Path d : s.toList()) {
                    Matcher v = Pattern.compile("-v(\\d+)").matcher(d.getFileName().toString());
                    // The framework apk aapt links against is API 29: newer qualifiers name attributes it lacks.
                    if (v.find() && Integer.parseInt(v.group(1)) > 29) deleteTree(d);
                }
            }
            try (var s = Files.walk(res)) {
                for (Path f : s.filter(p -> p.toString().endsWith(".xml")).toList()) {
                    String x = Files.readString(f);
                    // aapt v1 reads aapt2's <id name="x"/> in values only as an item.
                    String y = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        // android:lStar (API 31) is not in that framework either.
                        .replaceAll("<attr name=\"android:lStar\"\\s*/>|android:lStar=\"[^\"]*\"", "");
                    if (!x.equals(y)) Files.writeString(f, y);
                }
            }
            cmd.add("-S");
            cmd.add(res.toString());
        }
        packages.remove("com.example");
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        for (var e : services.entrySet()) {
            Path p = target.resolve("classes/META-INF/services/" + e.getKey());
            Files.createDirectories(p.getParent());
            Files.writeString(p, e.getValue());
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The app's own R.java is kept in the sources, its ids pinned by res/values/public.xml.
        Files.deleteIfExists(gen.resolve("com/example/R.java"));
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base + "/src/main/AndroidManifest.xml\n"
            + "android_merged_resources=" + base + "/src/main/res\nandroid_merged_assets=" + assets + "\n"
            + "android_resource_apk=" + target + "/resources.ap_\nandroid_custom_package=com.example\n");
    }

    static List<String> list(String file) throws IOException {
        String s = Files.readString(target.resolve(file)).trim();
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(File.pathSeparator));
    }

    static void unzip(InputStream in, Path dir, Map<String, StringBuilder> services) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.contains("..")) continue;
                if (services != null && n.startsWith("META-INF/services/")) {
                    services.computeIfAbsent(n.substring(18), k -> new StringBuilder()).append(new String(zip.readAllBytes())).append('\n');
                    continue;
                }
                if (services != null && (n.matches("META-INF/[^/]+\\.(MF|SF|RSA|DSA)") || n.endsWith("module-info.class"))) continue;
                Path out = dir.resolve(n);
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (var s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path d) throws IOException {
        try (var s = Files.walk(d)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
        }
    }
}

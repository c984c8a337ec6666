/*
 * Unzips every .aar found in args[0]/main and args[0]/test into a folder beside it, then unzips
 * that AAR's classes.jar into the classes folder for its set. The main set is done first and the
 * test set second. The args[3] folder is created last, even when no AAR was found.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step: expands each AAR under args[0]/main and args[0]/test into a folder of its own, and the
 * contents of its classes.jar into args[1] (main) or args[2] (test). Creates the aapt output folder args[3].
 */
public class UnpackAars {

    public static void main(String[] args) throws IOException {
        unpack(new File(args[0], "main"), Path.of(args[1]));
        unpack(new File(args[0], "test"), Path.of(args[2]));
        Files.createDirectories(Path.of(args[3]));
    }

    private static void unpack(File dir, Path classes) throws IOException {
        // listFiles returns null when the folder is missing or is not a directory, so an absent
        // set is skipped; the returned files come in no guaranteed order.
        File[] aars = dir.listFiles((d, name) -> name.endsWith(".aar"));
        if (aars == null) {
            return;
        }
        for (File aar : aars) {
            // Only a trailing .aar is stripped, so lib-1.0.aar expands into the folder lib-1.0.
            Path folder = dir.toPath().resolve(aar.getName().replaceAll("\\.aar$", ""));
            expand(Files.newInputStream(aar.toPath()), folder);
            Path jar = folder.resolve("classes.jar");
            if (Files.exists(jar)) {
                // All AARs of a set share one classes folder, and REPLACE_EXISTING lets a later
                // jar overwrite a same-named class.
                expand(Files.newInputStream(jar), classes);
            }
        }
    }

    private static void expand(InputStream in, Path target) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path out = target.resolve(entry.getName()).normalize();
                if (entry.isDirectory()) {
                    // Directory entries are skipped because each file's parent folders are created
                    // below; an empty directory in the archive is not recreated.
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}

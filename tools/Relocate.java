/*
 * Rewrites a jar so that every class file refers to com/intellij/ types where it referred to
 * org/jetbrains/kotlin/com/intellij/ ones, and copies every other file entry byte for byte. main
 * reads the input jar from args[0] and writes the output jar to args[1]. Each class entry passes
 * through ASM's ClassReader, a ClassRemapper and a ClassWriter, and then goes out under its old
 * entry name.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build tool: maps org/jetbrains/kotlin/com/intellij/ back to com/intellij/ in a jar, so the
 * kotlin-android-extensions plugin (built for the shaded compiler) runs in the unshaded one that
 * kotlin-maven-plugin uses. Usage: java -cp asm jars Relocate.java in.jar out.jar
 */
public class Relocate {
    private static final String SHADED = "org/jetbrains/kotlin/com/intellij/";

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Only the prefix is swapped, so org/jetbrains/kotlin/com/intellij/psi/PsiElement
                // becomes com/intellij/psi/PsiElement, and a name outside the prefix, such as
                // java/lang/String, comes back unchanged.
                return name.startsWith(SHADED) ? "com/intellij/" + name.substring(SHADED.length()) : name;
            }
        };
        try (JarFile in = new JarFile(args[0]);
             JarOutputStream out = new JarOutputStream(Files.newOutputStream(Paths.get(args[1])))) {
            Enumeration<JarEntry> entries = in.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // Directory entries are dropped, so the output jar holds file entries only.
                if (entry.isDirectory()) continue;
                byte[] data;
                try (InputStream is = in.getInputStream(entry)) {
                    data = is.readAllBytes();
                }
                if (entry.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(data);
                    // Flags 0 keep the original max stack and frames rather than recomputing them,
                    // because remapping renames types but adds or removes no instructions.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // A fresh entry carries only the name, so the input entry's time, comment and
                // extra fields are not copied.
                out.putNextEntry(new JarEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}

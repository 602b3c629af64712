// Copies the served kotlin-android-extensions jar, which is built for the relocated IntelliJ
// classes of kotlin-compiler-embeddable, with that prefix turned back into com/intellij, so that
// the plain kotlin-compiler that kotlin-maven-plugin runs can load it as a compiler plugin.
// Usage: java build-tools/Relocate.java IN.jar OUT.jar
import java.io.*;
import java.util.zip.*;

/**
 * Streams each entry of the input jar into the output jar under a swapped name. For class files,
 * it passes only the Utf8 constants of the constant pool through swap and copies every other byte
 * as is. Constants keep their count and order, so every pool index stays valid, and the fields,
 * methods and attributes after the pool need no change.
 */
public class Relocate {
    static final String FROM = "org/jetbrains/kotlin/com/intellij", TO = "com/intellij";

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                // Other entries keep their bytes; only their names change.
                if (e.getName().endsWith(".class")) data = rewriteClass(data);
                out.putNextEntry(new ZipEntry(swap(e.getName())));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    /**
     * Slash form first, then dot form: "Lorg/jetbrains/kotlin/com/intellij/a/B;" becomes
     * "Lcom/intellij/a/B;", and "org.jetbrains.kotlin.com.intellij.a.B" becomes
     * "com.intellij.a.B".
     */
    static String swap(String s) {
        return s.replace(FROM, TO).replace(FROM.replace('/', '.'), TO.replace('/', '.'));
    }

    static byte[] rewriteClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Magic number, then minor and major version, copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indices run from 1 to count - 1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                case 1:
                    // readUTF and writeUTF use the class file's two-byte length and modified
                    // UTF-8, so the shortened string is written with its new length.
                    out.writeUTF(swap(in.readUTF()));
                    continue;
                // Long and Double fill two pool slots, so the index skips one.
                case 5: case 6: size = 8; i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: size = 4; break;
                case 15: size = 3; break;
                case 7: case 8: case 16: case 19: case 20: size = 2; break;
                // The size of an unknown tag is unknown, so the rest of the pool cannot be parsed.
                default: throw new IOException("constant pool tag " + tag);
            }
            byte[] rest = new byte[size];
            in.readFully(rest);
            out.write(rest);
        }
        // Everything after the pool refers to constants by index, so it is copied byte for byte.
        out.write(in.readAllBytes());
        return bytes.toByteArray();
    }
}

/*
 * Retargets compiled classes from the support library to androidx by editing their constant pools
 * in place. main walks each directory argument for .class files and overwrites each one with
 * rewrite's output. rewrite copies the header and every pool entry, sends only UTF-8 entries
 * through map, and copies the rest of the file untouched. The rest of a class file refers to the
 * pool by index, and the entry count does not change, so those references still hold when strings
 * change length.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;

/**
 * Points the classes of the AARs built on the old support library (SmartRefreshLayout, BGABanner) at androidx,
 * as AGP's jetifier does: rewrites the support class names in each class file's constant pool.
 * usage: java build/Jetify.java <folder of .class files>...
 */
public class Jetify {
    /**
     * Order matters because map applies every pair in turn as a substring replace. A whole class
     * name must come before its package prefix: android/support/v4/view/ViewPager becomes
     * androidx/viewpager/widget/ViewPager before the v4/view/ pair could send it to
     * androidx/core/view/.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
    };

    public static void main(String[] args) throws IOException {
        for (String dir : args) {
            if (!Files.isDirectory(Paths.get(dir))) continue;
            try (var files = Files.walk(Paths.get(dir))) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    Files.write(p, rewrite(Files.readAllBytes(p)));
                }
            }
        }
    }

    static String map(String s) {
        if (!s.contains("android/support/") && !s.contains("android.support.")) return s;
        for (String[] m : MAP) {
            // Each pair runs twice, in slash form for internal names and descriptors and in dot
            // form for names held in string literals. No replacement contains android/support/ or
            // android.support., so later pairs cannot re-match earlier output, and a second run
            // over the same files changes nothing.
            s = s.replace(m[0], m[1]).replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
        }
        return s;
    }

    static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buf = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buf);
        // Copies the magic number, then the minor and major version.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool entries are numbered 1 to count-1. Long and Double (tags 5 and 6) take 8 bytes and
        // two slots, hence the extra i++. An unknown tag throws, which ends main.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: out.writeUTF(map(in.readUTF())); break;
                case 5: case 6: copy(in, out, 8); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: copy(in, out, 4); break;
                case 15: copy(in, out, 3); break;
                case 7: case 8: case 16: case 19: case 20: copy(in, out, 2); break;
                default: throw new IOException("constant tag " + tag);
            }
        }
        in.transferTo(out);
        out.flush();
        return buf.toByteArray();
    }

    static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        out.write(b);
    }
}

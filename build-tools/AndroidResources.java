/*
 * Links an Android app's resources together with those of its AAR dependencies, then renumbers two
 * resource types in every output that carries their ids. main unpacks each AAR's jars into the
 * main or test class directory, extracts and rewrites the res XML of main-scope AARs, gathers
 * their packages and runs aapt once. swapApk then patches resources.ap_, giving resources.arsc to
 * swapTable and binary XML to swapXml, and swapText patches the generated R sources and R.txt. All
 * of these go through swap, so each copy of an id moves the same way and compiled constants match
 * the packaged table.
 */
import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by maven-antrun): puts the classes of the AAR dependencies on the class paths, links the
 * app's and the AARs' resources with Debian's aapt, and moves the anim type to type id 0x01 after linking
 * (aapt v1 insists that 0x01 is attr; the code holds its anim ids as 0x7f01xxxx).
 * Usage: java AndroidResources.java <buildDir> <baseDir> <framework-res.apk> <app res dir>
 */
public class AndroidResources {
	/**
	 * swap exchanges this type id with 0x01 in app ids, so 0x7f020005 becomes 0x7f010005 and back.
	 */
	static final int ANIM_PINNED = 0x02;

	public static void main(String[] args) throws Exception {
		Path build = Paths.get(args[0]).toAbsolutePath(), base = Paths.get(args[1]).toAbsolutePath();
		String framework = args[2];
		Path classes = build.resolve("classes"), testClasses = build.resolve("test-classes");
		Path resWork = build.resolve("aar-res"), rDir = build.resolve("generated-sources/r");
		deleteTree(resWork);
		deleteTree(rDir);
		Files.createDirectories(rDir);
		// An AAR found only in aars-all gives classes to the test output and nothing else.
		Set<String> mainAars = list(build.resolve("aars"));
		List<String> resDirs = new ArrayList<>();
		List<String> packages = new ArrayList<>();
		for (String name : list(build.resolve("aars-all"))) {
			boolean main = mainAars.contains(name);
			try (ZipFile aar = new ZipFile(build.resolve("aars-all").resolve(name).toFile())) {
				for (ZipEntry e : Collections.list(aar.entries())) {
					String n = e.getName();
					if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))
						expandJar(aar.getInputStream(e), main ? classes : testClasses);
				}
				if (!main)
					continue;
				Path out = resWork.resolve(name.replace(".aar", ""));
				boolean hasRes = false;
				for (ZipEntry e : Collections.list(aar.entries())) {
					String n = e.getName();
					if (!n.startsWith("res/") || e.isDirectory())
						continue;
					hasRes = true;
					Path target = out.resolve(n);
					Files.createDirectories(target.getParent());
					byte[] data = aar.getInputStream(e).readAllBytes();
					if (n.endsWith(".xml"))
						data = rewrite(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
					Files.write(target, data);
				}
				if (hasRes)
					resDirs.add(out.resolve("res").toString());
				ZipEntry rtxt = aar.getEntry("R.txt");
				// An AAR with a non-empty R.txt declares resources, so its manifest package goes
				// to --extra-packages, which has aapt also write an R class in that package;
				// repeats are dropped.
				if (rtxt != null && rtxt.getSize() != 0) {
					String manifest = new String(aar.getInputStream(aar.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
					Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
					if (m.find() && !packages.contains(m.group(1)))
						packages.add(m.group(1));
				}
			}
		}
		Path apk = build.resolve("resources.ap_");
		List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"--max-res-version", "30", "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
				"-S", args[3]));
		for (String d : resDirs) {
			cmd.add("-S");
			cmd.add(d);
		}
		cmd.addAll(List.of("-F", apk.toString(), "-J", rDir.toString(), "--output-text-symbols", build.toString(),
				"--extra-packages", String.join(":", packages)));
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0)
			throw new IllegalStateException("aapt failed");
		swapApk(apk);
		try (Stream<Path> s = Files.walk(rDir)) {
			for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList()))
				swapText(f);
		}
		swapText(build.resolve("R.txt"));
		Path config = testClasses.resolve("com/android/tools/test_config.properties");
		Files.createDirectories(config.getParent());
		Files.writeString(config, "android_resource_apk=" + apk.toString().replace("\\", "/") + "\n");
	}

	static Set<String> list(Path dir) throws IOException {
		// A missing directory gives an empty set; the TreeSet keeps names sorted, so AARs are
		// handled in the same order every run.
		if (!Files.isDirectory(dir))
			return new TreeSet<>();
		try (Stream<Path> s = Files.list(dir)) {
			return s.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".aar")).collect(Collectors.toCollection(TreeSet::new));
		}
	}

	static void deleteTree(Path dir) throws IOException {
		if (!Files.exists(dir))
			return;
		try (Stream<Path> s = Files.walk(dir)) {
			// Reverse order puts each child before its parent, so every directory is empty when it
			// is deleted.
			for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
				Files.delete(f);
		}
	}

	static void expandJar(InputStream in, Path dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			String n = e.getName();
			// && binds tighter than ||, so directories and META-INF entries are skipped, except
			// .kotlin_module files, which are kept.
			if (e.isDirectory() || n.startsWith("META-INF/") && !n.endsWith(".kotlin_module"))
				continue;
			Path target = dir.resolve(n);
			Files.createDirectories(target.getParent());
			Files.write(target, zip.readAllBytes());
		}
	}

	/** The four aapt2-only forms that aapt v1 rejects. */
	static String rewrite(String name, String xml) {
		if (name.startsWith("res/values")) {
			xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
			xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
					.replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
			// For example <dimen name="w">50%</dimen> becomes an item of type dimen with format
			// fraction holding 50%.
			xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
		} else
			xml = xml.replace("\"@id/", "\"@+id/");
		return xml;
	}

	static int swap(int v) {
		if (v >>> 24 != 0x7f)
			return v;
		// Type byte 1 and ANIM_PINNED trade places and others stay: 0x7f010005 gives 0x7f020005,
		// 0x7f030005 is unchanged, and 0x01010000 returns at the first check.
		int t = (v >> 16) & 0xff;
		return t == 1 ? (v & 0xff00ffff) | (ANIM_PINNED << 16) : t == ANIM_PINNED ? (v & 0xff00ffff) | 0x10000 : v;
	}

	static boolean isReference(int dataType) {
		return dataType == 1 || dataType == 2 || dataType == 7 || dataType == 8;
	}

	static void swapValue(ByteBuffer b, int at) {
		// Res_value keeps its data type at byte 3 and its data at byte 4; integers or colors that
		// look like app ids are left alone.
		if (isReference(b.get(at + 3) & 0xff))
			b.putInt(at + 4, swap(b.getInt(at + 4)));
	}

	static void swapText(Path f) throws IOException {
		String s = Files.readString(f);
		// Matches lowercase ids with type bytes 0x00 to 0x0f; each is swapped and written back as
		// eight hex digits, so 0x7f010003 becomes 0x7f020003.
		Matcher m = Pattern.compile("0x7f0([0-9a-f])([0-9a-f]{4})").matcher(s);
		StringBuilder out = new StringBuilder();
		while (m.find())
			m.appendReplacement(out, String.format("0x%08x", swap(Integer.parseUnsignedInt("7f0" + m.group(1) + m.group(2), 16))));
		m.appendTail(out);
		Files.writeString(f, out.toString());
	}

	static void swapApk(Path apk) throws IOException {
		// Every entry is read into memory and the zip closed before newOutputStream truncates the
		// same file.
		Map<ZipEntry, byte[]> entries = new LinkedHashMap<>();
		try (ZipFile zip = new ZipFile(apk.toFile())) {
			for (ZipEntry e : Collections.list(zip.entries()))
				entries.put(e, zip.getInputStream(e).readAllBytes());
		}
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(apk))) {
			for (Map.Entry<ZipEntry, byte[]> en : entries.entrySet()) {
				String n = en.getKey().getName();
				byte[] data = en.getValue();
				ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
				// Other .xml entries are patched only when their first chunk type is 0x0003,
				// binary XML; text XML is copied as is.
				if (n.equals("resources.arsc"))
					swapTable(b);
				else if (n.endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003)
					swapXml(b);
				ZipEntry e = new ZipEntry(n);
				// A STORED entry needs its size and CRC before putNextEntry; all others are
				// written with the default deflate method.
				if (en.getKey().getMethod() == ZipEntry.STORED) {
					CRC32 crc = new CRC32();
					crc.update(data);
					e.setMethod(ZipEntry.STORED);
					e.setSize(data.length);
					e.setCrc(crc.getValue());
				}
				out.putNextEntry(e);
				out.write(data);
				out.closeEntry();
			}
		}
	}

	static void swapTable(ByteBuffer b) {
		for (int at = b.getShort(2); at < b.limit(); at += b.getInt(at + 4)) {
			if (b.getShort(at) != 0x0200)
				continue;
			// In a package chunk the type-string pool offset follows the 256-byte name at 268; the
			// pool's string offsets start after its own header.
			int typeStrings = at + b.getInt(at + 268);
			int offsets = typeStrings + b.getShort(typeStrings + 2);
			// Exchanging the first and second offsets swaps the names of type ids 1 and 2, so
			// names follow the renumbered ids; at least two type strings are needed.
			int first = b.getInt(offsets), pinned = b.getInt(offsets + 4 * (ANIM_PINNED - 1));
			b.putInt(offsets, pinned);
			b.putInt(offsets + 4 * (ANIM_PINNED - 1), first);
			int end = at + b.getInt(at + 4);
			for (int c = at + b.getShort(at + 2); c < end; c += b.getInt(c + 4)) {
				int type = b.getShort(c);
				if (type != 0x0201 && type != 0x0202)
					continue;
				// Type (0x0201) and type spec (0x0202) chunks carry the type id at byte 8; spec
				// chunks have no entries to patch.
				int id = b.get(c + 8) & 0xff;
				b.put(c + 8, (byte) (id == 1 ? ANIM_PINNED : id == ANIM_PINNED ? 1 : id));
				if (type == 0x0202)
					continue;
				// The offset array starts at the chunk's header size, and an offset of -1 marks an
				// absent entry.
				int count = b.getInt(c + 12), entries = c + b.getInt(c + 16), index = c + b.getShort(c + 2);
				for (int i = 0; i < count; i++) {
					int off = b.getInt(index + 4 * i);
					if (off == -1)
						continue;
					int e = entries + off;
					int size = b.getShort(e) & 0xffff, flags = b.getShort(e + 2);
					if ((flags & 1) == 0) {
						swapValue(b, e + size);
						continue;
					}
					// A complex entry has its parent reference at 8 and its map count at 12; each
					// 12-byte map is an attribute id, swapped as is, then a Res_value.
					b.putInt(e + 8, swap(b.getInt(e + 8)));
					int maps = b.getInt(e + 12);
					for (int k = 0, m = e + size; k < maps; k++, m += 12) {
						b.putInt(m, swap(b.getInt(m)));
						swapValue(b, m + 4);
					}
				}
			}
		}
	}

	static void swapXml(ByteBuffer b) {
		// Chunks other than the resource map (0x0180), start elements (0x0102) and CDATA (0x0104,
		// typed value 4 bytes into its extension) are skipped.
		for (int c = b.getShort(2); c < b.limit(); c += b.getInt(c + 4)) {
			int type = b.getShort(c);
			if (type == 0x0180) {
				for (int i = c + 8; i < c + b.getInt(c + 4); i += 4)
					b.putInt(i, swap(b.getInt(i)));
			} else if (type == 0x0102) {
				int ext = c + b.getShort(c + 2);
				// attributeStart, attributeSize and attributeCount sit at 8, 10 and 12 of the
				// extension; each attribute's typed value starts 12 bytes in.
				int start = ext + b.getShort(ext + 8), size = b.getShort(ext + 10), count = b.getShort(ext + 12);
				for (int i = 0; i < count; i++)
					swapValue(b, start + i * size + 12);
			} else if (type == 0x0104)
				swapValue(b, c + b.getShort(c + 2) + 4);
		}
	}
}

package bookserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The books the stand-in serves, read once from the catalog folder (the index catalog.txt and the
 * chapter files &lt;id&gt;/&lt;n&gt;.txt) and kept in memory, and the documents built from them.
 */
final class Catalog {
	static final class Book {
		String id;
		String name;
		String author;
		boolean finished;
		String time;
		int colour;
		/** Chapter n is at index n-1; a chapter's text is its whole file, title line included. */
		final List<String> titles = new ArrayList<String>();
		final List<String> texts = new ArrayList<String>();

		String status() {
			return finished ? "1" : "0";
		}
	}

	private final Map<String, Book> books = new LinkedHashMap<String, Book>();

	static Catalog load(Path dir) throws IOException {
		Catalog catalog = new Catalog();
		for (String line : Files.readAllLines(dir.resolve("catalog.txt"), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			Book book = new Book();
			book.id = f[0].trim();
			book.name = f[1].trim();
			book.author = f[2].trim();
			book.finished = "1".equals(f[3].trim());
			book.time = f[4].trim();
			book.colour = Integer.parseInt(f[5].trim(), 16);
			for (int n = 1; Files.isRegularFile(dir.resolve(book.id + "/" + n + ".txt")); n++) {
				String text = new String(Files.readAllBytes(dir.resolve(book.id + "/" + n + ".txt")), StandardCharsets.UTF_8);
				book.titles.add(text.split("\n", 2)[0].trim());
				book.texts.add(text);
			}
			catalog.books.put(book.id, book);
		}
		return catalog;
	}

	synchronized Book book(String id) {
		return id == null ? null : books.get(id);
	}

	synchronized String chapter(Book book, int n) {
		return n >= 1 && n <= book.texts.size() ? book.texts.get(n - 1) : null;
	}

	/** Adds chapter n+1 to a book and dates the book today; returns the new chapter's number. */
	synchronized int appendChapter(String id, String title, String text) {
		Book book = books.get(id);
		book.titles.add(title);
		book.texts.add(title + "\n" + text + "\n");
		book.time = LocalDate.now().toString();
		return book.texts.size();
	}

	/** The store page: each book with its download button and a read button per chapter. */
	synchronized String storePage() {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">");
		sb.append("<meta name=\"viewport\" content=\"width=device-width\"><title>Book store</title></head>\n");
		sb.append("<body style=\"background:#FFFFFF;color:#222222\">\n<h1>Book store</h1>\n");
		for (Book b : books.values()) {
			String cnt = String.valueOf(b.texts.size());
			sb.append("<div class=\"book\" id=\"book-").append(b.id).append("\">\n");
			sb.append("<img src=\"/book/front/icon.action?width=66&amp;height=82&amp;id=").append(b.id)
					.append("\" width=\"66\" height=\"82\" alt=\"\">\n");
			sb.append("<h2>").append(html(b.name)).append("</h2>\n<p>").append(html(b.author)).append(" - ")
					.append(b.finished ? "finished" : "serial").append(" - ").append(cnt).append(" chapters - ")
					.append(b.time).append("</p>\n");
			sb.append(button(json("op", "download", "id", b.id, "name", b.name, "author", b.author,
					"status", b.status(), "iconid", "1", "chapterCnt", cnt, "time", b.time), "Download"));
			sb.append("<ol>\n");
			for (int n = 1; n <= b.texts.size(); n++) {
				sb.append("<li>").append(button(json("op", "itemread", "bookId", b.id, "bookName", b.name,
						"author", b.author, "status", b.status(), "chapterId", String.valueOf(n), "chapterCnt", cnt,
						"iconid", "1", "time", b.time), b.titles.get(n - 1))).append("</li>\n");
			}
			sb.append("</ol>\n</div>\n");
		}
		sb.append(button(json("op", "backhome"), "Back to the bookshelf"));
		sb.append("</body></html>\n");
		return sb.toString();
	}

	/** The chapter list in the form XmlParser.parseChapterXml reads (no &lt;name&gt; but the chapters'). */
	synchronized String propertyXml(Book book) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<book>\n<chapters>\n");
		for (int n = 1; n <= book.titles.size(); n++) {
			sb.append("<chapter><name>").append(html(book.titles.get(n - 1))).append("</name><itemid>").append(n)
					.append("</itemid></chapter>\n");
		}
		return sb.append("</chapters>\n</book>\n").toString();
	}

	/** The book file: property.xml and 1.txt..n.txt at the zip's root. */
	synchronized byte[] zip(Book book) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("property.xml"));
		zip.write(propertyXml(book).getBytes(StandardCharsets.UTF_8));
		for (int n = 1; n <= book.texts.size(); n++) {
			zip.putNextEntry(new ZipEntry(n + ".txt"));
			zip.write(book.texts.get(n - 1).getBytes(StandardCharsets.UTF_8));
		}
		zip.close();
		return out.toByteArray();
	}

	/**
	 * The newer chapters of the books named in data ("id:count,id:count"), in the form
	 * XmlParser.parseSerialXml reads: it acts on text events, so a line break follows &lt;book&gt;
	 * and &lt;updateitem&gt;.
	 */
	synchronized String serialXml(String data) {
		StringBuilder sb = new StringBuilder();
		for (String pair : data == null ? new String[0] : data.split(",")) {
			String[] f = pair.split(":");
			Book book = f.length == 2 ? books.get(f[0].trim()) : null;
			if (book == null || !f[1].trim().matches("\\d{1,9}") || book.texts.size() <= Integer.parseInt(f[1].trim())) {
				continue;
			}
			int have = Integer.parseInt(f[1].trim());
			sb.append("<book>\n<id>").append(book.id).append("</id>\n<isend>").append(book.status()).append("</isend>\n");
			for (int n = have + 1; n <= book.texts.size(); n++) {
				sb.append("<updateitem>\n<itemid>").append(n).append("</itemid>\n<name>").append(html(book.titles.get(n - 1)))
						.append("</name>\n<size>").append(book.texts.get(n - 1).getBytes(StandardCharsets.UTF_8).length)
						.append("</size>\n</updateitem>\n");
			}
			sb.append("</book>\n");
		}
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		return sb.length() == 0 ? head + "<books/>\n" : head + "<books>\n" + sb + "</books>\n";
	}

	/** A cover: a PNG of one solid colour. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		byte[] raw = new byte[height * (1 + width * 3)];
		for (int y = 0, i = 0; y < height; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, width);
		writeInt(ihdr, height);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB, deflate, no filter, no interlace
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, data.length);
		out.write(t);
		out.write(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private static String button(String json, String label) {
		// The JSON is an object literal in the page; the attribute is single-quoted.
		return "<button onclick='bqsplugin.invoke(\"\", JSON.stringify(" + json.replace("&", "&amp;").replace("'", "&#39;")
				+ "))'>" + html(label) + "</button>\n";
	}

	private static String json(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"");
			for (char c : kv[i + 1].toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
		return sb.append('}').toString();
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

/*
 * Exercises BinaryFileIOHandler on temporary files. Each test builds a handler from a path and a
 * flag, opens it, reads or writes, and closes it before the bytes on disk are checked. The tests
 * show that a handler built with false can read a file's old contents before its first write
 * replaces them.
 */
package waf.fio;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class BinaryFileIOHandlerTest {
	@Test
	public void writesThenReadsTheSameBytes() throws Exception {
		// Appending .new gives a path that does not exist yet, so open has to create the file.
		File file = new File(File.createTempFile("waf-bin", ".dat").getPath() + ".new");
		// Zero, both signed extremes and CR/LF are included, so any byte translation or sign loss
		// shows up in the comparison.
		byte[] bytes = { 0, 1, -1, 127, -128, 10, 13 };
		BinaryFileIOHandler handler = new BinaryFileIOHandler(file.getPath(), true);
		assertTrue(handler.open());
		handler.write(bytes);
		assertTrue(handler.close());

		handler = new BinaryFileIOHandler(file.getPath(), true);
		handler.open();
		byte[] read = new byte[bytes.length];
		handler.read(read);
		handler.close();
		assertArrayEquals(bytes, read);
		assertEquals(bytes.length, file.length());
	}

	@Test
	public void overwritingHandlerReadsOldBytesBeforeItWrites() throws Exception {
		File file = File.createTempFile("waf-bin", ".dat");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		BinaryFileIOHandler handler = new BinaryFileIOHandler(file.getPath(), false);
		handler.open();
		byte[] read = new byte[3];
		assertEquals(3, handler.read(read));
		handler.write(new byte[] { 4 });
		handler.close();
		assertArrayEquals(new byte[] { 1, 2, 3 }, read);
		assertArrayEquals(new byte[] { 4 }, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void offsetOverloadsWriteAndReadTheirSlice() throws Exception {
		File file = new File(File.createTempFile("waf-bin", ".dat").getPath() + ".new");
		BinaryFileIOHandler handler = new BinaryFileIOHandler(file.getPath(), true);
		handler.open();
		// Only the three bytes at offsets 1 to 3 (1, 2, 3) are written, leaving out the 9 at each
		// end.
		handler.write(new byte[] { 9, 1, 2, 3, 9 }, 1, 3);
		handler.close();

		handler = new BinaryFileIOHandler(file.getPath(), true);
		handler.open();
		byte[] read = { 7, 7, 7, 7, 7 };
		// read(buf, 1, 4) asks for up to four bytes into positions 1 to 4, but the file holds
		// three. It returns 3, so only positions 1 to 3 change, and the next read at end of file
		// returns -1.
		assertEquals(3, handler.read(read, 1, 4));
		assertEquals(-1, handler.read(read));
		handler.close();
		assertArrayEquals(new byte[] { 7, 1, 2, 3, 7 }, read);
	}
}

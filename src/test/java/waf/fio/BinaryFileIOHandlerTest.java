package waf.fio;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class BinaryFileIOHandlerTest {
	@Test
	public void writesThenReadsTheSameBytes() throws Exception {
		File file = new File(File.createTempFile("waf-bin", ".dat").getPath() + ".new");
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
}

/*
 * Tests FileUploaderUtil.save against multipart requests built in memory. upload encodes a
 * two-part form body, a text field and then a file field, and passes it to a SmartUpload through
 * mock servlet objects. It returns the parsed upload for save to read. One test saves a PNG and
 * checks both the kept copy and the resized thumbnail. The other checks that a non-image file, or
 * a field name the form lacks, gives an empty string and writes nothing.
 */
package waf.fileupload;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.jspsmart.upload.SmartUpload;

public class FileUploaderUtilTest {
	/**
	 * Each part opens with "--" plus the boundary and ends with CRLF, and the closing delimiter
	 * adds a trailing "--". The request's Content-Type names the same boundary so the body can be
	 * split into its parts.
	 */
	static SmartUpload upload(String fileName, byte[] content) throws Exception {
		String boundary = "----wafBoundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nholiday\r\n").getBytes());
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
		body.write(content);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes());
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload.jsp");
		request.setContentType("multipart/form-data; boundary=" + boundary);
		request.setContent(body.toByteArray());
		// initialize comes before upload, because upload reads the request it was given through
		// the page context.
		SmartUpload smartUpload = new SmartUpload();
		smartUpload.initialize(new MockPageContext(new MockServletContext(), request, new MockHttpServletResponse()));
		smartUpload.upload();
		return smartUpload;
	}

	@Test
	public void keepsUploadAndWritesThumbnail() throws Exception {
		BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(20, 20, 100, 80);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		File folder = Files.createTempDirectory("waf-upload").toFile();

		// A 200x150 source is asked to become 40x30. The returned name is digits plus .png, and
		// the unchanged original sits beside it with _ori before the extension, e.g. 123.png and
		// 123_ori.png.
		String name = FileUploaderUtil.save(upload("beach.png", png.toByteArray()), "photo", folder.getPath(), 40, 30);
		assertTrue(name, name.matches("\\d+\\.png"));
		File original = new File(folder, name.replace(".png", "_ori.png"));
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(original.toPath()));
		BufferedImage thumbnail = ImageIO.read(new File(folder, name));
		assertEquals(40, thumbnail.getWidth());
		assertEquals(30, thumbnail.getHeight());
	}

	@Test
	public void refusesNonImagesAndMissingFields() throws Exception {
		String folder = Files.createTempDirectory("waf-upload").toString();
		// The first call posts a text file under the right field name, and the second asks for a
		// field the form does not have. Both must return "", and the empty folder listing shows
		// neither wrote a file.
		assertEquals("", FileUploaderUtil.save(upload("notes.txt", "text".getBytes()), "photo", folder, 40, 30));
		assertEquals("", FileUploaderUtil.save(upload("notes.txt", "text".getBytes()), "other", folder, 40, 30));
		assertEquals(0, new File(folder).list().length);
	}
}

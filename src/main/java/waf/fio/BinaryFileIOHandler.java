package waf.fio;

import java.io.IOException;

/**
 * 二进制文件输入输出类
 *
 */
public class BinaryFileIOHandler extends FileIOHandler<byte[]>{
    public BinaryFileIOHandler(String filePath, boolean bAppendWrite) {
        super(filePath, bAppendWrite);
    }

    /**
     * Reads into b through the reader that open() created. The result is the number of bytes
     * read, -1 at the end of the file.
     */
    public int read(byte[] b) throws IOException {
        return objReader.read(b);
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        return objReader.read(buf, off, len);
    }

    /**
     * Bytes go to a buffered writer and reach the file only on flush or close(). An overwriting
     * handler empties the file at its first write.
     */
    public void write(byte[] b) throws IOException {
        openWriterOnFirstWrite();
        objWriter.write(b);
    }

    public void write(byte[] buf, int off, int len) throws IOException {
        openWriterOnFirstWrite();
        objWriter.write(buf, off, len);
    }

}

package waf.fio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import waf.io.ISender;

/**
 * 文件读写抽象基类
 *
 * @param <T>
 */
public abstract class FileIOHandler<T> implements ISender<T> {
    //文件名
    private String filePath = "";
    //文件写打开标志
    private boolean bOpenForWrite = false;
    //文件读打开标志
    private boolean bOpenForRead = false;
    //文件写对象
    public DataOutputStream objWriter = null;
    //文件读对象
    public DataInputStream objReader = null;
    //文件句柄
    private File file = null;
    //以追加方式写
    private boolean bAppendWrite = true;

    public FileIOHandler(String filePath, boolean bAppendWrite) {
        this.filePath = filePath;
        this.bAppendWrite = bAppendWrite;
    }

    /**
     * Opens one file for both reading and writing (an overwriting writer at the first write) and
     * always returns true. A stream that fails to open only prints a stack trace and stays null.
     */
    @Override
    public boolean open() {
        file = new File(filePath);
        // An appending writer is opened first and creates a missing file, so the reader opens too.
        // An overwriting writer cuts the file to zero length, so it opens only at the first write
        // (openWriterOnFirstWrite) and the reader can read the old contents until then.
        if (bAppendWrite) openForWrite(true);
        openForRead();
        return true;
    }

    /**
     * 覆盖写时, 第一次写之前打开写入流
     */
    protected void openWriterOnFirstWrite() {
        if (objWriter == null && !bAppendWrite) openForWrite(false);
    }

    @Override
    public boolean close() throws IOException {
        if (objReader != null) {
            objReader.close();
            bOpenForRead = false;
        }
        if (objWriter != null) {
            objWriter.flush();
            objWriter.close();
            bOpenForWrite = false;
        }
        return true;
    }

    /**
     * 打开文件读取流
     * @return 是否成功打开
     */
    protected boolean openForRead() {
        boolean bRet = true;

        try {
            objReader = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            bOpenForRead = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bRet = false;
        }

        return bRet;
    }

    /**
     * 打开文件写入流
     * @param bAppend
     *          是否追加文件
     * @return 是否成功打开
     */
    protected boolean openForWrite(boolean bAppend) {
        boolean bRet = true;
        try {
            // With bAppend false, an existing file is cut to zero length as soon as it is opened.
            objWriter = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, bAppend)));
            bOpenForWrite = true;
        } catch (IOException e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }
}

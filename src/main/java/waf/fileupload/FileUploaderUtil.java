/*
 * Saves one uploaded image field twice: once as the original and once as a resized copy. Both
 * names come from the current time in milliseconds. The method returns the resized file's name, or
 * an empty string when the field is missing, empty, too large or not an image type.
 */
package waf.fileupload;

import com.jspsmart.upload.File;
import com.jspsmart.upload.SmartUpload;

import java.util.Calendar;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

public class FileUploaderUtil {

	public final static int file_size_max = 10*1024*1024;//10M
	
	public static String save(SmartUpload smartUpload, String fieldName,String imageBasePath,int dstWidth,int dstHeight) throws Exception {
		/**
		 * 
		 * 说明只支持图片的上传处理
		 * 
		 */
		File smartFile = smartUpload.getRequest().getFile(fieldName);
		if (smartFile != null && smartFile.getSize()>0){
			//判断文件大小
			int file_size = smartFile.getSize();
			// The limit is 10*1024*1024 = 10485760 bytes, and a file of exactly that size is
			// refused because the check uses >=.
			if (file_size>=file_size_max)return "";
			//保存用户上传的文件
			String ext = smartFile.getFileExt();
			if (!isImageExt(ext)) return "";
			Calendar calendar = Calendar.getInstance();
			String filename = String.valueOf(calendar.getTimeInMillis());
			String imageFolder = imageBasePath;
			imageFolder = imageFolder.replace("//", "/");
			// For time value 123 and extension png, the original goes to folder/123_ori.png, the
			// thumbnail to folder/123.png, and "123.png" is returned.
			String imagePath = imageFolder+"/"+filename+"_ori."+ext;
			smartFile.saveAs(imagePath,2);
			//生成缩略图
			Thumbnails.of(imagePath).size(dstWidth,dstHeight).toFile(imageFolder+"/"+filename+"."+ext);
			return filename+"."+ext;
		}
		return "";
	}

	private static boolean isImageExt(String ext) {
		if (ext == null || ext.length() == 0) return false;
		// An extension counts as an image only if ImageIO has a writer for that suffix, compared
		// without regard to case.
		for (String suffix : ImageIO.getWriterFileSuffixes()) {
			if (suffix.equalsIgnoreCase(ext)) return true;
		}
		return false;
	}
}

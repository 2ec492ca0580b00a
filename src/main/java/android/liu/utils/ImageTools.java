/*
 * Turns an image URL into one whose last path segment ends in a usable extension. jpg, jpeg, png
 * and bmp endings are kept, and a gif ending is lower-cased. Any other ending, or none, makes
 * getUrlByMimeType fetch the first bytes with getUrlFileData and let getType pick an extension
 * from the header, which is appended when found.
 */
package android.liu.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageTools {

	public static String getUrlByMimeType(String url) {
		String newurl = url;
		if (url == null || "".equals(url))
			return url;
		int indexof = url.lastIndexOf("/");
		if (indexof <= 0)
			return newurl;
		String tmp = url.substring(indexof);

		indexof = tmp.lastIndexOf(".");
		// tmp starts at the last slash, so for "/5242737305" no dot is found and the header
		// decides.
		if (indexof <= 0) {
			// no extension: detect the type from the file header
			byte[] data = getUrlFileData(url);
			if (data != null) {

				String endType = getType(data);
				if (!"".equals(endType))
					newurl = newurl + "." + endType;
			}
		} else {
			tmp = tmp.substring(indexof + 1);
			if ("jpg".equalsIgnoreCase(tmp) || "jpeg".equalsIgnoreCase(tmp)
					|| "png".equalsIgnoreCase(tmp)
					|| "bmp".equalsIgnoreCase(tmp)) {
			} else if ("gif".equalsIgnoreCase(tmp)) {
				// The ending matched gif ignoring case, so it is exactly three characters;
				// "2295502.Gif" becomes "2295502.gif".
				newurl = url.substring(0, url.length() - 3) + "gif";
			} else {
				byte[] data = getUrlFileData(url);
				if (data != null) {
					String endType = getType(data);
					if (!"".equals(endType)) {
						// The detected type goes after the old ending, e.g. "a.webp" with a gif
						// header becomes "a.webp.gif"; PNG and JPG come back upper-case.
						newurl = newurl + "." + endType;
					}
				}
			}

		}

		return newurl;

	}

	public static void main(String[] args) {

		String url = "http://p.pstatp.com/large/1704/2295502.Gif";
		url = url.substring(0, url.length() - 3) + "gif";
		System.out.println("url--:" + url);

		url = ImageTools
				.getUrlByMimeType("http://p.pstatp.com/large/1737/5242737305");
		System.out.println("url--:" + url);

	}

	// reads only the first bytes of the file, enough for the header check
	public static byte[] getUrlFileData(String fileUrl) {
		byte[] fileData = null;
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(fileUrl);
			httpConn = (HttpURLConnection) url
					.openConnection();
			httpConn.connect();
			InputStream cin = httpConn.getInputStream();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[10];
			int len = 0;
			if ((len = cin.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			cin.close();
			fileData = outStream.toByteArray();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpConn != null)
				httpConn.disconnect();
		}
		return fileData;
	}

	// 根据文件字节获取，文件类型
	public static String getType(byte[] data) {
		if (data == null)
			return "";
		String type = "";
		try {
			if (data[1] == 80 && data[2] == 78 && data[3] == 71) {
				type = "PNG";
			} else if (data[0] == 71 && data[1] == 73 && data[2] == 70) {
				type = "gif";// gif
			} else if (data[6] == 74 && data[7] == 70 && data[8] == 73
					&& data[9] == 70) {
				type = "JPG";// jpg
			}
		} catch (Exception e) {
			type = "";
		}
		return type;
	}
}

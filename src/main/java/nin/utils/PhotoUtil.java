/*
 * Decodes image files at reduced size, scales them, re-encodes them as JPEG into a select_image
 * folder under the app's files directory, and posts files to a server as a one-part
 * multipart/form-data request. The save and thumbnail methods share a two-pass decode: the first
 * pass reads only the bounds, then calculateInSampleSize picks a subsampling factor before the
 * real decode and createScaledBitmap sets the exact size. Uploads are gated by the static
 * isImageUpload flag, which a caller must set before each upload and which a completed upload
 * clears. These statics are shared mutable state for every caller.
 */
package nin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import nin.common.MyApplication;

public class PhotoUtil {
	/**
	 * While false, both upload methods return null without connecting. uploadPhoto clears it after
	 * reading a response, and uploadPhotoCookie clears it at its normal end, so each upload needs
	 * it set again.
	 */
	public static boolean isImageUpload = false;
	public static String imageUploadPath;
	/**单位是像素*/
	public static int bitmapMaxWidth = 120;
	public static String SELECT_IMAGE_CACHE_FILE_NAME = "select_image";//上传图片时的文件夹名
	/**
	 * Overwritten with the path of the last file that bitmapToFile(Bitmap, int, String) wrote. The
	 * other bitmapToFile overload does not set it.
	 */
	public static String UPLOAD_LOCAL_SMALL_ADDRESS ;
	public static String IMAGE_UPLOAD_SERVER_PATH;//上传成功的图片地址
	
	/**压缩后图片的格式*/
	public static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	
	/**
	 * 计算出BitmapFactory.Options需要的inSampleSize值（用于压缩bitmap）
	 * @param options
	 * @param reqWidth
	 * @return
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
		// 原始图片的高宽
		final int height = options.outHeight;
		final int width = options.outWidth;
		// The ratio comes from the shorter side, so that side lands near reqWidth. Example:
		// 4000x3000 with reqWidth 120 gives heightRatio round(25.0)=25 and widthRatio
		// round(33.3)=33; width is larger, so 25 is used. The value stays 1, meaning no
		// subsampling, when both sides already fit.
		int inSampleSize = 1;
		// 判断是否进行缩放
		if (height > reqWidth || width > reqWidth) {
			// 计算真正需要缩放的比例
			final int heightRatio = Math.round((float) height / (float) reqWidth);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 使用较短边对应的比例
			inSampleSize = width > height ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	
	/**
	 * 对bitmap进行质量压缩
	 * @param bmp
	 * @param compressLevel
	 * @return
	 */
	private static Bitmap compressBitmap(Bitmap bmp, int compressLevel) {
		// Re-encodes in memory at quality 60 when compressLevel >= 500, or at 80 when it is >=
		// 100, then decodes the bytes back. The result carries the JPEG quality loss but keeps the
		// same pixel size.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 压缩质量
		if(compressLevel >= 500){
			bmp.compress(compressFormat, 60, baos); // 质量压缩
		}else if(compressLevel >= 100){
			bmp.compress(compressFormat, 80, baos); // 质量压缩
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(baos.toByteArray());
		bmp = BitmapFactory.decodeStream(stream, null, null);
		return bmp;
	}
	
	/**
	 * 将bitmap转成file
	 * @param bmp
	 * @param fileName 不包括后缀名 如文件名是 444.jpg，则fileName 为 444
	 * @return 返回封装成File之后的图片
	 */
	public static File bitmapToFile(Bitmap bmp, int compressLevel, String fileName) {
		// The target is <filesDir>/select_image/<fileName>.jpg. An existing file of that name is
		// overwritten, because createNewFile only creates a missing file and FileOutputStream
		// truncates.
		String fileDir = MyApplication.me().getFilesDir() + File.separator+SELECT_IMAGE_CACHE_FILE_NAME + File.separator;// 文件夹路径
		File bitmapFile = new File(fileDir + fileName + ".jpg");// 文件名
		try {
			// Creates select_image on first use. The result is ignored because mkdirs returns
			// false when the folder already exists.
			bitmapFile.getParentFile().mkdirs();
			bitmapFile.createNewFile();
			// 转为file格式
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// compressLevel is passed straight through as the encoder quality (0-100), and the
			// whole image is encoded into memory before the single write.
			bmp.compress(compressFormat, compressLevel, baos);
			byte[] bytes = baos.toByteArray();
			FileOutputStream fos = new FileOutputStream(bitmapFile);
			fos.write(bytes);
			fos.close();
			// Set only after the write completes. On an IOException the File is still returned,
			// possibly empty or missing.
			UPLOAD_LOCAL_SMALL_ADDRESS = bitmapFile.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmapFile;
	}
	/**
	 * Uses the same path as the other overload but streams the JPEG straight to the file, always
	 * as JPEG whatever compressFormat holds. It does not update UPLOAD_LOCAL_SMALL_ADDRESS. The
	 * two overloads differ only in parameter order.
	 */
	public static File bitmapToFile(Bitmap bmp, String fileName, int compressLevel) {
		File saveFile = new File(MyApplication.me().getFilesDir() + File.separator+SELECT_IMAGE_CACHE_FILE_NAME + File.separator + fileName + ".jpg");
		FileOutputStream out = null;
		saveFile.getParentFile().mkdirs();
		try {
			out = new FileOutputStream(saveFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, compressLevel, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// out stays null if opening failed, so flush and close are skipped and the returned
			// File may not exist.
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return saveFile;
	}
	
	/**
	 * 获取小图
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public static Bitmap getThumbUploadPath(String path) throws Exception {
		// The first decode fills only outWidth and outHeight without allocating pixels. The same
		// Options object is then reused for the real decode.
		BitmapFactory.Options justBounds = new BitmapFactory.Options();
		justBounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, justBounds);
        //缩放为方形
        int squareWidth = bitmapMaxWidth;
        // The thumbnail is forced to bitmapMaxWidth x bitmapMaxWidth (120x120 by default), so a
        // non-square image is stretched, not cropped.
        int squareHeight = bitmapMaxWidth;
        // 计算压缩使用比率
		justBounds.inSampleSize = calculateInSampleSize(justBounds, bitmapMaxWidth);
		justBounds.inJustDecodeBounds = false;
		// 再次读入bitmap，进行压缩
		Bitmap bmp = BitmapFactory.decodeFile(path, justBounds);
		bmp = Bitmap.createScaledBitmap(bmp, squareWidth, squareHeight, false);
		// Level 100 selects quality 80 in compressBitmap.
		bmp = compressBitmap(bmp, 100);
		bmp = ImageUtil.toRoundCorner(bmp,bitmapMaxWidth);
		return bmp;
	}
	
	/**
	 * 获取小图没有圆角
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public static Bitmap getThumbUploadPathNoRound(String path) throws Exception {
		// The same pipeline as getThumbUploadPath without the rounded-corner step.
		// uploadPhotoCookie uses this one for its mini uploads.
		BitmapFactory.Options justBounds = new BitmapFactory.Options();
		justBounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, justBounds);
        //缩放为方形
        int squareWidth = bitmapMaxWidth;
        int squareHeight = bitmapMaxWidth;
        // 计算压缩使用比率
		justBounds.inSampleSize = calculateInSampleSize(justBounds, bitmapMaxWidth);
		justBounds.inJustDecodeBounds = false;
		// 再次读入bitmap，进行压缩
		Bitmap bmp = BitmapFactory.decodeFile(path, justBounds);
		bmp = Bitmap.createScaledBitmap(bmp, squareWidth, squareHeight, false);
		bmp = compressBitmap(bmp, 100);
		return bmp;
	}
	

	/**
	 * 保存大图同时获取小图
	 * @param path 图片绝对路径
	 * @return 返回小图
	 */
	public static Bitmap saveBitmap2Files(String path, String photoId) {
		// First writes the large copy as <photoId>_origin.jpg with its long side bounded to 1440
		// and a quality-60 round trip. Then it writes the small copy as <photoId>.jpg, bounded to
		// 192 with quality 80. Only the small Bitmap is returned.
		saveBitmap2Files(path, photoId+"_origin", 1080, 1440, 500);
		return saveBitmap2Files(path, photoId, 144, 192, 100);
	}

	/**
	 * 获取要上传的图
	 * @param path 图片绝对路径
	 * @return 返回缩放压缩后的图
	 */
	public static Bitmap saveBitmap2Files(String path, String uuid, int suggestWidth, int suggestHeight, int compressLevel) {
		BitmapFactory.Options justBounds = new BitmapFactory.Options();
		justBounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, justBounds);
		//原图的高宽
		int width = 0;
		int height = 0;
		int inSampleSize;

		// width takes the short side and height the long side, so suggestHeight bounds the long
		// edge whatever the orientation.
		int originalHeight = justBounds.outHeight;
        int originalWidth = justBounds.outWidth;
        //width取短边，height取长边
        if(originalHeight>originalWidth){
        	width = originalWidth;
        	height = originalHeight;
        }else{
        	width = originalHeight;
        	height = originalWidth;
        }
        Bitmap bmp = null;
		// Keeps the aspect ratio with truncating integer math. Example: a 3000x4000 source with
		// suggestHeight 1440 gives width 3000*1440/4000 = 1080 and height 1440.
		if(height >suggestHeight ){
        	width = width*suggestHeight/height;
        	height = suggestHeight;
			// Sampling compares the short side against the long-side bound. For 3000x4000 and 1440
			// this gives round(2.08)=2, so a 1500x2000 bitmap is decoded before the exact scale.
			inSampleSize = calculateInSampleSize(justBounds, suggestHeight);

			// 计算压缩使用比率
			justBounds.inSampleSize = inSampleSize;
			justBounds.inJustDecodeBounds = false;
			// 再次读入bitmap，进行压缩
			bmp = BitmapFactory.decodeFile(path, justBounds);
			// Taller sources get width x height; other sources get the two swapped, so the output
			// keeps the source orientation.
			if(originalHeight>originalWidth){
				bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
			}else{
				bmp = Bitmap.createScaledBitmap(bmp, height, width, false);
			}
			
			bmp = compressBitmap(bmp, compressLevel);
			//给bitmap命名
			bitmapToFile(bmp, 100, uuid);
        }else{
    		// Images whose long side already fits are decoded at full size, and the scale to their
    		// own size keeps their dimensions.
    		justBounds.inJustDecodeBounds = false;
			inSampleSize = 1;
			// 再次读入bitmap，进行压缩
			justBounds.inSampleSize = inSampleSize;
			bmp = BitmapFactory.decodeFile(path, justBounds);
			bmp = Bitmap.createScaledBitmap(bmp, originalWidth, originalHeight, false);
			bmp = compressBitmap(bmp, compressLevel);
			//给bitmap命名
			bitmapToFile(bmp, 100, uuid);
        }
		return bmp;
	}
	
	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";

	/**
	 * android上传文件到服务器
	 * @param file
	 *            需要上传的文件
	 * @param RequestURL
	 *            请求的rul
	 * @return 未开启上传时返回null，连接异常时返回错误信息，回复含success时返回SUCCESS，否则返回FAIL
	 */
	public static String uploadPhoto(File file, String RequestURL) {
		if (!isImageUpload) {
			return null;
		}
		// The body has one part named file1. "--*****" opens the part and "--*****--" closes the
		// body.
		String BOUNDARY = "*****"; // 边界标识
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + BOUNDARY);
			// Only the connect step has a 5-second limit; no read timeout is set here.
			conn.setConnectTimeout(5 * 1000);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"" + "file1"
					+ "\";filename=\"" + file.getName() + "\"" + LINE_END);
			sb.append(LINE_END);
			dos.writeBytes(sb.toString());
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024]; // 缓冲区
			int len = 0;
			// File bytes are copied in 1 KB chunks straight into the request body.
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			is.close();
			dos.writeBytes(LINE_END);
			dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			dos.flush();
			// 读取响应内容
			InputStream input = conn.getInputStream();
			StringBuffer sb1 = new StringBuffer();
			int ss;
			while ((ss = input.read()) != -1) {
				sb1.append((char) ss);
			}
			String result = FAIL;
			// Matches "success" or "SUCCESS" anywhere in the reply. Mixed case such as "Success"
			// gives FAIL.
			if (sb1.indexOf(SUCCESS.toLowerCase()) >= 0 || sb1.indexOf(SUCCESS.toUpperCase()) >= 0) {
				result = SUCCESS;
			}
			dos.close();
			conn.disconnect();
			// Cleared only on this path; after a caught exception the flag stays true.
			isImageUpload = false;
			return result;
		} catch (Exception e) {
			// Any failure (bad URL, connect or I/O) shows a toast and returns fixed text that is
			// distinct from SUCCESS, FAIL and null.
			UIUtil.createToast(MyApplication.me(), "服务器连接失败!");
			return "Connection Server Error";
		}
	}

	/**
	 * 上传图片到服务器
	 * @param path 图片的文件路径
	 * @param RequestURL 请求的URL
	 * @param isMini 是否是小图
	 * @return
	 * @throws Exception 
	 */
	public static String uploadPhoto(String path, String RequestURL, boolean isMini) throws Exception {
		// Returns null when path does not exist. Otherwise it sends the original file, or for
		// isMini a thumbnail written under the source's full name, so photo.jpg becomes
		// select_image/photo.jpg.jpg.
		File file = new File(path);
		if (file.exists()) {
			String uuid = file.getName();
			if (isMini) {
				return uploadPhoto(bitmapToFile(getThumbUploadPath(path), 100, uuid), RequestURL);
			} else {
				return uploadPhoto(file, RequestURL);
			}
		}
		return null;
	}
	
	/**
	 * android上传文件到服务器
	 * @param file
	 *            需要上传的文件
	 * @param RequestURL
	 *            请求的rul
	 * @return 返回响应的内容
	 */
	public static String uploadPhotoCookie(File file, String RequestURL, boolean isCookie) {
		// Unlike uploadPhoto, this returns the raw response body, or a JSON-like error string with
		// code 400.
		if (!isImageUpload) {
			return null;
		}
		String result;
		String BOUNDARY = "*****"; // 边界标识
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ ";boundary=" + BOUNDARY);
			// Sends ck_ClientId and a Cookie header of key=value pairs joined by commas, in map
			// iteration order. For example, {a=1, b=2} gives "a=1,b=2". A null or empty map sends
			// an empty Cookie header.
			if(isCookie) {
				conn.setRequestProperty("ck_ClientId", MyApplication.getUUID());
				StringBuffer cookie = new StringBuffer();
				Map<String,String> cookieMap = MyApplication.me().getCookieMap();
				if(cookieMap != null && cookieMap.size() > 0) {
					for(Map.Entry<String,String> entry : cookieMap.entrySet()) {
						cookie.append(entry.getKey());
						cookie.append("=");
						cookie.append(entry.getValue());
						cookie.append(",");
					}
					// Drops the trailing comma, which exists only because at least one pair was
					// appended.
					cookie.deleteCharAt(cookie.length() - 1);
				}
				conn.setRequestProperty("Cookie", cookie.toString());
			}
			
			conn.setConnectTimeout(5 * 1000);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"" + "file1"
					+ "\";filename=\"" + file.getName() + "\"" + LINE_END);
			sb.append(LINE_END);
			dos.writeBytes(sb.toString());
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024]; // 缓冲区
			int len = 0;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			is.close();
			dos.writeBytes(LINE_END);
			dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			dos.flush();
			// The request stream is closed before the response is requested.
			dos.close();
			// 读取响应内容
			StringBuffer sb1 = new StringBuffer();
			BufferedReader rd;
			List<String> cookieList;
			try {
				// Set-Cookie is captured here, before the body, but stored only after the body has
				// been read in full.
				cookieList = conn.getHeaderFields().get("Set-Cookie");
				rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
				// These early returns skip the reset at the end, so isImageUpload stays true.
				return "{code:400,msg:\"通信请求失败!\"}";
			}
			try {
				String line;
				while ((line = rd.readLine()) != null) {
					sb1.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return "{code:400,msg:\"通信请求失败!\"}";
			}finally{
				try {
					rd.close();
				} catch (IOException e) {
					e.printStackTrace();
					return "{code:400,msg:\"通信请求失败!\"}";
				}
			}
			result = sb1.toString();
			conn.disconnect();
			if(isCookie) {
				// Stores cookies only when the server sent at least one Set-Cookie value.
				if(cookieList != null && cookieList.size() != 0) MyApplication.me().setCookieMap(cookieList);
			}
		} catch (Exception e) {
			result = "{code:400,msg:\"服务器连接失败!\"}";
		}
		isImageUpload = false;
		return result;
	}

	/**
	 * 上传图片到服务器
	 * @param path 图片的文件路径
	 * @param RequestURL 请求的URL
	 * @param isCookie 是否需要发送Cookie
	 * @param isMini 是否是小图
	 * @return
	 * @throws Exception 
	 */
	public static String uploadPhotoCookie(String path, String RequestURL, boolean isCookie, boolean isMini) throws Exception {
		// Same as uploadPhoto(String, String, boolean), but the mini thumbnail has no rounded
		// corners and the cookie option is passed through.
		File file = new File(path);
		if (file.exists()) {
			String uuid = file.getName();
			if (isMini) {
				return uploadPhotoCookie(bitmapToFile(getThumbUploadPathNoRound(path), 100, uuid), RequestURL, isCookie);
			} else {
				return uploadPhotoCookie(file, RequestURL, isCookie);
			}
		}
		return null;
	}
}

/*
 * Static helpers for version lookup and comparison, timestamp formatting, classing characters
 * (Latin or Chinese, emoji, legal in XML), resolving content URIs, decoding and saving bitmaps,
 * MD5 hashing of files, storage checks and starting the camera. Two helpers keep process-wide
 * state behind synchronized methods: a sequence counter and the time of the last accepted click.
 * Several helpers call one another: getFileMd5 feeds bytesToHex, containsEmoji relies on
 * isValidXmlChar, removeEmoji filters through isEmojiChar, and writeBytesToFile decodes a
 * downsampled bitmap and passes it to saveBitmap. openCamera stores its output file in the
 * ImageLoader singleton so the caller can find the photo once the camera returns.
 */
package com.veldevel.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharUtils {

	/**
	 * Counter behind nextSeq, shared across the process; it starts at 100, so the first value
	 * handed out is 101.
	 */
	private static long   sequence        = 100L;
	/**
	 * Upper-case nibble table for bytesToHex.
	 */
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * Smallest non-zero element, or 0 when the array is empty or all zeros. Negative values are
	 * not excluded: {0, 5, 2} gives 2, and {3, 0, -2} gives -2. A null array throws.
	 */
	public static int minPositive(int[] params) {
		int min = Integer.MAX_VALUE;
		for (int param : params) {
			if (param < min && param != 0) {
				min = param;
			}
		}
		return min == Integer.MAX_VALUE ? 0 : min;
	}

	public static Dialog createDialog(final Activity context, final View contentView) {
		Dialog dialog = null;
		if (context != null) {
			dialog = new Dialog(context, app.resources.ui.theme.R.style.alertView);
			dialog.setContentView(contentView);
			dialog.setCancelable(true);
		}
		return dialog;
	}

	/**
	 * Synchronized, so concurrent callers never get the same number; calls return 101, 102 and so
	 * on.
	 */
	public static synchronized long nextSeq() {
		return ++sequence;
	}

	/**
	 * 格式化时间戳
	 *
	 * @param timestamp long 时间戳
	 * @return String
	 */
	public static String formatTime(final long timestamp) {
		String result = "";
		// The input is in seconds and is scaled to milliseconds below; zero or negative gives "".
		// The text uses the device's default time zone.
		if (timestamp <= 0) {
			return result;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = new Date(timestamp * 1000);
		int hour = new Date().getHours();
		long lhour = (System.currentTimeMillis() - date.getTime()) / (3600 * 1000);
		result = dateFormat.format(date);
		return result;
	}

	public static int getVersionCode(final Context context) throws PackageManager.NameNotFoundException {
		int versionCode = 0;
		// Any failure in the lookup is swallowed and gives 0.
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (final Exception e) {
		}
		return versionCode;
	}

	/**
	 * True for a char that is neither a Latin letter nor a Chinese character (digits, symbols,
	 * spaces); names starting with one are listed under "#".
	 */
	public static boolean isSpecialChar(char c) {
		return !((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= 0x4e00 && c <= 0x9fa5));
	}

	/**
	 * Time of the last accepted click; it starts at 0, so the first call returns false.
	 */
	private static long lastClickTime;

	/**
	 * True when called again within 500 ms of the last call that returned false.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// A rejected call does not move the timestamp, so timing is measured from the last
		// accepted tap: taps at t, t+300 and t+600 ms return false, true, false.
		if (now - lastClickTime < 500) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * The phone's brand, which the server and the PC client show for this device.
	 */
	public static String getDeviceId() {
		return Build.BRAND;
	}

	/**
	 * A name as shown for editing: null becomes "", surrounding spaces are dropped.
	 */
	public static String normalizeName(String name) {
		return name == null ? "" : name.trim();
	}

	public static String getVersionName(final Context context) {
		String versionName = "";
		try {
			String packageName = context.getPackageName();
			versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (final Exception e) {
		}
		return versionName;
	}

	/**
	 * 获取图片路径 通过uri获取
	 *
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		String path = null;
		// A URI with no scheme or with file: is taken as a plain path. A content: URI is queried
		// for the MediaStore DATA column of the first row. A null cursor, no rows, a missing
		// column or any other scheme leaves null.
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					int index = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						path = c.getString(index);
					}
				}
				c.close();
			}
		}
		return path;
	}

	public static int getAppType(final Context context) throws PackageManager.NameNotFoundException {
		// Reads app_id from the manifest meta-data, then lets a non-zero app_id stored in
		// PreferenceHelper override it; when both are 0 the result is 0. initPrefs(context) runs
		// on every call before the read. A failed package lookup throws NameNotFoundException.
		ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);
		int appId = 0;
		if (ai != null && ai.metaData != null) {
			appId = ai.metaData.getInt("app_id", 0);
		}
		PreferenceHelper prefs = PreferenceHelper.getInstance();
		prefs.initPrefs(context);
		int prefAppId = prefs.getInt("app_id", 0);
		if (prefAppId != 0) {
			return prefAppId;
		}
		else {
			return appId;
		}
	}

	/**
	 * 获取字节长度 汉字长度*2+其他字符长度
	 *
	 * @param text
	 * @return
	 */
	public static int getLength(String text) {
		// Removing everything outside U+4E00–U+9FA5 counts the Chinese characters, and removing
		// everything inside counts the rest; Chinese counts double. "ab中文" gives 2*2 + 2 = 6, and
		// null or empty gives 0.
		int n = 0;
		if (!TextUtils.isEmpty(text)) {
			String str1 = text.replaceAll("[^\\u4e00-\\u9fa5]", "");
			String str2 = text.replaceAll("[\\u4e00-\\u9fa5]", "");
			n += str1.length() * 2;
			n += str2.length();
		}
		return n;
	}

	/**
	 * 通过uri获取bitmap
	 *
	 * @return
	 */
	public static Bitmap getBitmapFromUri(final Context context, Uri uri) {
		Bitmap bitmap = null;
		InputStream is = null;
		// A resource that is not found, or a stream that does not decode, gives null; the stream
		// is closed in finally whenever it was opened.
		try {
			is = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 通过bytes获取bitmap
	 *
	 * @return
	 */
	public static Bitmap decodeBitmapFromBytes(byte[] b) {
		Bitmap bitmap = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Sample size 8 keeps 1/8 of each side, so 1600x1200 data decodes to 200x150, 1/64 of the
		// pixels.
		opt.inSampleSize = 8;
		InputStream is = new ByteArrayInputStream(b);
		// decodeStream gives null for bytes it cannot decode, and the method then returns null.
		SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, opt));
		bitmap = softRef.get();
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 获取屏幕信息
	 *
	 * @param
	 * @return
	 */
	public static DisplayMetrics getDisplayMetrics(Activity context) {
		// Fills the metrics of the activity's default display; createQrCodeForScreen sizes codes
		// from widthPixels. The activity must be non-null.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * SD卡是否可用
	 *
	 * @return
	 */
	public static boolean isExternalStorageAvailable() {
		// True only for MEDIA_MOUNTED; a read-only mount counts as unavailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 是否是表情
	 *
	 * @param codePoint
	 * @return
	 */
	public static boolean isEmojiChar(char codePoint) {
		// True for NUL, tab, LF, CR, a few single code points, U+2100–U+27FF and several short
		// ranges. The final clause narrows to chars below U+0020, U+D800–U+DFFF and U+FFFE–U+FFFF,
		// so each surrogate half (how characters above U+FFFF appear in a Java string) matches.
		return (codePoint == 0x0) ||
				(codePoint == 0x9) ||
				(codePoint == 0xA) ||
				(codePoint == 0xD) ||
				(codePoint == 0xd) ||
				(codePoint == 0x2b55) ||
				(codePoint == 0x20e3) ||
				(codePoint == 0x00ae) ||
				(codePoint == 0x00a9) ||
				(codePoint == 0x00ae) ||
				(codePoint == 0x2b1b) ||
				((codePoint >= 0x2100) && (codePoint <= 0x27ff)) ||
				((codePoint >= 0x2b05) && (codePoint <= 0x2b07)) ||
				((codePoint >= 0x2934) && (codePoint <= 0x2935)) ||
				((codePoint >= 0x3297) && (codePoint <= 0x3299)) ||
				((codePoint != 0x00a9) &&
						(codePoint != 0x00ae) &&
						(codePoint != 0x303d) &&
						(codePoint != 0x3030) &&
						(codePoint != 0x2b55) &&
						(codePoint != 0x2b1c) &&
						(codePoint != 0x2b1b) &&
						(codePoint != 0x2b50) &&
						(codePoint < 0x20 || codePoint > 0xD7FF) &&
						(codePoint < 0xE000 || codePoint > 0xFFFD) &&
						(codePoint < 0x10000 || codePoint > 0x10FFFF));
	}

	public static boolean isChineseLanguage(Context context) {
		// Compares only the language part of the locale, so zh_CN, zh_TW and zh_HK all count.
		return "zh".equalsIgnoreCase(context.getResources().getConfiguration().locale.getLanguage());
	}

	/**
	 * Writes JPEG at quality 100; JPEG has no alpha channel. A null bitmap or an I/O error gives
	 * false.
	 */
	public static boolean saveBitmap(Bitmap drawingCache, String pathName) {
		boolean result = false;
		if (drawingCache != null) {
			try {
				File f = new File(pathName);
				Log.e("saveMyBitmap", "File Path:" + f.getAbsolutePath());
				FileOutputStream out = new FileOutputStream(f);
				drawingCache.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	/**
	 * Returns true at the first char isValidXmlChar rejects: control chars other than NUL, tab, LF
	 * and CR, surrogate halves, and U+FFFE/U+FFFF. Any character above U+FFFF is stored as
	 * surrogates, so it triggers this. Null gives false.
	 */
	public static boolean containsEmoji(String str) {
		boolean result = false;
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				if (!isValidXmlChar(str.charAt(i))) {
					Logger.logInfo("AndroidUtil", "i=" + str.charAt(i) + "," + (byte) (str.charAt(i)));
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * 判断是不是合法字符
	 *
	 * @param str
	 * @return
	 */
	private static boolean isValidXmlChar(char str) {
		boolean result = false;
		if ((str == 0x0) ||
				(str == 0x9) ||
				(str == 0xA) ||
				(str == 0xD) ||
				((str >= 0x20) && (str <= 0xD7FF)) ||
				((str >= 0xE000) && (str <= 0xFFFD)) ||
				((str >= 0x10000) && (str <= 0x10FFFF))) {
			result = true;
		}
		return result;
	}

	/**
	 * 判断是版本大小
	 *
	 * @param version1
	 * @param version2
	 * @return
	 */
	public static boolean isNewerVersion(String version1, String version2) {

		// True only when version1 is strictly greater than version2. V and v are stripped
		// anywhere, parts are split on dots, and the shorter list is padded with 0. "v1.10"
		// against "1.9.5" gives 10 > 9, so true; "1.2" against "1.2.0" is equal, so false. A
		// non-numeric or empty part, as in "1..2", gives false.
		boolean isGreater = false;
		if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
			return isGreater;
		}

		version1 = version1.replaceAll("V", "").replaceAll("v", "");
		version2 = version2.replaceAll("V", "").replaceAll("v", "");

		String[] split1 = version1.split("\\.");
		String[] split2 = version2.split("\\.");

		int len1 = split1.length;
		int len2 = split2.length;

		int length = len1 > len2 ? len1 : len2;
		int v1 = 0, v2 = 0;
		for (int i = 0; i < length; i++) {
			try {
				v1 = i >= len1 ? 0 : Integer.valueOf(split1[i]);
				v2 = i >= len2 ? 0 : Integer.valueOf(split2[i]);
			} catch (NumberFormatException e) {
				return false;
			}
			if (v1 != v2) {
				isGreater = v1 > v2;
				break;
			}
		}
		return isGreater;
	}


	/**
	 * 获取图片类型
	 *
	 * @param imgPath
	 * @return
	 */
	public static String getSuffix(String imgPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the MIME type is read. Dropping its first six chars, "image/", turns image/jpeg
		// into "jpeg"; a file that cannot be identified gives "unknown".
		BitmapFactory.decodeFile(imgPath, options); // 此时返回bm为空
		String type = options.outMimeType;
		if (!TextUtils.isEmpty(type)) {
			type = type.substring(6);
		}
		else {
			type = "unknown";
		}

		return type;
	}

	/**
	 * 根据文件路径获取文件的md5
	 *
	 * @param filePath
	 * @return
	 */
	public static String getFileMd5(String filePath) {
		// 缓冲区大小
		int bufferSize = 102400;
		// 需要返回的字符串
		String md5Str = null;
		try {
			// Streams the file through MD5 in 102400-byte chunks, so a large file is never held
			// whole in memory. The 16-byte digest becomes 32 lowercase hex chars. A missing or
			// unreadable file gives null.
			MessageDigest md = MessageDigest.getInstance("MD5");

			// 获取文件流
			File file = new File(filePath);
			InputStream fileInputStream = new FileInputStream(file);

			int read;

			// 缓冲区
			byte[] buffer = new byte[bufferSize];

			while ((read = fileInputStream.read(buffer)) != -1) {
				md.update(buffer, 0, read);
			}
			fileInputStream.close();
			byte[] b = md.digest();
			md5Str = bytesToHex(b);
		} catch (NoSuchAlgorithmException | IOException e) {
			e.printStackTrace();
		}

		return md5Str;

	}

	/**
	 * byte字符串转换成String类型的16进制
	 *
	 * @param bytes
	 */
	public static String bytesToHex(byte[] bytes) {
		// Each byte becomes two chars, high nibble first. Masking before the unsigned shift keeps
		// negative bytes in range: 0xAB (-85) gives indexes 10 and 11, "AB", which is lowered to
		// "ab".
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
		}
		//转换成小写
		return sb.toString().toLowerCase();
	}

	/**
	 * 拍照
	 */
	public static void openCamera(final Activity activity) {
		// With storage mounted, temp_photo.jpg in the storage root is stored in
		// ImageLoader.cacheDir and set as EXTRA_OUTPUT. Every call reuses that file; without
		// storage, no output is set. From Android 7.0 a FileProvider content URI is needed because
		// file: URIs cannot be passed to other apps. The result arrives with request code 303.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (CharUtils.isExternalStorageAvailable()) {
			File fileDir = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
			ImageLoader.getInstance().cacheDir = fileDir;
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				//如果在Android7.0以上,使用FileProvider获取Uri
				uri = FileProvider.getUriForFile(activity, "com.selrilia.dabao.fileProvider", fileDir);
			}
			else {
				uri = Uri.fromFile(fileDir);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		activity.startActivityForResult(intent, 303);
	}

	public static void writeBytesToFile(byte[] image, String imageName) {
		if (image != null) {
			// The file holds a 1/8-scale JPEG re-encode, not the original bytes; failures are
			// silent.
			Bitmap bmp = CharUtils.decodeBitmapFromBytes(image);
			CharUtils.saveBitmap(bmp, imageName);
		}
	}

	/**
	 * 检测存储空间是否足够
	 *
	 * @return
	 */
	public static boolean hasEnoughStorage() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File baseFile = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(baseFile.getPath());
			// 获取SDCard上每个block的SIZE
			// 获取可供程序使用的Block数量
			if ((long) statFs.getBlockSize() * statFs.getAvailableBlocks() / 1024.0 / 1024.0 > 2.0 * 50) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据account 判断是邮箱还是手机号
	 *
	 * @return
	 */
	public static String encode(String account) {
		String type;
		Pattern p;
		Matcher m1;
		Matcher m2;
		String MP_regex = "[0-9]*";
		String Email_regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		p = Pattern.compile(MP_regex);
		Pattern p1 = Pattern.compile(Email_regex);
		m1 = p.matcher(account);
		m2 = p1.matcher(account);
		// All digits or a leading "+" counts as a phone number, a match of the email pattern
		// (bracketed IP hosts included) as mail, and anything else as the third type. [0-9]* also
		// matches "", so an empty account is a phone number; a null account throws.
		if (m1.matches() || account.startsWith("+")) {
			type = "tel";
		}
		else if (m2.matches()) {
			type = "mail";
		}
		else {
			type = "qlink_id";
		}
		return type;
	}

	public static String removeEmoji(final String source){
		if(TextUtils.isEmpty(source)){
			return "";
		}

		// Keeps only chars isEmojiChar rejects. Tab, LF, CR and every surrogate half are dropped
		// too, so "a\nb" becomes "ab"; null or empty gives "".
		final StringBuilder builder = new StringBuilder("");
		char tempChar = ' ';
		for (int i = 0; i < source.length(); ++i) {
			tempChar = source.charAt(i);
			if (!isEmojiChar(tempChar)) {
				builder.append(tempChar);
			}
		}
		return builder.toString();
	}

}

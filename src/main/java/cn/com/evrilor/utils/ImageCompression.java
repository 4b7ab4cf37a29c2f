/*
 * Loads a local image and scales it down toward a target width by whole-number sampling. It then
 * either saves the result as a JPEG file or returns the Bitmap, and can lower JPEG quality until
 * the output fits a size limit. The public compressImage checks its arguments, falls back to
 * defaults and maps the style code onto compressTailorImageFromFile. That method passes the work
 * to saveBitmap or to the quality loop in the private compressImage. The size limit and starting
 * quality are static fields set by the public call, so every instance shares them and the latest
 * call wins.
 */
package cn.com.evrilor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompression {
	/**
	 * 切割压缩
	 */
	public final static int CUT_COMPRESSION = 1;

	/**
	 * 质量压缩
	 */
	public final static int QUALITY_COMPRESSION = 2;

	/**
	 * 切割和质量压缩
	 */
	public final static int QUALITY_AND_CUT_COMPRESSION = 3;

	/**
	 * 保留原图
	 */
	public final static int RESERVE_COMPRESSION = 4;

	/**
	 * 返回图片地址模式
	 */
	public final static int RETURN_STRING_MODE = 1;

	/**
	 * 返回Bitmap模式
	 */
	public final static int RETURN_BITMAP_MODE = 2;

	/**
	 * These static values are read by the static helpers, so each call to the public compressImage
	 * overwrites them for all instances.
	 */
	private static int mPercentage = 100;
	private static int mKbSize = 2048;
	private int mWidth = 480;
	private int mImageCompressionStyleCode = 1;
	private int mReturnMold = 1;
	private static String rotating = "1" ;

	public ImageCompression() {
	}

	/**
	 * 解析本地图片
	 * 
	 * @param path
	 *            图片路径
	 * @param imageCompressionStyleCode
	 *            压缩方式:
	 *            1、切割压缩;2、质量压缩;3、切割后再质量压缩,需要和mKbSize 与 mPercentage 联合使用;4、保存原图
	 * @param width
	 *            宽
	 * @param percentage
	 *            设置压缩质量
	 * @param kbSize
	 *            设置压缩质量最小值
	 *@param returnMold 
	 *            返回模式：1、地址；2、bitmap对象
	 */
	public Object compressImage(String path, int imageCompressionStyleCode,
			int width, int percentage, int kbSize,
			int returnMold) {
		// Returns the error string when the file is missing and an empty string for
		// RESERVE_COMPRESSION. Otherwise it returns a path, a Bitmap or null from
		// compressTailorImageFromFile.
		mWidth = width;
		mImageCompressionStyleCode = imageCompressionStyleCode;
		mPercentage = percentage;
		mKbSize = kbSize;
		mReturnMold = returnMold;
		rotating = rotating;
		
		Object resultObj = null;
		File file = new File(path);
		if (file.exists()) {
			// Out-of-range arguments fall back to defaults: a percentage of 40 becomes 100 and a
			// width of 0 becomes 720. A return mode of 0 passes the check but matches neither mode
			// later, so the result is null.
			if (mKbSize <= 0)
				mKbSize = 2048;
			if (mPercentage < 50) //小于50则恢复为100
				mPercentage = 100;
			if (mWidth <= 0)
				mWidth = 720;
			if (mReturnMold < 0 || mReturnMold > 2)
				mReturnMold = 1;
			
			resultObj = "";
			
			switch (mImageCompressionStyleCode) {
			case CUT_COMPRESSION:
				resultObj = compressTailorImageFromFile(path, mWidth,
						mReturnMold, false);
				break;
			case QUALITY_COMPRESSION:
				// Quality compression still samples the image, but toward a fixed width of 760
				// instead of the width argument.
				resultObj = compressTailorImageFromFile(path, 760,
						mReturnMold, true);
				break;
			// Nothing is decoded here; the result stays the empty string set above.
			case RESERVE_COMPRESSION:

				break;
			case QUALITY_AND_CUT_COMPRESSION:
				resultObj = compressTailorImageFromFile(path, mWidth,
						mReturnMold, true);
				break;
			// Any unknown style code behaves like CUT_COMPRESSION.
			default:
				resultObj = compressTailorImageFromFile(path, mWidth,
						mReturnMold, false);
				break;
			}
		} else {
			resultObj = "Local file does not exist !!";
		}
		return resultObj;
	}

	/**
	 * 压缩/切割图片
	 * 
	 * @param srcPath
	 *            图片地址
	 * @param width
	 *            设置宽度
	 * @param backMold
	 *            返回模式
	 * @param isCompress
	 *            是否压缩质量（true切割后再压缩质量;false只切割,不压缩质量）
	 * @return
	 */
	private static Object compressTailorImageFromFile(String srcPath, int width,
			int backMold, boolean isCompress) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true; // 只读取图片尺寸
		Bitmap bitmap;

		BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		int w = newOpts.outWidth;
		// outWidth is -1 when the bounds decode fails, for example when the file is not an image;
		// the caller then gets null.
		if (w == -1)
			return null;
		newOpts.inJustDecodeBounds = false;

		float ww = width; // 设置缩放的宽度
		// Integer division picks the sample size. A 3000-pixel-wide image with width 480 gives 6.
		// An image narrower than the width gives 0, which is raised to 1 so the image is decoded
		// at full size.
		int be = (int) (w / ww);// 缩放比

		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 占用内存 ,最佳效果
		
		// 位图可以被回收
		newOpts.inPurgeable = true;
		// inInputShareable是否复制一个拷贝，如果是true是共享的，且解析的是第一个图
		newOpts.inInputShareable = true;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		// The second decode reads the pixels with the sample size, and the result is passed
		// through Utils.ImageRotation with the source path before it is saved or returned.
		bitmap = Utils.ImageRotation(srcPath, bitmap);

		// String mode yields a file path and Bitmap mode yields the bitmap; the quality step runs
		// only when isCompress is true.
		if (RETURN_STRING_MODE == backMold) {
			if (isCompress) { // 压缩
				return compressImage(bitmap, mKbSize, mPercentage, backMold);
			} else {
				return saveBitmap(bitmap);
			}
		} else if (RETURN_BITMAP_MODE == backMold) {
			if (isCompress) { // 压缩
				return compressImage(bitmap, mKbSize, mPercentage, backMold);
			} else {
				return bitmap;
			}
		}

		return null;
	}

	/**
	 * 存储图片
	 * 
	 * @param bitmap
	 * @return
	 */
	private static String saveBitmap(Bitmap bitmap) {
		// Writes at quality 100 to a new file under Constant.STORAGE_IMAGE_PATH_STR, named by the
		// current time in milliseconds.
		FileOutputStream b = null;
		String path = null;
		try {
			// 文件
			path = Constant.STORAGE_IMAGE_PATH_STR + System.currentTimeMillis()
					+ ".jpg";
			b = new FileOutputStream(new File(path));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
			b.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (b != null) {
					b.close();
					// Once the file stream was opened, the bitmap is recycled, so the caller must
					// not draw it afterwards and gets only the path.
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * 图片压缩
	 * 
	 * @param image
	 *            压缩目标图
	 * @param kbSizeStr
	 *            设置压缩质量最小值数
	 * @param percentageStr
	 *            设置压缩质量
	 * @param backMold
	 *            返回模式
	 * @return
	 */
	private static Object compressImage(Bitmap image, int kbSizeStr,
			int percentageStr, int backMold) {
		Object obj = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first pass always uses quality 100, whatever percentageStr is; later passes start
		// from percentageStr and step down by 10.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = percentageStr;
		// Example: with percentage 100, a limit of 2048 KB and a 5000 KB first pass, the loop
		// tries 90, 80 and so on until the output is at most 2048 KB or quality reaches 10. The
		// public method raises percentages under 50 to 100, so the loop starts at 50 or higher.
		while (baos.toByteArray().length / 1024 > kbSizeStr && options > 10) { // 循环判断压缩后图片是否大于kbSizeStr(kb),大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}

		if (RETURN_STRING_MODE == backMold) {
			FileOutputStream b = null;
			String path = null;
			try {
				// 文件
				path = Constant.STORAGE_IMAGE_PATH_STR
						+ System.currentTimeMillis() + ".jpg";
				b = new FileOutputStream(new File(path));
				// The file is written by compressing again at the final quality from the loop, not
				// from the bytes in baos. The image is recycled once the stream was opened.
				image.compress(Bitmap.CompressFormat.JPEG, options, b);// 把数据写入文件
				b.flush();
				obj = path;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (b != null) {
						b.close();
						if (image != null) {
							image.recycle();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (RETURN_BITMAP_MODE == backMold) {
			// Bitmap mode returns the decoded bitmap itself; the loop's quality only affected the
			// bytes in baos, which are discarded.
			obj = image;
		}
		return obj;
	}
}

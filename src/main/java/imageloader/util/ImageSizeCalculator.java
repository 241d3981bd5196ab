/*
 * Computes decode sample sizes and scale factors that fit a source image to a target size, while
 * keeping decoded bitmaps within the device's texture limit. The limit is read once from OpenGL
 * when the class loads and kept in maxTextureSize. calculateInSampleSize, adjustSampleSize and
 * computeMaxSampleSize all compare against that limit. With FIT_INSIDE, sampling continues while
 * either side exceeds the target; with CROP, it stops once either side reaches the target.
 */
package imageloader.util;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Image sizing helpers. All sizes are read as width from getWidth() and height from getHeight().
 */
public final class ImageSizeCalculator {

	public static ImageSize maxTextureSize;

	static {
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		/** Suppose that phone should be able to create at lest one Bitmap with width 2048 */
		int maxBitmapSize = Math.max(maxTextureSize[0], 2048);
		ImageSizeCalculator.maxTextureSize = new ImageSize(maxBitmapSize, maxBitmapSize);
	}

	public static int calculateInSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		// Example with source 4000x3000 and target 500x500. FIT_INSIDE gives 4 with powers of two
		// (halves 2000x1500 stop at scale 4), or max(8, 6) = 8 otherwise. CROP gives 4, or min(8,
		// 6) = 6. Any other scale type keeps 1.
		int scale = 1;
		switch (viewScaleType) {
			case FIT_INSIDE:
				if (powerOf2Scale) {
					final int halfWidth = srcWidth / 2;
					final int halfHeight = srcHeight / 2;
					while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) {
						scale *= 2;
					}
				} else {
					scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
				}
				break;
			case CROP:
				if (powerOf2Scale) {
					final int halfWidth = srcWidth / 2;
					final int halfHeight = srcHeight / 2;
					while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) {
						scale *= 2;
					}
				} else {
					scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
				}
				break;
			default:
				break;
		}

		// Integer division yields 0 when the source is smaller than the target, as in 300 / 500;
		// the sample size is then raised to 1.
		if (scale < 1) {
			scale = 1;
		}
		// May raise the size further until the decoded image fits the texture limit.
		scale = adjustSampleSize(srcWidth, srcHeight, scale, powerOf2Scale);
		return scale;
	}

	/**
	 * Returns the factor from source to destination size. Example, FIT_INSIDE with 4000x3000 into
	 * 500x500: widthScale 8 is at least heightScale 6, so the destination is 500x375 and the scale
	 * is 500 / 4000 = 0.125. Without powerOf2Scale, the scale stays 1 unless both sides shrink;
	 * with it, any change on both sides counts.
	 */
	public static float calculateScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		final float widthScale = (float) srcWidth / targetWidth;
		final float heightScale = (float) srcHeight / targetHeight;

		final int destWidth;
		final int destHeight;
		if ((viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale) || (viewScaleType == ViewScaleType.CROP && widthScale < heightScale)) {
			destWidth = targetWidth;
			destHeight = (int) (srcHeight / widthScale);
		} else {
			destWidth = (int) (srcWidth / heightScale);
			destHeight = targetHeight;
		}

		float scale = 1;
		if ((!powerOf2Scale && destWidth < srcWidth && destHeight < srcHeight) || (powerOf2Scale && destWidth != srcWidth && destHeight != srcHeight)) {
			scale = (float) destWidth / srcWidth;
		}

		return scale;
	}

	public static int computeMaxSampleSize(ImageSize imageSize) {
		final int srcWidth = imageSize.getWidth();
		final int srcHeight = imageSize.getHeight();
		final int targetWidth = ImageSizeCalculator.maxTextureSize.getWidth();
		final int targetHeight = ImageSizeCalculator.maxTextureSize.getHeight();

		// Rounds up so the result fits: 5000 pixels against a 2048 limit gives ceil(2.44) = 3.
		final int widthScale = (int) Math.ceil((float) srcWidth / targetWidth);
		final int heightScale = (int) Math.ceil((float) srcHeight / targetHeight);

		return Math.max(widthScale, heightScale);
	}

	public static int adjustSampleSize(int srcWidth, int srcHeight, int scale, boolean powerOf2) {
		final int targetWidth = ImageSizeCalculator.maxTextureSize.getWidth();
		final int targetHeight = ImageSizeCalculator.maxTextureSize.getHeight();

		// Grows by doubling, or by one, until both divided sides are within the limit. For 9000
		// pixels wide with a 4096 limit and a starting scale of 1, this reaches 4 with powers of
		// two or 3 otherwise.
		while ((srcWidth / scale) > targetWidth || (srcHeight / scale) > targetHeight) {
			if (powerOf2) {
				scale *= 2;
			} else {
				scale += 1;
			}
		}

		return scale;
	}

	public static ImageSize resolveTargetSize(ImageAware imageAware, ImageSize maxSize) {
		int imageWidth = imageAware.getWidth();
		int imageHeight = imageAware.getHeight();

		// A view width or height of zero or less falls back to the matching side of maxSize.
		int width = imageWidth <= 0 ? maxSize.getWidth() : imageWidth;
		int height = imageHeight <= 0 ? maxSize.getHeight() : imageHeight;

		return new ImageSize(width, height);
	}
}

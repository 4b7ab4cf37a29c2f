package cn.com.evrilor.utils;

import android.media.MediaRecorder;
import android.widget.ImageView;

import cn.com.evrilor.R;

/**
 * 类说明：录音（AMR）与音量显示
 */
public class RecorderUtil {

	/** 音量图片，由低到高 */
	private static final int[] VOLUME_IMAGES = { R.drawable.amp2, R.drawable.amp3, R.drawable.amp4,
			R.drawable.amp5, R.drawable.amp6 };

	private MediaRecorder recorder;

	/** 开始录音到指定文件 */
	public void start(String path) {
		stop();
		MediaRecorder mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(path);
			mediaRecorder.prepare();
			mediaRecorder.start();
			recorder = mediaRecorder;
		} catch (Exception e) {
			e.printStackTrace();
			mediaRecorder.release();
		}
	}

	/** 停止录音 */
	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	/** 当前音量，0 到约 12 */
	public double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		try {
			return recorder.getMaxAmplitude() / 2700.0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** 按音量显示对应的图片 */
	public void updateDisplay(ImageView imageView, double amplitude) {
		int level = (int) (amplitude / 2);
		if (level < 0) {
			level = 0;
		}
		if (level >= VOLUME_IMAGES.length) {
			level = VOLUME_IMAGES.length - 1;
		}
		imageView.setImageResource(VOLUME_IMAGES[level]);
	}
}

/*
 * Stand-in for an MMAPI (JSR-135) audio player of the phone's media engine, for http locators.
 * realize fetches the whole file through javax.microedition.io.Connector (HttpConnection) and
 * takes its duration from the file:
 * - MP3 (MPEG audio layer III): the sum of its frames' lengths, read from the frame headers;
 * - MP4/M4A: the duration in the movie header box (moov/mvhd);
 * - anything else: the size at 128 kbit/s (16000 bytes a second).
 * It then plays on the media clock of ClockPlayer; no sound device is used, nothing is heard.
 * Its VolumeControl keeps level and mute and reports changes as VOLUME_CHANGED.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.control.VolumeControl;

final class HttpPlayer extends ClockPlayer {

	/** Bit rates (kbit/s) of layer III by bitrate index: MPEG-1, then MPEG-2 and 2.5. */
	private static final int[] MPEG1_BITRATES = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] MPEG2_BITRATES = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	/** Sample rates of MPEG-1 by index; MPEG-2 halves them, MPEG-2.5 quarters them. */
	private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

	private String locator;
	private Volume volume = new Volume();

	HttpPlayer(String locator) {
		this.locator = locator;
	}

	void realizeMedia() throws MediaException {
		byte[] media;
		String type;
		try {
			HttpConnection connection = (HttpConnection) Connector.open(locator);
			try {
				if (connection.getResponseCode() != HttpConnection.HTTP_OK)
					throw new MediaException("HTTP " + connection.getResponseCode() + " for " + locator);
				type = connection.getType();
				InputStream in = connection.openInputStream();
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1)
						out.write(buffer, 0, n);
					media = out.toByteArray();
				} finally {
					in.close();
				}
			} finally {
				connection.close();
			}
		} catch (IOException e) {
			throw new MediaException("cannot fetch " + locator + ": " + e);
		}
		long length = mp4Duration(media);
		if (length != TIME_UNKNOWN) {
			if (type == null)
				type = "audio/mp4";
		} else {
			length = mp3Duration(media);
			if (length != TIME_UNKNOWN) {
				if (type == null)
					type = "audio/mpeg";
			} else {
				length = media.length * 1000000L / 16000;
			}
		}
		synchronized (this) {
			duration = length;
			contentType = type;
		}
	}

	Control[] controls() {
		return new Control[] { volume };
	}

	/** @return microseconds of all layer III frames, or TIME_UNKNOWN if there are none */
	static long mp3Duration(byte[] b) {
		int i = 0;
		// An ID3v2 tag first: 10 header bytes, a synchsafe size, a 10 byte footer if flagged.
		if (b.length >= 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
			i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
			if ((b[5] & 0x10) != 0)
				i += 10;
		}
		long micros = 0;
		int frames = 0;
		while (i + 4 <= b.length) {
			int h = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
			int version = (h >>> 19) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5, 1 reserved
			int layer = (h >>> 17) & 3; // 1 layer III
			int bitrateIndex = (h >>> 12) & 15;
			int rateIndex = (h >>> 10) & 3;
			if ((h >>> 21) != 0x7ff || version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15
					|| rateIndex == 3) {
				i++; // not a frame header: look for the next sync
				continue;
			}
			int rate = SAMPLE_RATES[rateIndex] / (version == 3 ? 1 : version == 2 ? 2 : 4);
			int padding = (h >>> 9) & 1;
			int frameLength;
			int samples;
			if (version == 3) {
				frameLength = 144000 * MPEG1_BITRATES[bitrateIndex] / rate + padding;
				samples = 1152;
			} else {
				frameLength = 72000 * MPEG2_BITRATES[bitrateIndex] / rate + padding;
				samples = 576;
			}
			micros += samples * 1000000L / rate;
			frames++;
			i += frameLength;
		}
		return frames == 0 ? TIME_UNKNOWN : micros;
	}

	/** @return microseconds from the moov/mvhd box, or TIME_UNKNOWN if there is none */
	static long mp4Duration(byte[] b) {
		if (b.length < 8 || b[4] != 'f' || b[5] != 't' || b[6] != 'y' || b[7] != 'p')
			return TIME_UNKNOWN;
		int moov = findBox(b, 0, b.length, "moov");
		if (moov == -1)
			return TIME_UNKNOWN;
		int mvhd = findBox(b, moov, b.length, "mvhd");
		if (mvhd == -1)
			return TIME_UNKNOWN;
		// Full box: version, 3 flag bytes, then creation and modification times (4 or 8 bytes
		// each by version), timescale (4), duration (4 or 8).
		long timescale;
		long units;
		if (b[mvhd] == 1) {
			timescale = readInt(b, mvhd + 20);
			units = readInt(b, mvhd + 24) << 32 | readInt(b, mvhd + 28);
		} else {
			timescale = readInt(b, mvhd + 12);
			units = readInt(b, mvhd + 16);
		}
		return timescale == 0 ? TIME_UNKNOWN : units * 1000000L / timescale;
	}

	/**
	 * Looks for a box of the given type among the boxes from start to end.
	 * @return the offset of its content, or -1
	 */
	private static int findBox(byte[] b, int start, int end, String type) {
		int i = start;
		while (i + 8 <= end) {
			long size = readInt(b, i);
			int header = 8;
			if (size == 1 && i + 16 <= end) {
				size = readInt(b, i + 8) << 32 | readInt(b, i + 12);
				header = 16;
			} else if (size == 0) {
				size = end - i;
			}
			if (new String(b, i + 4, 4).equals(type))
				return i + header;
			if (size < header)
				return -1;
			i += size;
		}
		return -1;
	}

	private static long readInt(byte[] b, int i) {
		return ((long) (b[i] & 0xff) << 24) | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
	}

	/** Level and mute; nothing is heard. */
	private class Volume implements VolumeControl {

		private int level = 100;
		private boolean muted;

		public synchronized int setLevel(int newLevel) {
			newLevel = Math.max(0, Math.min(100, newLevel));
			if (newLevel != level) {
				level = newLevel;
				post(PlayerListener.VOLUME_CHANGED, this);
			}
			return level;
		}

		public synchronized int getLevel() {
			return level;
		}

		public synchronized void setMute(boolean mute) {
			if (mute != muted) {
				muted = mute;
				post(PlayerListener.VOLUME_CHANGED, this);
			}
		}

		public synchronized boolean isMuted() {
			return muted;
		}
	}
}

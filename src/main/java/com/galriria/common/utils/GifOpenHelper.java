package com.galriria.common.utils;

import android.graphics.Bitmap;

import com.galriria.common.ui.GifAction;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads every frame of a GIF (87a or 89a) into full-size bitmaps, each frame drawn over the
 * previous ones as the file's disposal methods say, with its delay in milliseconds. An optional
 * GifAction hears when the first frame is ready (RETURN_FIRST), when all are (RETURN_FINISH) and
 * when the data is not a readable GIF (RETURN_ERROR); it is called on the reading thread.
 */
public class GifOpenHelper {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/** Delays shorter than this are shown as DEFAULT_DELAY, as browsers do. */
	private static final int MIN_DELAY = 20;
	private static final int DEFAULT_DELAY = 100;
	private static final int MAX_CODES = 4096;

	private GifAction action;
	private InputStream in;
	private int status;

	private int width;
	private int height;
	private int[] gct;

	// values of the graphic control extension that applies to the next image
	private int dispose = 0;
	private boolean transparency = false;
	private int transIndex;
	private int delay = 0;

	// what the previous frame asked to be done with its area
	private int lastDispose = 0;
	private int lastX, lastY, lastW, lastH;
	private int[] restoreCopy;

	private int[] canvas;
	private byte[] block = new byte[256];

	private short[] prefix;
	private byte[] suffix;
	private byte[] pixelStack;

	private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private final ArrayList<Integer> delays = new ArrayList<Integer>();

	public GifOpenHelper() {
	}

	public GifOpenHelper(GifAction action) {
		this.action = action;
	}

	/**
	 * Reads the whole GIF from the stream and closes it.
	 * 
	 * @return STATUS_OK, STATUS_FORMAT_ERROR, or STATUS_OPEN_ERROR for a null stream
	 */
	public int read(InputStream is) {
		status = STATUS_OK;
		synchronized (frames) {
			frames.clear();
			delays.clear();
		}
		if (is == null) {
			status = STATUS_OPEN_ERROR;
		} else {
			in = (is instanceof BufferedInputStream) ? is : new BufferedInputStream(is);
			try {
				readHeader();
				if (status == STATUS_OK) {
					readContents();
				}
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			// A file that holds no image at all is no GIF to show.
			if (status == STATUS_OK && getFrameCount() == 0) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		if (action != null) {
			action.parseReturn(status == STATUS_OK ? GifAction.RETURN_FINISH : GifAction.RETURN_ERROR);
		}
		return status;
	}

	public int getFrameCount() {
		synchronized (frames) {
			return frames.size();
		}
	}

	/**
	 * The first frame, or null before one is read.
	 */
	public Bitmap getImage() {
		return getFrame(0);
	}

	/**
	 * Frame n (from 0), or null when there is no such frame.
	 */
	public Bitmap getFrame(int n) {
		synchronized (frames) {
			if (n < 0 || n >= frames.size()) {
				return null;
			}
			return frames.get(n);
		}
	}

	/**
	 * How long frame n (from 0) stays on screen, in milliseconds; -1 when there is no such frame.
	 */
	public int getDelay(int n) {
		synchronized (frames) {
			if (n < 0 || n >= delays.size()) {
				return -1;
			}
			return delays.get(n);
		}
	}

	private void readHeader() {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) read());
		}
		if (!id.toString().startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		// logical screen descriptor
		width = readShort();
		height = readShort();
		int packed = read();
		boolean gctFlag = (packed & 0x80) != 0;
		int gctSize = 2 << (packed & 7);
		read(); // background colour index: disposed areas become transparent instead
		read(); // pixel aspect ratio
		if (status != STATUS_OK || width <= 0 || height <= 0) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		if (gctFlag) {
			gct = readColorTable(gctSize);
		}
		canvas = new int[width * height];
	}

	private void readContents() {
		boolean done = false;
		while (!done && status == STATUS_OK) {
			int code = read();
			switch (code) {
			case 0x2C: // image descriptor
				readImage();
				break;
			case 0x21: // extension
				int label = read();
				if (label == 0xF9) {
					readGraphicControlExt();
				} else {
					// application, comment and plain text extensions carry nothing to show
					skip();
				}
				break;
			case 0x3B: // trailer
				done = true;
				break;
			case 0x00: // stray padding
				break;
			default:
				// -1 (end of data) after at least one frame is a file cut short: keep its frames
				if (code == -1 && getFrameCount() > 0) {
					done = true;
				} else {
					status = STATUS_FORMAT_ERROR;
				}
				break;
			}
		}
	}

	private void readGraphicControlExt() {
		read(); // block size
		int packed = read();
		dispose = (packed & 0x1c) >> 2;
		transparency = (packed & 1) != 0;
		delay = readShort() * 10;
		transIndex = read();
		read(); // block terminator
	}

	private void readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean lctFlag = (packed & 0x80) != 0;
		boolean interlace = (packed & 0x40) != 0;
		int lctSize = 2 << (packed & 7);

		int[] act = lctFlag ? readColorTable(lctSize) : gct;
		if (act == null) {
			status = STATUS_FORMAT_ERROR;
		}
		if (status != STATUS_OK) {
			return;
		}

		byte[] pixels = decodeImageData(iw * ih);
		if (status != STATUS_OK) {
			return;
		}

		// what the previous frame asked to be done with its area
		if (lastDispose == 2) {
			fillRect(lastX, lastY, lastW, lastH, 0);
		} else if (lastDispose == 3 && restoreCopy != null) {
			System.arraycopy(restoreCopy, 0, canvas, 0, canvas.length);
		}
		if (dispose == 3) {
			restoreCopy = canvas.clone();
		}

		// draw this frame's rows over the canvas; transparent pixels let the canvas show through
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				if (iline >= ih) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					default:
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			int y = iy + line;
			if (y < 0 || y >= height) {
				continue;
			}
			int sx = i * iw;
			for (int x = 0; x < iw; x++) {
				int dx = ix + x;
				if (dx >= width) {
					break;
				}
				int index = pixels[sx + x] & 0xff;
				if (transparency && index == transIndex) {
					continue;
				}
				if (index < act.length) {
					canvas[y * width + dx] = act[index];
				}
			}
		}

		Bitmap frame = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
		boolean first;
		synchronized (frames) {
			frames.add(frame);
			delays.add(delay < MIN_DELAY ? DEFAULT_DELAY : delay);
			first = frames.size() == 1;
		}
		if (first && action != null) {
			action.parseReturn(GifAction.RETURN_FIRST);
		}

		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		// a graphic control extension applies to the one image that follows it
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	private void fillRect(int x, int y, int w, int h, int color) {
		for (int row = y; row < y + h && row < height; row++) {
			for (int col = x; col < x + w && col < width; col++) {
				canvas[row * width + col] = color;
			}
		}
	}

	/**
	 * LZW-decodes one image's data sub-blocks into colour indexes; pixels the data does not reach
	 * stay 0.
	 */
	private byte[] decodeImageData(int npix) {
		byte[] pixels = new byte[npix];
		if (prefix == null) {
			prefix = new short[MAX_CODES];
			suffix = new byte[MAX_CODES];
			pixelStack = new byte[MAX_CODES + 1];
		}

		int dataSize = read();
		if (dataSize < 1 || dataSize > 11) {
			status = STATUS_FORMAT_ERROR;
			return pixels;
		}
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
		boolean terminatorRead = false;
		while (pi < npix) {
			if (top == 0) {
				if (bits < codeSize) {
					// load bytes until there are enough bits for a code
					if (count == 0) {
						count = readBlock();
						if (count <= 0) {
							terminatorRead = true;
							break;
						}
						bi = 0;
					}
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;

				if (code > available || code == endOfInformation) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				pixelStack[top++] = (byte) first;
				// a full table is kept as it is until the encoder sends a clear code
				if (available < MAX_CODES) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					if ((available & codeMask) == 0 && available < MAX_CODES) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			top--;
			pixels[pi++] = pixelStack[top];
		}
		// the rest of the data, up to the terminator, holds nothing more to show
		if (!terminatorRead) {
			skip();
		}
		return pixels;
	}

	private int[] readColorTable(int ncolors) {
		byte[] c = new byte[3 * ncolors];
		int n = 0;
		try {
			while (n < c.length) {
				int r = in.read(c, n, c.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
		} catch (IOException e) {
		}
		if (n < c.length) {
			status = STATUS_FORMAT_ERROR;
			return null;
		}
		int[] tab = new int[256];
		for (int i = 0, j = 0; i < ncolors; i++) {
			int r = c[j++] & 0xff;
			int g = c[j++] & 0xff;
			int b = c[j++] & 0xff;
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	/**
	 * Reads the next data sub-block into block.
	 * 
	 * @return its size; 0 for the terminator, -1 when the data ends
	 */
	private int readBlock() {
		int blockSize = read();
		if (blockSize <= 0) {
			return blockSize;
		}
		int n = 0;
		try {
			while (n < blockSize) {
				int r = in.read(block, n, blockSize - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
		} catch (IOException e) {
		}
		if (n < blockSize) {
			status = STATUS_FORMAT_ERROR;
			return -1;
		}
		return n;
	}

	/**
	 * Skips sub-blocks up to and including the block terminator.
	 */
	private void skip() {
		int n;
		do {
			n = readBlock();
		} while (n > 0 && status == STATUS_OK);
	}

	private int read() {
		try {
			return in.read();
		} catch (IOException e) {
			status = STATUS_FORMAT_ERROR;
			return -1;
		}
	}

	private int readShort() {
		int lo = read();
		int hi = read();
		if (lo < 0 || hi < 0) {
			status = STATUS_FORMAT_ERROR;
			return 0;
		}
		return lo | (hi << 8);
	}
}

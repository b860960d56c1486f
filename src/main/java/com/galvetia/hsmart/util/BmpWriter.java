/*
 * Builds a monochrome, one-bit-per-pixel BMP file in memory from pixel colours. Exact Color.WHITE
 * becomes palette index 1 (white) and any other value becomes index 0 (black). The packed rows are
 * written bottom-up, each padded to four bytes.
 */
package com.galvetia.hsmart.util;

import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BmpWriter {

	public static byte[] toBmpBytes(int[] pixels, int width, int height) throws IOException {
		final int DWORD = 4;
		final int BPP = 1;
		// row padding to a 4-byte boundary (1 bit per pixel)
		final int padding = (DWORD - ((width * BPP) / 8) % DWORD) % DWORD;
		final int FILE_HEADERS_SIZE = 14;
		final int DIB_HEADERS_SIZE = 40;
		final int bitmapDataStart = FILE_HEADERS_SIZE + DIB_HEADERS_SIZE + (4 * 2);// 54 + 8 = 62
		// Each row takes width / 8 bytes plus padding; for width 16 and height 2 that is 2 + 2
		// bytes per row, so the file is 62 + 2 * 4 = 70 bytes.
		final int fileSize = bitmapDataStart + (height * (width / 8 + padding));
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(fileSize);
		DataOutputStream outStream = new DataOutputStream(byteStream);

		// bmp header
		outStream.writeByte(0x42);// B
		outStream.writeByte(0x4d);// M
		// DataOutputStream writes integers big-endian, so header values pass through reverseBytes
		// to land in the little-endian order that BMP fields use.
		outStream.writeInt(reverseBytes(fileSize));
		outStream.writeInt(0x00);

		outStream.writeInt(reverseBytes(bitmapDataStart));// start position of
															// bitmap data

		// dib header
		outStream.writeInt(reverseBytes(DIB_HEADERS_SIZE));
		outStream.writeInt(reverseBytes(width));
		outStream.writeInt(reverseBytes(height));
		outStream.writeShort(0x100);// color planes = 1 (little-endian)

		outStream.writeShort(0x100);// bits per pixel = 1 (little-endian)

		
		// compression
		outStream.writeInt(0x0000);
		// image size, resolutionH, resolutionV, color used, important colors
		outStream.writeInt(0x0000);
		outStream.writeInt(0x0000);
		outStream.writeInt(0x0000);
		outStream.writeInt(0x0000);
		outStream.writeInt(0x0000);

		// palette = color table
		// 2 color
		outStream.writeInt(0x00000000);// black
		
		// Overwrites the caller's array in place with palette indexes, so after this call pixels
		// no longer holds colours.
		for(int i = 0 ; i < width * height ;) {
			if(pixels[i] == Color.WHITE){
				pixels[i] = 1;
			}else{
				pixels[i] = 0;
			}
			i++;
		}
		
		byte[] packedData = new byte[width * height / 8];
		for (int i = 0; i < packedData.length; i++) {
			for (int bit = 0; bit < 8; bit++) {
				// The first pixel of each group of eight goes to the high bit; pixels
				// 1,0,0,0,0,0,0,1 pack to 0x81.
				packedData[i] |= pixels[(i * 8 + bit)] << (7-bit);
			}
		}

		// bmp rows are stored bottom-up
		byte[] flippedPackedData = new byte[packedData.length];
		final int bytesPerRow = width / 8;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < bytesPerRow; j++) {
				// Output row i takes input row height - 1 - i; with height 3, output row 0
				// receives the last input row.
				flippedPackedData[i * bytesPerRow + j] = packedData[(height - 1 - i) * bytesPerRow + j];
			}
		}
		// white palette entry
		outStream.write(0xff);
		outStream.write(0xff);
		outStream.write(0xff);
		outStream.write(0xff);
		
		// each row, then its padding to a 4-byte boundary
		for (int i = 0; i < height; i++) {
			outStream.write(flippedPackedData, i * bytesPerRow, bytesPerRow);
			outStream.write(new byte[padding]);
		}

		byte[] buffer = byteStream.toByteArray();
		byteStream.close();

		// Compares the written length with the size computed up front, the same value that went
		// into the header's file-size field.
		if (buffer.length != fileSize) {
			throw new RuntimeException("bad math");
		}

		return buffer;
	}

	/**
	 * Swaps the byte order, so 62 (0x0000003E) becomes 0x3E000000 and writeInt then emits 3E 00 00
	 * 00.
	 */
	private static int reverseBytes(int i) {
		byte byte0, byte1, byte2, byte3;
		byte0 = (byte) (i & 0xff);
		byte1 = (byte) ((i >> 8) & 0xff);
		byte2 = (byte) ((i >> 16) & 0xff);
		byte3 = (byte) ((i >> 24) & 0xff);
		return ((byte0 & 0xff) << 24) | ((byte1 & 0xff) << 16) | ((byte2 & 0xff) << 8) | ((byte3 & 0xff) << 0);
	}

}

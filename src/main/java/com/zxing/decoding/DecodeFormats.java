package com.zxing.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * The formats the scanner decodes, and the mark it puts on answer-card frames.
 */
public final class DecodeFormats {

    /**
     * ZXing has no answer-card format. A photographed answer card is handed on in a Result
     * marked with this format, which the scanner never decodes (see {@link #defaults()}).
     */
    public static final BarcodeFormat ANSWERCARD = BarcodeFormat.MAXICODE;

    private DecodeFormats() {
    }

    /** QR codes and the common product/1D codes; never {@link #ANSWERCARD}. */
    public static Vector<BarcodeFormat> defaults() {
        Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.CODE_39);
        return formats;
    }
}

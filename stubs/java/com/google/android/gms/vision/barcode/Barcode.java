// Stand-in for Google Mobile Vision's Barcode (not available here): the text of one decoded code.
package com.google.android.gms.vision.barcode;

public class Barcode {

    /**
     * The only field here; Mobile Vision's Barcode also carries rawValue and format.
     */
    public String displayValue;
}

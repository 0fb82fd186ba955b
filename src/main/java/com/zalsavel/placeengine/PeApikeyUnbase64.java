/*
 * Converts Base64 text into bytes by looking up each character's 6-bit value, packing the values
 * into a bit accumulator and emitting a byte each time eight or more bits are pending.
 */
package com.zalsavel.placeengine;

import java.util.ArrayList;

/**
 * Class for decoding Base64 <br>
 */
public class PeApikeyUnbase64{
    private final static int BAD = -1;
    private final static int END = -2;

    /**
     * Indexed by character code 0-127: entries hold a 6-bit value, BAD for characters that make
     * unBase64 throw, or END for the character that stops decoding.
     */
    private final static int[] base64val = {
        BAD,BAD,BAD,BAD,BAD,BAD,BAD,BAD,BAD,BAD,    /* 0-9 */
        BAD,BAD,BAD,BAD,BAD,BAD,BAD,BAD,BAD,BAD,    /* 10-19 */
        BAD,BAD,BAD,BAD,BAD,BAD,BAD,BAD,BAD,BAD,    /* 20-29 */
        BAD,BAD,BAD,BAD,BAD,BAD,BAD,BAD,BAD,BAD,    /* 30-39 */
        BAD,BAD,BAD,62,BAD,BAD,BAD,63,52,53,        /* 40-49 */
        54,55,56,57,58,59,60,61,BAD,BAD,            /* 50-59 */
        BAD,END,BAD,BAD,BAD,0,1,2,3,4,              /* 60-69 */
        5,6,7,8,9,10,11,12,13,14,                   /* 70-79 */
        15,16,17,18,19,20,21,22,23,24,              /* 80-89 */
        25,BAD,BAD,BAD,BAD,BAD,BAD,26,27,28,        /* 90-99 */
        29,30,31,32,33,34,35,36,37,38,              /* 100-109 */
        39,40,41,42,43,44,45,46,47,48,              /* 110-119 */
        49,50,51,BAD,BAD,BAD,BAD,BAD                /* 120-127 */
    };

    public byte[] unBase64(String inData) throws Exception {
        int c = 0;
        int szBuff = 0;

        ArrayList<Integer> buff = new ArrayList<Integer>();

        for (int i = 0 ; i < inData.length() ; i++) {
            int val = base64val[inData.charAt(i)];
            if (val == BAD) {
                Exception e = new Exception("This string is not Base64.");
                throw e;
            }
            else if (val == END) {
                // Decoding stops at the first END character; everything after it is ignored.
                break;
            }
            else {
                // Each character adds 6 bits and at most one byte is emitted per character.
                // Example: after two characters 12 bits are pending, so c >> 4 yields the first
                // byte and 4 bits remain; four characters yield three bytes, and leftover bits
                // under eight at the end are dropped.
                c = (c << 6) | val;
                szBuff += 6;
                if (szBuff >= 8) {
                    buff.add(new Integer((c >> (szBuff - 8)) & 0xff));
                    szBuff -= 8;
                }
            }
        }

        byte[] ans = new byte[buff.size()];
        for (int i = 0 ; i < buff.size() ; i++){
            ans[i] = buff.get(i).byteValue();
        }
        return ans;
    }
}

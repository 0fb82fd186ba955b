/*
 * Encodes strings to Shift_JIS bytes and compares or classifies characters by those byte values.
 * toCode packs a character's one or two bytes into a single int with the lead byte in the high
 * eight bits. isMultiByteCode, toLowerCase, isLowerCase and isAlphabet reduce a packed code to its
 * lead byte before testing it. compareTo compares raw unsigned bytes. compareToIgnoreCase walks
 * the same bytes, folds ASCII letters to lower case, and, when two letters match, breaks the tie
 * by their case.
 */
package com.zalsavel.util;

import java.io.UnsupportedEncodingException;

public class SjisUtils {
    
    /**
     * StringをSJIS文字に変換します
     * utilityクラス
     */
    public static byte[] toSjis(String value) {
        try {
            if (value == null) {
                // A null string becomes an empty array, so the comparisons treat null like "".
                return new byte[0];
            }
            return value.getBytes("SJIS");
        } catch (UnsupportedEncodingException e) {
            Log.e("StringConverter","Exception",e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * CharからSJISコードに変換します
     * @param value
     * @return SJISコード
     */
    public static int toCode(char value) {
        byte[] data = SjisUtils.toSjis(String.valueOf(value));
        // Masking with 0xFF makes the byte unsigned, so 'A' gives 0x41.
        int code = data[0]&0xFF;
        if (data.length >= 2) {
            // 2バイト文字の場合の処理
            code = (code << 8) | (data[1]&0xFF);
        }
        return code;
    }

    /**
     * String値が辞書順でstrと比較してどちらが高いかを比較します
     * 
     * <dd>半角英数字の辞書順は(０１２…９Ａ…Ｚａ…ｚｱｲｳｴｵ…ｺｻｼｽｾｿ…ﾓﾔﾕﾊﾋ…ﾝ)となります
     * @param value 比較する文字列
     * @param str 文字列
     * @return 0よりも大きい場合value,0よりも小さい場合めstr,同じ場合0が返ります
     */
    public static int compareTo(String value, String str) {
        byte[] sjis = SjisUtils.toSjis(value);
        byte[] array = SjisUtils.toSjis(str);
        int i = 0;
        for(; i < sjis.length; i++){
            if (array.length <= i) {
                // value is longer than str with an equal prefix, so its next byte is returned;
                // "ab" against "a" gives 0x62.
                return 0xFF&sjis[i];
            }
            int num = (0xFF&sjis[i]) - (0xFF&array[i]);
            if (num != 0) {
                return num;
            }
        }
        if (i < array.length) {
            // str is longer with an equal prefix, so the result is negative; "a" against "ab"
            // gives -0x62.
            return -(0xFF&array[i]);
        }
        return 0;    
    }
    
    /**
     * 2byte以上を含む文字かどうかを調べます
     * @param value
     * @return true:2byte文字を含む
     * false:2byte文字を含まない
     */
    public static boolean isMultiByteCode(char value) {
        int code = SjisUtils.toCode(value);
        return SjisUtils.isMultiByteCode(code);
    }
    
    public static boolean isMultiByteCode(int value) {
        // Only the lead byte is tested, so 0x82A0 is reduced to 0x82, which falls in the first
        // range.
        if (value > 0x00FF) {
            value = value >> 8;
        } else  {
            value = value&0xFF;
        }
        if ((0x81 <= value && value <= 0x9f) ||    
                (0xe0 <= value && value <= 0xfc)) {
            // SJISの2バイト文字の先頭バイトの場合
            return true;
        } 
        return false;        
    }    
    
    /**
     * SJISコード(0～0x00ff)を小文字に変換します
     * @param value
     * @return
     */
    public static int toLowerCase(int value) {
        if (value > 0x00FF) {
            value = value >> 8;
        } else  {
            value = value&0xFF;
        }
        
        // 大文字から小文字に変換
        if ('A' <= value && value <= 'Z'){
            // 'C' (0x43) becomes 0x63 'c'; a packed two-byte code comes back as its lead byte
            // alone.
            value = value - 'A' + 'a';
        }
        return value;
    }
    
    /**
     * 半角の小文字かどうかを判断します
     * @param value 半角文字のSJISコード
     * @return 小文字の場合trueが、そうでない場合falseが返ります
     */
    public static boolean isLowerCase(int value) {
        if (value > 0x00FF) {
            value = value >> 8;
        } else  {
            value = value&0xFF;
        }
        if ('a' <= value && value <= 'z'){
            // 小文字の場合
            return true;
        } 
        return false;
        
    }
    
    /**
     * 半角の大文字かどうかを判断します
     * @param value 半角文字のSJISコード
     * @return 大文字の場合trueが、そうでない場合falseが返ります
     */    
    public static boolean isUpperCase(int value) {
        // This is the negation of isLowerCase, so it is true for every byte outside 'a'..'z',
        // digits included.
        return !isLowerCase(value);
    }
    
    /**
     * 半角のアルファベットかどうかを判断します
     * @param value 半角文字のSJISコード
     * @return アルファベットの場合trueが、そうでない場合はfalseが返ります
     */
    public static boolean isAlphabet(int value) {
        // Two-byte lead bytes are rejected first, so only single-byte codes reach the letter
        // ranges.
        if (!isMultiByteCode(value)) {
            if (value > 0x00FF) {
                value = value >> 8;
            } else  {
                value = value&0xFF;
            }
            if ('A' <= value && value <= 'Z'){
                // アルファベットの場合
                return true;
            } else if ('a' <= value && value <= 'z'){
                // アルファベットの場合
                return true;
            }
        }
        return false;        
    }    
    
    
    /**
     * String値が辞書順でstrと比較してどちらが高いかを比較します
     * アルファベットは(A,B,C…Z,a,b,c…z)となります
     * @param value 比較する文字列
     * @param str 文字列
     * @return 0よりも大きい場合value,0よりも小さい場合めstr,同じ場合0が返ります
     */

    public static int compareToIgnoreCase(String value, String str){
        byte[] sjis = SjisUtils.toSjis(value);
        byte[] array = SjisUtils.toSjis(str);
        int i = 0;
        for( ; i < sjis.length; i++){
            int pre = 0xFF&sjis[i];
            if (array.length <= i) {
                return pre;
            }
            int next = 0xFF&array[i];
            int num = 0;
            // If str's byte starts a two-byte character, the following byte is packed into next.
            if (isMultiByteCode(next)) {
                next = next << 8;
                next = next | (0xFF&array[i+1]);
            }
            if (isMultiByteCode(pre)) {
                pre = pre << 8;
                pre = pre | (0xFF&sjis[i+1]);
                // i is advanced past value's trailing byte, so the next pass starts at its
                // following character.
                i++;
            }
            // Two-byte characters and non-letters compare by their raw packed codes, so 'B'
            // against '1' gives 0x42 - 0x31 = 17.
            if (isMultiByteCode(pre) || isMultiByteCode(next) || 
                    !isAlphabet(pre) || !isAlphabet(next)) {
                num = pre - next;
                if (num != 0) {
                    return num;
                }
                continue;
            }
            // Folding both letters means 'B' against 'a' compares 'b' with 'a' and returns 1.
            pre = toLowerCase(pre);
            next = toLowerCase(next);
            num = pre - next;
            if (num != 0) {
                return num;
            }
            // The letters are equal ignoring case, so their case decides: "A" against "a" returns
            // 0x41 - 0x61 = -32, and "a" against "A" returns +32, putting upper case first.
            if (isLowerCase(sjis[i]) && isLowerCase(array[i])) {
                continue;
            } else if(isUpperCase(sjis[i]) && isUpperCase(array[i])) {
                continue;
            } else if(isUpperCase(sjis[i]) && isLowerCase(array[i])) {
                return sjis[i] - array[i];
            } else if(isLowerCase(sjis[i]) && isUpperCase(array[i])) {
                return -(array[i] - sjis[i]);
            }
        }
        if (i < array.length) {
            // str has bytes left after value ends, so the result is negative.
            return -(0xFF&array[i]);
        }
        return 0;    
    }
    
}

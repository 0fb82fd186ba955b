/*
 * Validates and unpacks a Base64 API key into a list of PeApikeyInfo items. decode first turns the
 * text into bytes with PeApikeyUnbase64, then checks an 8-byte header (key id, length, security
 * type, checksum). It verifies the checksum over everything after the header and optionally
 * XOR-unmasks the data in place. Finally it walks tag-length-value records, turning each known tag
 * into a typed PeApikeyInfo subclass. The private helpers read big-endian integers and return -1
 * when the array is too short, which decode treats as a header failure.
 */
package com.zalsavel.placeengine;

import java.util.ArrayList;

/**
 * Class for decoding API key  <br>
 */
public class PeApikeyDecoder {

    /**
     * Single-bit masks at bits 13, 14 and 15 (0x2000, 0x4000, 0x8000), all inside the 16-bit
     * contract value that decode reads.
     */
    public static final int APIKEY_CONTRACT_FEEDBACK = 0x0001 << 13;
    public static final int APIKEY_CONTRACT_ONLINE = 0x0001 << 14;
    public static final int APIKEY_CONTRACT_INDOOR = 0x0001 << 15;

    /*
     * PlaceEngine APIキーを示すID
     */
    private static final int APIKEY_PLACEENGINE = 1;
    /**
     * Values of the security type word at bytes 4-5; any other value makes decode throw.
     */
    private static final int SECURITY_PLAIN = 1;
    private static final int SECURITY_XOR = 2;
    /**
     * An XOR-masked key carries a 4-byte seed right after the 8-byte header, so its records start
     * at byte 12 instead of 8.
     */
    private static final int SECHDR_XOR_SIZE = 4;
    private static final int KEY_HEADER_SIZE = 8;

    /**
     * 2byte, ビッグエンディアンのintへの変換
     **/
    private static int twoBytes2Int(byte[] input, int offset) {
        // Returns -1 instead of throwing when fewer than two bytes remain; real results are 0 to
        // 0xFFFF, so -1 cannot be mistaken for a value.
        if (input.length < offset + 2) { return -1; }
        int result = input[offset] & (0xff);
        result <<= 8;
        result |= (input[offset+1]) & 0xff;

        return result;
    }

    /**
     *  4byte, ビッグエンディアンのintへの変換
     */
    private static int fourBytes2Int(byte[] input, int offset) {
        if (input.length < offset + 4) { return -1; }

        // The & 0xff masks undo byte sign extension before each byte is shifted in, most
        // significant byte first.
        int result = input[offset] & 0xff;
        result <<= 8;
        result |= (input[offset + 1]) & 0xff;
        result <<= 8;
        result |= (input[offset + 2]) & 0xff;
        result <<= 8;
        result |= (input[offset + 3]) & 0xff;

        return result;
    }

    /**
     * チェックサムチェック
     */
    private static boolean sumCheck(byte[] byte_array) {
        // Needs the header plus at least one data byte; bytes 6-7 hold the expected checksum.
        if (byte_array.length < KEY_HEADER_SIZE + 1) { return false; }

        // チェックサムの値を取得
        int sum = twoBytes2Int(byte_array, KEY_HEADER_SIZE - 2);

        //取得した値をチェック
        int calcsum = 0;
        int i;

        // Sums big-endian 16-bit words from byte 8 onward; when an odd byte is left over, i points
        // at it after the loop and it is added as is, unshifted.
        for (i = KEY_HEADER_SIZE ; i < (byte_array.length - 1) ; i += 2) {
        //残りが１byteになるまで２byteのWordの単位で加算
            calcsum += twoBytes2Int(byte_array, i);
        }

        if ((byte_array.length - KEY_HEADER_SIZE) % 2 == 1) {
        //バイト数が奇数の場合
            calcsum += byte_array[i] & 0xff;
        }

        // Two folds add the carries above bit 16 back into the low word, then the complement is
        // compared with the stored value. Example: data bytes 01 02 03 sum to 0x0102 + 0x03 =
        // 0x0105, so the stored checksum must be 0xFEFA.
        calcsum = (calcsum & 0xffff) + (calcsum >> 16);

        return (~((calcsum & 0xffff) + (calcsum >> 16)) & 0xffff) == sum;
    }

    /**
     * XORを取るコード。
     * もとの配列のデータ部分をXORする。
     */
    private static byte[] Xor(byte[] byte_array) {
        //ヘッダ直後の4byteをシードとして抽出する。
        int seed = fourBytes2Int(byte_array, KEY_HEADER_SIZE);
        //下位24bitを上位8bitの値だけ右シフトしたものをキーとする。
        seed = (seed & 0x00ffffff) >> (seed >> 24 & 0xff);

        //シード以降のデータを最後までXORする。
        for (int j = KEY_HEADER_SIZE + SECHDR_XOR_SIZE ; j < byte_array.length ; j++) {
            // The key comes from the 4-byte seed at bytes 8-11: its low 24 bits shifted right by
            // its top byte, e.g. seed 0x02000010 gives 0x10 >> 2 = 0x4. The compound ^= narrows to
            // byte, so only the key's low 8 bits alter each byte. The array is changed in place
            // and the same array is returned.
            byte_array[j] ^= seed;
        }

        return byte_array;

    }

    /**
     * APIキーをデコードする
     */
    public static ArrayList<PeApikeyInfo> decode(String encoded) throws Exception {
        // Any failure ends with an Exception whose message names the failed step; no partial list
        // is returned.
        ArrayList<PeApikeyInfo> result = new ArrayList<PeApikeyInfo>();
        byte[] byte_array;
        int offset;
        PeApikeyUnbase64 unbase64_key = new PeApikeyUnbase64();
        /**
         * Base64のデコード
         */
        try {
            byte_array = unbase64_key.unBase64(encoded);
        } catch (Exception e) {
            throw new Exception("Base64 decode failed.");
        }
        /*
         * PlaceEngine APIキーのチェック
         */
        if (twoBytes2Int(byte_array, 0) != APIKEY_PLACEENGINE) {
            // A key id other than 1, or an input under two bytes (twoBytes2Int returns -1), is
            // rejected here.
            throw new Exception("this is not PlaceEngine API key.");
        }
        // The length word is only checked for readability; its value is not used afterwards.
        int contents_len = twoBytes2Int(byte_array, 2);
        if (contents_len < 0) {
            throw new Exception("security header decode failed.");
        }

        int security_type = twoBytes2Int(byte_array, 4);
        if (security_type < 0) {
            throw new Exception("security header decode failed.");
        }

        /*
         * チェックサム
         */
        if (!sumCheck(byte_array)) {
            // The checksum runs before XOR unmasking, so it covers the masked bytes as stored.
            throw new Exception("check sum unmatched.");
        }

        /*
         * データ部のデコード
         */
        switch (security_type) {
            case SECURITY_PLAIN:
                /**
                 *  暗号化なし
                 */
                offset = KEY_HEADER_SIZE;
                break;

            case SECURITY_XOR:
                /**
                 *  XOR暗号化されたデータを復号する
                 */
                offset = KEY_HEADER_SIZE + SECHDR_XOR_SIZE;
                byte_array = Xor(byte_array);

                break;

            default:
                throw new Exception("undefined encode type.");
        }

        // 各項目は タグ(1byte)、長さ(1byte)、値 の順に並ぶ
        int data_len;
        // Each record is a tag byte, a length byte, then that many value bytes. The loop runs only
        // while more than three bytes remain after offset, so fewer trailing bytes are left
        // unread.
        while (offset + 3 < byte_array.length) {
            PeApikeyInfo my_info;
            int type = byte_array[offset];
            data_len = byte_array[offset + 1] & 0xff;

            if (data_len == 0) {
                throw new Exception("tag length must not be 0.");
            }

            // 要求されたタグの値の取得
            byte[] tmp2_array = new byte[data_len];

            // A length that runs past the array end is rejected before copying.
            if (byte_array.length < offset + 2 + data_len) {
                throw new Exception("data array size unmatched.");
            }

            System.arraycopy(byte_array, offset + 2, tmp2_array, 0, data_len);

            switch (type) {
                case PeApikeyInfo.APIKEY_INFO_CONTRACT:
                    // The contract value must be exactly two bytes, read big-endian, e.g. 0x80
                    // 0x00 gives 0x8000, the APIKEY_CONTRACT_INDOOR bit.
                    if (data_len != 2) {
                        throw new Exception("contract value must be 16bit integer.");
                    }
                    my_info = new PeApikeyInfoContractType(new Integer(twoBytes2Int(tmp2_array,0)));  
                    result.add(my_info);
                    break;
                case PeApikeyInfo.APIKEY_INFO_COMPANYNAME:
                    String companyName;
                    try {
                        companyName = new String(tmp2_array,"UTF-8");
                    } catch (Exception e) {
                        throw new Exception("company name must be UTF-8 string.");
                    }
                    my_info = new PeApikeyInfoOrgname(companyName);  
                    result.add(my_info);
                    break;
                case PeApikeyInfo.APIKEY_INFO_APPLICATIONNAME:
                    String applicationName;
                    try {
                        applicationName = new String(tmp2_array,"UTF-8");
                    } catch (Exception e) {
                        throw new Exception("application name must be UTF-8 string.");
                    }
                    my_info = new PeApikeyInfoAppname(applicationName);  
                    result.add(my_info);
                    break;
                default:
                    // An unknown tag aborts the whole decode rather than being skipped.
                    throw new Exception("invalid info type.");
            }

            // Advance past tag, length and value, e.g. a 2-byte contract record moves offset by 4.
            offset += 2 + data_len;
        }

        return result;
    }
}

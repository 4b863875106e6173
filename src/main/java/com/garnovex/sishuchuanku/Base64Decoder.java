/*
 * Decodes standard Base64 text into bytes, using a 128-entry lookup table that the static
 * initializer builds once. decode takes four characters per group, turns each into a 6-bit value
 * and packs the group into up to three bytes. It throws IllegalArgumentException for a bad length
 * or an illegal character.
 */
package com.garnovex.sishuchuanku;

public final class Base64Decoder {
    private static char[] alphabet = new char[64];
    private static byte[] decodeTable;

    private Base64Decoder() {
    }

    public static byte[] decode(String data) {
        char[] inChars = data.toCharArray();
        int iLen = inChars.length;
        // Input must be made of whole 4-character groups, so a length of 10 is rejected before any
        // decoding.
        if(iLen % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        } else {
            // Trailing '=' padding is dropped so that oLen counts only real bytes; for example, 8
            // characters ending in '==' give iLen 6 and oLen 4.
            while(iLen > 0 && inChars[iLen - 1] == 61) {
                --iLen;
            }

            int oLen = iLen * 3 / 4;
            byte[] out = new byte[oLen];
            int i = 0;
            int opos = 0;

            while(i < iLen) {
                char ig0 = inChars[i++];
                char ig1 = inChars[i++];
                char ig2;
                char ig3;
                // A short last group is filled with 'A', whose value 0 adds no bits, and the opos
                // < oLen checks below keep those filler bytes out of the result.
                if(i < iLen) {
                    ig2 = inChars[i++];
                } else {
                    ig2 = 65;
                }

                if(i < iLen) {
                    ig3 = inChars[i++];
                } else {
                    ig3 = 65;
                }

                // Characters above 127 are rejected before the 128-entry table is indexed, and
                // table entries of -1 mark characters outside the alphabet.
                if(ig0 <= 127 && ig1 <= 127 && ig2 <= 127 && ig3 <= 127) {
                    byte b0 = decodeTable[ig0];
                    byte b1 = decodeTable[ig1];
                    byte b2 = decodeTable[ig2];
                    byte b3 = decodeTable[ig3];
                    if(b0 >= 0 && b1 >= 0 && b2 >= 0 && b3 >= 0) {
                        int c1 = b1 & 15;
                        int c2 = b2 & 3;
                        int o2 = c2 << 6 | b3;
                        // The first byte is all six bits of b0 plus the top two bits of b1. The
                        // second is b1's low four bits plus b2's top four, and the third is b2's
                        // low two bits plus all of b3.
                        out[opos++] = (byte)('\uffff' & b0 << 2 | b1 >>> 4);
                        if(opos < oLen) {
                            out[opos++] = (byte)('\uffff' & (c1 << 4 | b2 >>> 2));
                        }

                        if(opos < oLen) {
                            out[opos++] = (byte)('\uffff' & o2);
                        }
                    } else {
                        throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
                    }
                } else {
                    throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
                }
            }

            return out;
        }
    }

    static {
        char c = 65;

        for(int length = 0; c <= 90; ++length) {
            alphabet[length] = c;
            c = (char)(c + 1);
        }

        c = 97;

        for(int length = 26; c <= 122; ++length) {
            alphabet[length] = c;
            c = (char)(c + 1);
        }

        c = 48;

        for(int length = 52; c <= 57; ++length) {
            alphabet[length] = c;
            c = (char)(c + 1);
        }

        int length1 = 62;
        alphabet[length1++] = 43;
        alphabet[length1++] = 47;
        decodeTable = new byte[128];

        // Every slot starts at -1, so any character not in the alphabet fails the b >= 0 check in
        // decode.
        for(int i = 0; i < decodeTable.length; ++i) {
            decodeTable[i] = -1;
        }

        for(int i = 0; i < 64; ++i) {
            decodeTable[alphabet[i]] = (byte)i;
        }

    }
}

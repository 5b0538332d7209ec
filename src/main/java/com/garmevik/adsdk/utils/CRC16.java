/*
 * Computes 16-bit cyclic redundancy checks over bytes in two independent ways. An instance keeps a
 * running 16-bit register in value, fed one byte at a time by update and cleared by reset, so
 * callers must reset before a new message and read value after the last byte. The static toCrc
 * takes a whole array at once, starts its own register at zero and walks a 256-entry lookup table,
 * so it shares no state with instances. The two paths use different shift structures, and nothing
 * ties one result to the other.
 */
package com.garmevik.adsdk.utils;

public class CRC16 {
	
	
    /**
     * Running 16-bit register that update leaves in 0..0xFFFF; being public, a caller may read it
     * directly or seed it with a start value before feeding bytes.
     */
    public int value = 0;

    /**
     * Shifts the byte's eight bits, most significant first, into the bottom of the register;
     * whenever the bit leaving position 15 was set, the shifted register is XORed with 0x1021.
     */
    public void update(byte data) {
        // The byte is sign-extended into an int, but after each shift only bit 8 is read, and that
        // bit always holds one of the original eight bits, so negative bytes need no masking.
        int buf = data;
        for( int count = 7; count >= 0; count-- ) {
            // Each left shift moves the next lower data bit into position 8: bit 7 on the first
            // pass, bit 0 on the last. For data 0x40 the second pass is the first to yield 1 (buf
            // becomes 0x100), and every other pass yields 0.
            buf <<= 1;
            int bit = buf >>> 8 & 1;
            // Tests the register's top bit before shifting; that is the bit pushed out, and it
            // decides whether the XOR applies.
            if ( ( value & 0x8000 ) != 0 ) {
                // Addition binds tighter than XOR, so this is ((value << 1) + bit) ^ 0x1021; the
                // shift leaves bit 0 clear, so adding bit cannot carry.
                value = ( value << 1) + bit ^ 0x1021;
            } else {
                value = ( value << 1) + bit;
            }
        }
        // Bits above 15 pile up over the eight steps, reaching at most 24 bits, but no step moves
        // them down into the low 16 bits, so one mask at the end is enough and the int cannot
        // overflow.
        value &= 0xffff;
    }

    /**
     * Needed between messages, since update keeps accumulating into whatever value holds.
     */
    public void reset() {
        value = 0;
    }

    /**
     * Table-driven checksum over the whole array with an initial register of zero. An empty array
     * returns 0, and a null array throws NullPointerException at data.length. The result is cast
     * to short, so any register value of 0x8000 or more comes back negative; callers comparing it
     * with an unsigned 16-bit value must mask with 0xFFFF.
     */
    public static short toCrc(byte[] data) {
        // The table is rebuilt on every call; entry k is the value XORed into the shifted register
        // when the register's high byte XOR the input byte equals k.
        char[] wCRCTabel = new char[256]; 
                wCRCTabel[0] = 0 ; 
                wCRCTabel[1] = 0x1021; 
                wCRCTabel[2] = 0x2042; 
                wCRCTabel[3] = 0x3063; 
                wCRCTabel[4] = 0x4084; 
                wCRCTabel[5] = 0x50a5; 
                wCRCTabel[6] = 0x60c6; 
                wCRCTabel[7] = 0x70e7; 
                wCRCTabel[8] = 0x8108; 
                wCRCTabel[9] = 0x9129; 
                wCRCTabel[10] = 0xa14a; 
                wCRCTabel[11] = 0xb16b; 
                wCRCTabel[12] = 0xc18c; 
                wCRCTabel[13] = 0xd1ad; 
                wCRCTabel[14] = 0xe1ce; 
                wCRCTabel[15] = 0xf1ef; 
                wCRCTabel[16] = 0x1231; 
                wCRCTabel[17] = 0x0210; 
                wCRCTabel[18] = 0x3273; 
                wCRCTabel[19] = 0x2252; 
                wCRCTabel[20] = 0x52b5; 
                wCRCTabel[21] = 0x4294; 
                wCRCTabel[22] = 0x72f7; 
                wCRCTabel[23] = 0x62d6; 
                wCRCTabel[24] = 0x9339; 
                wCRCTabel[25] = 0x8318; 
                wCRCTabel[26] = 0xb37b; 
                wCRCTabel[27] = 0xa35a; 
                wCRCTabel[28] = 0xd3bd; 
                wCRCTabel[29] = 0xc39c; 
                wCRCTabel[30] = 0xf3ff; 
                wCRCTabel[31] = 0xe3de; 
                wCRCTabel[32] = 0x2462; 
                wCRCTabel[33] = 0x3443; 
                wCRCTabel[34] = 0x0420; 
                wCRCTabel[35] = 0x1401; 
                wCRCTabel[36] = 0x64e6; 
                wCRCTabel[37] = 0x74c7; 
                wCRCTabel[38] = 0x44a4; 
                wCRCTabel[39] = 0x5485; 
                wCRCTabel[40] = 0xa56a; 
                wCRCTabel[41] = 0xb54b; 
                wCRCTabel[42] = 0x8528; 
                wCRCTabel[43] = 0x9509; 
                wCRCTabel[44] = 0xe5ee; 
                wCRCTabel[45] = 0xf5cf; 
                wCRCTabel[46] = 0xc5ac; 
                wCRCTabel[47] = 0xd58d; 
                wCRCTabel[48] = 0x3653; 
                wCRCTabel[49] = 0x2672; 
                wCRCTabel[50] = 0x1611; 
                wCRCTabel[51] = 0x0630; 
                wCRCTabel[52] = 0x76d7; 
                wCRCTabel[53] = 0x66f6; 
                wCRCTabel[54] = 0x5695; 
                wCRCTabel[55] = 0x46b4; 
                wCRCTabel[56] = 0xb75b; 
                wCRCTabel[57] = 0xa77a; 
                wCRCTabel[58] = 0x9719; 
                wCRCTabel[59] = 0x8738; 
                wCRCTabel[60] = 0xf7df; 
                wCRCTabel[61] = 0xe7fe; 
                wCRCTabel[62] = 0xd79d; 
                wCRCTabel[63] = 0xc7bc; 
                wCRCTabel[64] = 0x48c4; 
                wCRCTabel[65] = 0x58e5; 
                wCRCTabel[66] = 0x6886; 
                wCRCTabel[67] = 0x78a7; 
                wCRCTabel[68] = 0x0840; 
                wCRCTabel[69] = 0x1861; 
                wCRCTabel[70] = 0x2802; 
                wCRCTabel[71] = 0x3823; 
                wCRCTabel[72] = 0xc9cc; 
                wCRCTabel[73] = 0xd9ed; 
                wCRCTabel[74] = 0xe98e; 
                wCRCTabel[75] = 0xf9af; 
                wCRCTabel[76] = 0x8948; 
                wCRCTabel[77] = 0x9969; 
                wCRCTabel[78] = 0xa90a; 
                wCRCTabel[79] = 0xb92b; 
                wCRCTabel[80] = 0x5af5; 
                wCRCTabel[81] = 0x4ad4; 
                wCRCTabel[82] = 0x7ab7; 
                wCRCTabel[83] = 0x6a96; 
                wCRCTabel[84] = 0x1a71; 
                wCRCTabel[85] = 0x0a50; 
                wCRCTabel[86] = 0x3a33; 
                wCRCTabel[87] = 0x2a12; 
                wCRCTabel[88] = 0xdbfd; 
                wCRCTabel[89] = 0xcbdc; 
                wCRCTabel[90] = 0xfbbf; 
                wCRCTabel[91] = 0xeb9e; 
                wCRCTabel[92] = 0x9b79; 
                wCRCTabel[93] = 0x8b58; 
                wCRCTabel[94] = 0xbb3b; 
                wCRCTabel[95] = 0xab1a; 
                wCRCTabel[96] = 0x6ca6; 
                wCRCTabel[97] = 0x7c87; 
                wCRCTabel[98] = 0x4ce4; 
                wCRCTabel[99] = 0x5cc5; 
                wCRCTabel[100] = 0x2c22; 
                wCRCTabel[101] = 0x3c03; 
                wCRCTabel[102] = 0x0c60; 
                wCRCTabel[103] = 0x1c41; 
                wCRCTabel[104] = 0xedae; 
                wCRCTabel[105] = 0xfd8f; 
                wCRCTabel[106] = 0xcdec; 
                wCRCTabel[107] = 0xddcd; 
                wCRCTabel[108] = 0xad2a; 
                wCRCTabel[109] = 0xbd0b; 
                wCRCTabel[110] = 0x8d68; 
                wCRCTabel[111] = 0x9d49; 
                wCRCTabel[112] = 0x7e97; 
                wCRCTabel[113] = 0x6eb6; 
                wCRCTabel[114] = 0x5ed5; 
                wCRCTabel[115] = 0x4ef4; 
                wCRCTabel[116] = 0x3e13; 
                wCRCTabel[117] = 0x2e32; 
                wCRCTabel[118] = 0x1e51; 
                wCRCTabel[119] = 0x0e70; 
                wCRCTabel[120] = 0xff9f; 
                wCRCTabel[121] = 0xefbe; 
                wCRCTabel[122] = 0xdfdd; 
                wCRCTabel[123] = 0xcffc; 
                wCRCTabel[124] = 0xbf1b; 
                wCRCTabel[125] = 0xaf3a; 
                wCRCTabel[126] = 0x9f59; 
                wCRCTabel[127] = 0x8f78; 
                wCRCTabel[128] = 0x9188; 
                wCRCTabel[129] = 0x81a9; 
                wCRCTabel[130] = 0xb1ca; 
                wCRCTabel[131] = 0xa1eb; 
                wCRCTabel[132] = 0xd10c; 
                wCRCTabel[133] = 0xc12d; 
                wCRCTabel[134] = 0xf14e; 
                wCRCTabel[135] = 0xe16f; 
                wCRCTabel[136] = 0x1080; 
                wCRCTabel[137] = 0x00a1; 
                wCRCTabel[138] = 0x30c2; 
                wCRCTabel[139] = 0x20e3; 
                wCRCTabel[140] = 0x5004; 
                wCRCTabel[141] = 0x4025; 
                wCRCTabel[142] = 0x7046; 
                wCRCTabel[143] = 0x6067; 
                wCRCTabel[144] = 0x83b9; 
                wCRCTabel[145] = 0x9398; 
                wCRCTabel[146] = 0xa3fb; 
                wCRCTabel[147] = 0xb3da; 
                wCRCTabel[148] = 0xc33d; 
                wCRCTabel[149] = 0xd31c; 
                wCRCTabel[150] = 0xe37f; 
                wCRCTabel[151] = 0xf35e; 
                wCRCTabel[152] = 0x02b1; 
                wCRCTabel[153] = 0x1290; 
                wCRCTabel[154] = 0x22f3; 
                wCRCTabel[155] = 0x32d2; 
                wCRCTabel[156] = 0x4235; 
                wCRCTabel[157] = 0x5214; 
                wCRCTabel[158] = 0x6277; 
                wCRCTabel[159] = 0x7256; 
                wCRCTabel[160] = 0xb5ea; 
                wCRCTabel[161] = 0xa5cb; 
                wCRCTabel[162] = 0x95a8; 
                wCRCTabel[163] = 0x8589; 
                wCRCTabel[164] = 0xf56e; 
                wCRCTabel[165] = 0xe54f; 
                wCRCTabel[166] = 0xd52c; 
                wCRCTabel[167] = 0xc50d; 
                wCRCTabel[168] = 0x34e2; 
                wCRCTabel[169] = 0x24c3; 
                wCRCTabel[170] = 0x14a0; 
                wCRCTabel[171] = 0x0481; 
                wCRCTabel[172] = 0x7466; 
                wCRCTabel[173] = 0x6447; 
                wCRCTabel[174] = 0x5424; 
                wCRCTabel[175] = 0x4405; 
                wCRCTabel[176] = 0xa7db; 
                wCRCTabel[177] = 0xb7fa; 
                wCRCTabel[178] = 0x8799; 
                wCRCTabel[179] = 0x97b8; 
                wCRCTabel[180] = 0xe75f; 
                wCRCTabel[181] = 0xf77e; 
                wCRCTabel[182] = 0xc71d; 
                wCRCTabel[183] = 0xd73c; 
                wCRCTabel[184] = 0x26d3; 
                wCRCTabel[185] = 0x36f2; 
                wCRCTabel[186] = 0x0691; 
                wCRCTabel[187] = 0x16b0; 
                wCRCTabel[188] = 0x6657; 
                wCRCTabel[189] = 0x7676; 
                wCRCTabel[190] = 0x4615; 
                wCRCTabel[191] = 0x5634; 
                wCRCTabel[192] = 0xd94c; 
                wCRCTabel[193] = 0xc96d; 
                wCRCTabel[194] = 0xf90e; 
                wCRCTabel[195] = 0xe92f; 
                wCRCTabel[196] = 0x99c8; 
                wCRCTabel[197] = 0x89e9; 
                wCRCTabel[198] = 0xb98a; 
                wCRCTabel[199] = 0xa9ab; 
                wCRCTabel[200] = 0x5844; 
                wCRCTabel[201] = 0x4865; 
                wCRCTabel[202] = 0x7806; 
                wCRCTabel[203] = 0x6827; 
                wCRCTabel[204] = 0x18c0; 
                wCRCTabel[205] = 0x08e1; 
                wCRCTabel[206] = 0x3882; 
                wCRCTabel[207] = 0x28a3; 
                wCRCTabel[208] = 0xcb7d; 
                wCRCTabel[209] = 0xdb5c; 
                wCRCTabel[210] = 0xeb3f; 
                wCRCTabel[211] = 0xfb1e; 
                wCRCTabel[212] = 0x8bf9; 
                wCRCTabel[213] = 0x9bd8; 
                wCRCTabel[214] = 0xabbb; 
                wCRCTabel[215] = 0xbb9a; 
                wCRCTabel[216] = 0x4a75; 
                wCRCTabel[217] = 0x5a54; 
                wCRCTabel[218] = 0x6a37; 
                wCRCTabel[219] = 0x7a16; 
                wCRCTabel[220] = 0x0af1; 
                wCRCTabel[221] = 0x1ad0; 
                wCRCTabel[222] = 0x2ab3; 
                wCRCTabel[223] = 0x3a92; 
                wCRCTabel[224] = 0xfd2e; 
                wCRCTabel[225] = 0xed0f; 
                wCRCTabel[226] = 0xdd6c; 
                wCRCTabel[227] = 0xcd4d; 
                wCRCTabel[228] = 0xbdaa; 
                wCRCTabel[229] = 0xad8b; 
                wCRCTabel[230] = 0x9de8; 
                wCRCTabel[231] = 0x8dc9; 
                wCRCTabel[232] = 0x7c26; 
                wCRCTabel[233] = 0x6c07; 
                wCRCTabel[234] = 0x5c64; 
                wCRCTabel[235] = 0x4c45; 
                wCRCTabel[236] = 0x3ca2; 
                wCRCTabel[237] = 0x2c83; 
                wCRCTabel[238] = 0x1ce0; 
                wCRCTabel[239] = 0x0cc1; 
                wCRCTabel[240] = 0xef1f; 
                wCRCTabel[241] = 0xff3e; 
                wCRCTabel[242] = 0xcf5d; 
                wCRCTabel[243] = 0xdf7c; 
                wCRCTabel[244] = 0xaf9b; 
                wCRCTabel[245] = 0xbfba; 
                wCRCTabel[246] = 0x8fd9; 
                wCRCTabel[247] = 0x9ff8; 
                wCRCTabel[248] = 0x6e17; 
                wCRCTabel[249] = 0x7e36; 
                wCRCTabel[250] = 0x4e55; 
                wCRCTabel[251] = 0x5e74; 
                wCRCTabel[252] = 0x2e93; 
                wCRCTabel[253] = 0x3eb2; 
                wCRCTabel[254] = 0x0ed1; 
                wCRCTabel[255] = 0x1ef0; 

                 // len counts down the bytes left while i walks forward, so the loop runs exactly
                 // data.length times.
                 int len=data.length;
                 int i=0; 
                 // Starting at zero means a one-byte array {b} yields exactly wCRCTabel[b & 0xFF],
                 // because the shifted register is zero and the index is just the byte.
                 int crc=0x0000; 
                 while(len-->0) 
                 {     char z=  (char)data[i]; 
                      // The index is the register's high byte XOR the input byte; the register
                      // then shifts left one byte, dropping its high byte, and is XORed with that
                      // table entry. The cast through char sign-extends negative bytes (byte -1
                      // becomes 0xFFFF), and & 0xFF restores 255, keeping the index inside the
                      // table. For the two bytes {1, 2}, the first step leaves crc = wCRCTabel[1],
                      // and the second indexes with (wCRCTabel[1] >> 8) ^ 2.
                      crc=(((crc & 0xFFFF)<<8)&0xFFFF)^wCRCTabel[(((crc &0xFFFF)>>8)&0xFF)^(z &0xFF)];     
                      i++; 
                 } 

                // Narrowing keeps the low 16 bits unchanged; only their sign interpretation
                // differs.
                return (short)crc;
    }
    
    
}

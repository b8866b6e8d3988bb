/*
 * Computes a 16-bit checksum over a byte array: the register starts at 0xFFFF, each byte is folded
 * in through a per-byte table value built on the fly from polynomial 0x1021, and the result is
 * inverted and masked to its low 16 bits.
 */
package com.valvizo.card.transport;

/**
 * CRC16 支持java类
 */
public class CRC16 {
    
    public int calculate(byte [] data) {
        int crc = 0xFFFF;
        for (byte aData : data) {
            crc = calcForByte(crc, aData);
        }
        crc ^= 0xFFFF;
        return crc & 0xFFFF;
    }
    
    int calcForByte(int accum, byte data) {
        int combVal = (accum >>> 8) ^ data;
        accum = (accum << 8) ^ crc16Table(combVal & 0xFF);
        return accum;
    }
    
    int crc16Table(int data) {
        int crc = 0;
        data <<= 8;
        int b;
        
        for (b = 8; b > 0; b--) {
            if (((data ^ crc) & 0x8000) != 0) {
                crc = (crc << 1) ^ 0x1021;
            } else {
                crc = (crc << 1);
            }
            data <<= 1;
        }
        return crc;
    }
}

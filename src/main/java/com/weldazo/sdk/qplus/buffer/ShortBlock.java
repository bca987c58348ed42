package com.weldazo.sdk.qplus.buffer;

public final class ShortBlock {

    public short [] data;
    
    public int count;
    
    public boolean ready = false;

    public ShortBlock() { /* empty */ }
    
    // The offset argument is not used; the block always starts at index 0.
    public ShortBlock(short [] data, int offset, int length) {
        // Keeps the caller's array, not a copy, so writes are shared.
        this.data  = data;
        this.count = length;
    }
}

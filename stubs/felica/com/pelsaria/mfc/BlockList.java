package com.pelsaria.mfc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's FeliCa middleware (see Felica): the blocks of one read, in order.
 */
public class BlockList {

    private final List<Block> blocks = new ArrayList<Block>();

    public boolean add(Block block) {
        return blocks.add(block);
    }

    public int size() {
        return blocks.size();
    }

    public Block get(int index) {
        return blocks.get(index);
    }
}

/*
 * Orders tag nodes by their seq text, read as a long number, from smallest to largest.
 */
package com.ixrenix.quarora.tagselect.bean;

import java.util.Comparator;

public class NodeSeqComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        TagSelectNode n1 = (TagSelectNode) lhs;
        TagSelectNode n2 = (TagSelectNode) rhs;
        // Parsed as numbers, so "9" sorts before "10", which string order would reverse; seq must
        // hold a valid long or parseLong throws.
        long seq1 = Long.parseLong(n1.seq);
        long seq2 = Long.parseLong(n2.seq);
        if (seq1 < seq2) {
            return -1;
        } else if (seq1 == seq2) {
            return 0;
        } else {
            return 1;
        }
    }
}

/*
 * Orders OrganAreaNode objects by their id parsed as a long, ascending. A non-numeric id makes
 * parseLong throw, and any other object type fails the cast.
 */
package com.ixrenix.quarora.organization.bean;

import java.util.Comparator;

/**
 * Orders nodes by numeric id, ascending.
 */
public class NodeIDComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        long obj1value = Long.parseLong(((OrganAreaNode) obj1).id);

        long obj2value = Long.parseLong(((OrganAreaNode) obj2).id);

        // Comparing the values, rather than subtracting them, avoids long overflow for ids that
        // are far apart.
        if (obj1value < obj2value) {
            return -1;
        } else if (obj1value == obj2value) {
            return 0;
        }

        return 1;
    }

}

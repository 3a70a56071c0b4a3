/*
 * Orders contacts by their first-alpha string, pushing '#' entries to the end.
 */
package com.ixrenix.quarora.apaas.contacts;

import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.Comparator;

/**
 * 按首字母排序，"#" 排在最后
 *
 */

public class NodePinyinComparator implements Comparator<ContactBean>  {
    @Override
    public int compare(ContactBean o1, ContactBean o2) {
        // Two '#' entries compare equal; otherwise a '#' on either side sorts last, and other
        // values compare as plain strings, so 'AN' precedes 'B'.
        if (o1.getFirstAlpha().equals("#") && o2.getFirstAlpha().equals("#")) {
            return 0;
        } else if (o2.getFirstAlpha().equals("#")) {
            return -1;
        } else if (o1.getFirstAlpha().equals("#")) {
            return 1;
        } else {
            return o1.getFirstAlpha().compareTo(o2.getFirstAlpha());
        }
    }
}

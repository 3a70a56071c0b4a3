/*
 * Orders recipient nodes for the alphabetical contact list. Entries whose first-letter key is "#"
 * go after all others. The rest sort by the key's first character, then by full pinyin.
 */
package ixrenix.quarora.workreports.recipient;

import java.util.Comparator;

import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class NodePinyinComparator implements Comparator<Node<RecipientBean>> {

    @Override
    public int compare(Node<RecipientBean> o1, Node<RecipientBean> o2) {
        if(o2.getData().getFirstApha().equals("#") && !o1.getData().getFirstApha().equals("#")) {
            return -1;
        }else if(o1.getData().getFirstApha().equals("#") && !o2.getData().getFirstApha().equals("#")) {
            return 1;
        }else {
            // This branch runs when neither key is "#" or both are. For example, "B" vs "D"
            // compares 'B' < 'D' and returns -1, while two "#" entries have equal first characters
            // and fall through to the pinyin comparison.
            if(o1.getData().getFirstApha().charAt(0)>o2.getData().getFirstApha().charAt(0)) {
                return 1;
            }else if(o1.getData().getFirstApha().charAt(0)<o2.getData().getFirstApha().charAt(0)) {
                return -1;
            }else {
                return o1.getData().getPinyin().compareTo(o2.getData().getPinyin());
            }

        }

    }
}

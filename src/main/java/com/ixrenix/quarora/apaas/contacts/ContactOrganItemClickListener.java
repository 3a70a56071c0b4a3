/*
 * Callback for taps on a contact tree node in the left or right list, with the tapped item
 * position.
 */
package com.ixrenix.quarora.apaas.contacts;

import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

public interface ContactOrganItemClickListener {
    void leftItemClick(Node<ContactBean> node, int position);
    void RightItemClick(Node<ContactBean> node, int position);
}

/*
 * Callback taking the contact tree node chosen in an organization view.
 */
package com.ixrenix.quarora.apaas.contacts;

import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

public interface OrganStructItemSelectListener {
    void clickEvent(Node<ContactBean> node);
}

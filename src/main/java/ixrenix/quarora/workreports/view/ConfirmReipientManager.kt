/*
 * Keeps a recipient listener and a copy of the selected recipient nodes in shared singleton state,
 * then starts ConfirmRecipientActivity with a read-only flag in the intent.
 */
package ixrenix.quarora.workreports.view

import android.content.Context
import android.content.Intent

import ixrenix.quarora.workreports.recipient.Node
import ixrenix.quarora.workreports.recipient.activity.ConfirmRecipientActivity
import ixrenix.quarora.workreports.recipient.interfaces.ConfirmRecipientListener
import ixrenix.quarora.workreports.recipient.model.RecipientBean

object ConfirmReipientManager {

    var confirmRecipientListener: ConfirmRecipientListener? = null

    var selectNodes: List<Node<RecipientBean>>? = null

    fun startActivity(
        context: Context, isOnleyRead: Boolean, selectNode: List<Node<RecipientBean>>,
        confirmRecipientListener: ConfirmRecipientListener
    ) {
        this.confirmRecipientListener = confirmRecipientListener
        // Copies the list so later changes to the caller's list do not alter the stored selection;
        // both fields are set before the activity is launched.
        this.selectNodes = ArrayList(selectNode)
        val intent = Intent(context, ConfirmRecipientActivity::class.java)
        intent.putExtra("isOnleyRead", isOnleyRead)
        context.startActivity(intent)
    }

}

/*
 * Stores the recipient-selection inputs in static fields shared by the whole process, then starts
 * RecipientActivity with only the token and tenant code as intent extras. Each call overwrites all
 * four fields, and a null argument leaves its field null.
 */
package ixrenix.quarora.workreports;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.activity.RecipientActivity;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientSelectListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class ActivityInnerService {
    public static Node<RecipientBean> rootNode;
    public static RecipientSelectListener selectListener;
    public static List<Node<RecipientBean>> recipientBeanList;
    public static List<Node<RecipientBean>> selectNodes;

    public static void startInnerActivity(Context context, List<Node<RecipientBean>> recipientBeanLists, List<Node<RecipientBean>> selectNodes, Node<RecipientBean> rootNode, RecipientSelectListener selectListener, String token, String tenantCode) {
        ActivityInnerService.selectListener = selectListener;
        ActivityInnerService.recipientBeanList = recipientBeanLists;
        // The selection list is copied into a new ArrayList, so later changes to the caller's list
        // don't alter the stored one. A null list stays null.
        ActivityInnerService.selectNodes = selectNodes != null ? new ArrayList<>(selectNodes) : null;
        ActivityInnerService.rootNode = rootNode;
        Intent intent = new Intent(context, RecipientActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("tenantCode", tenantCode);
        context.startActivity(intent);
    }
}

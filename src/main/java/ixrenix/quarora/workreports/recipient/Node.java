package ixrenix.quarora.workreports.recipient;

import java.io.Serializable;

import ixrenix.quarora.workreports.recipient.model.RecipientBean;
import java.util.ArrayList;
import java.util.List;

/**
 * 接收人组织树节点，名称与选中状态即其接收人的
 */
public class Node<T extends RecipientBean> implements Serializable {
    private T data;
    private Node<T> parent;
    private List<Node<T>> children = new ArrayList<>();

    public Node(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public Node<T> getParent() {
        return parent;
    }

    public void setParent(Node<T> parent) {
        this.parent = parent;
    }

    public List<Node<T>> getChildren() {
        return children;
    }

    public void addChild(Node<T> child) {
        children.add(child);
    }

    public String getName() {
        return data.getName();
    }

    public boolean isSelectStatus() {
        return data.isSelectStatus();
    }

    public void setSelectStatus(boolean selectStatus) {
        data.setSelectStatus(selectStatus);
    }
}

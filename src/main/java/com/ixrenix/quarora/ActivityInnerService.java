/*
 * Passes data and result callbacks between a calling page and the built-in pages (attendance, POI
 * search, pick list, cascade and data tree). Each start method saves the caller's listener in a
 * static field, and for the list pages also its data, then starts the target Activity. Because
 * these fields are static, only one pending request of each kind exists at a time, and a new start
 * call overwrites the previous listener and data. Data lists are held through WeakReference, so
 * they can be collected once nothing else holds them. tryClone makes a deep copy by writing an
 * object to Java serialization and reading it back.
 */
package com.ixrenix.quarora;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrenix.apaas.lbs.PoiTypeBean;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.quarora.cascade.activity.CascadeSelectActivity;
import com.ixrenix.quarora.cascade.bean.CascadeNode;
import com.ixrenix.quarora.datatree.activity.DataTreeActivity;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.picklist.activity.PickListInnerActivity;
import com.ixrenix.quarora.picklist.model.PickListOptionValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 该工具类为应用层Activity页面跳转时所需传递数据进行缓存，
 * 可以通过本类对上述传递数据进行存储，以备在使用时获取
 */
public class ActivityInnerService {

    /**
     * 跳转Activity时待传递数据
     */
    public static WeakReference<List<PickListOptionValue>> pickItems;
    /**
     * 持有列表副本的强引用，保证页面读取前不被回收
     */
    private static List<PickListOptionValue> pickItemsCopy;
    /**
     * Set by startCascadeInnerActivity, which wraps the caller's own lists and does not copy them.
     * If the caller drops those lists they may be collected, and get() then returns null.
     */
    public static WeakReference<List<CascadeNode>> allNodes;
    public static WeakReference<List<CascadeNode>> selectNodes;
    public static WeakReference<List<Node>> dataTreeNodes;
    /**
     * The three data-tree references are replaced together on each startDataTreeActivity call. A
     * null selection is allowed because WeakReference accepts null.
     */
    public static WeakReference<Node> singleSelectNode;
    public static WeakReference<List<Node>> multiSelectNodes;
    /**
     * 储存跳转时传递的Bundle
     */
    public static WeakReference<Bundle> tmpBundle;

    /**
     * 返回选择结果接口
     */
    public static CascadeSelectListener cascadeSelectListener;
    /**
     * Listeners are held strongly and stay in place until the next start call of the same kind
     * replaces them.
     */
    public static DataTreeSelectListener dataTreeSelectListener;
    public static PickListSelectListener selectListener;
    public static AttenceCommitListener CommitListener;
    public static AddressPoiSelectListener addressPoiSelectListener;

    /**
     * 打开内置考勤的Activity
     */
    public static void startInnerActivity(Context context, ImageUri imageUri, Object attenceBean, Class activityClass, AttenceCommitListener commitListener, String isremote, String address, String remark, boolean deviationFreedom) {
        // The listener is stored before the Activity starts. attenceBean is cast to Serializable,
        // so a bean that does not implement it throws ClassCastException and no page is opened.
        // The extras keys differ from the parameter names: isremote goes under "signType", address
        // under "signInTitle", remark under "signOffTitle" and deviationFreedom under
        // "checkWaterMark".
        CommitListener = commitListener;
        Intent intent = new Intent(context, activityClass);
        Bundle bundle = new Bundle();
        bundle.putSerializable("imageUri", imageUri);
        bundle.putSerializable("entity", (Serializable) attenceBean);
        bundle.putString("signType", isremote);
        bundle.putString("signInTitle", address);
        bundle.putString("signOffTitle", remark);
        bundle.putBoolean("checkWaterMark", deviationFreedom);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * poi搜索地址
     */
    public static void startPoiTypeActivity(Context context, Class poiTypeActivity, AddressPoiSelectListener addressPoiSelectListener, PoiTypeBean config, String datas) {
        // The class name is needed because the parameter has the same name as the static field and
        // would otherwise assign to itself.
        ActivityInnerService.addressPoiSelectListener = addressPoiSelectListener;
        Intent intent = new Intent(context, poiTypeActivity);
        Bundle bundle = new Bundle();
        bundle.putSerializable("select", config);
        bundle.putString("title",datas);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开内置列表组件Activity
     */
    public static void startPickListInnerActivity(Context context, String title, String filterTitle, List<PickListOptionValue> optionList, PickListSelectListener selectListener) {
        ActivityInnerService.selectListener = selectListener;
        Intent intent = new Intent(context, PickListInnerActivity.class);
        Bundle bundle = new Bundle();
        // optionList is declared as a List, so the List overload is chosen. The copy means later
        // changes to the caller's list and the copy don't affect each other. If serialization
        // fails, tmpList is null.
        List<PickListOptionValue> tmpList = tryClone(optionList);
        // Without this strong reference the copy would be reachable only through pickItems, so it
        // could be collected before the page reads it. The reference stays until the next
        // pick-list call.
        pickItemsCopy = tmpList;
        pickItems = new WeakReference<>(tmpList);
        bundle.putString("title", title);
        bundle.putString("filtertitle", filterTitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 此方法接收所有实现Serializable借口的类型
     * 利用反序列化去重新实力化该对象
     */
    public static  <T extends Serializable> T tryClone(T obj) {
        // The whole object graph must be serializable. A NotSerializableException is an
        // IOException, so it is printed and null is returned. A null input is written as a null
        // reference, and the result is also null.
        T cloneableObj = null;
        try {
            // 写入字节流
            ByteArrayOutputStream obs = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(obs);
            oos.writeObject(obj);
            oos.close();
            // 分配内存，写入原始对象，生成新对象
            ByteArrayInputStream ios = new ByteArrayInputStream(obs.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(ios);
            // 返回生成的新对象
            cloneableObj = (T) ois.readObject();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return cloneableObj;
    }

    /**
     *列表单独处理
     */
    public static <T extends Serializable> List<T> tryClone(List<T> obj) {
        // A value declared as List cannot meet the first overload's Serializable bound, so lists
        // use this version. The list's runtime class (for example ArrayList) must itself be
        // serializable, or the result is null.
        List<T> result = null;
        try {
            // 写入字节流
            ByteArrayOutputStream obs = new ByteArrayOutputStream(); // 这个流是为了把对象转成字节数组
            ObjectOutputStream oos = new ObjectOutputStream(obs);
            oos.writeObject(obj);
            oos.close();
            // 分配内存，写入原始对象，生成新对象
            ByteArrayInputStream ios = new ByteArrayInputStream(obs.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(ios);
            // 返回生成的新对象
            result = (List<T>) ois.readObject();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 打开内置级联组件Activity
     */
    public static void startCascadeInnerActivity(Context context, List<CascadeNode> allNodes, List<CascadeNode> selectNodes, Bundle bundle, CascadeSelectListener cascadeSelectListener) {
        // The Bundle from the caller becomes the intent extras as is. Only the node lists are
        // passed through the weak static fields.
        ActivityInnerService.cascadeSelectListener = cascadeSelectListener;
        Intent intent = new Intent(context, CascadeSelectActivity.class);
        ActivityInnerService.allNodes = new WeakReference<>(allNodes);
        ActivityInnerService.selectNodes = new WeakReference<>(selectNodes);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 打开内置数据树组件Activity
     */
    public static void startDataTreeActivity(Context context, List<Node> allNodes, Node selectNode, List<Node> selectNodes, Bundle bundle, DataTreeSelectListener dataTreeSelectListener) {
        ActivityInnerService.dataTreeSelectListener = dataTreeSelectListener;
        Intent intent = new Intent(context, DataTreeActivity.class);
        dataTreeNodes = new WeakReference<>(allNodes);
        singleSelectNode = new WeakReference<>(selectNode);
        multiSelectNodes = new WeakReference<>(selectNodes);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public interface PickListSelectListener {
        void onSelect(List<PickListOptionValue> selectItems, Boolean isFinish);
    }

    public interface CascadeSelectListener {
        void onSelect(List<CascadeNode> finishNodes);
    }

    public interface DataTreeSelectListener {
        void onSelect(List<Node> finishNodes);
    }

    public interface AddressPoiSelectListener{
        void onSelect(PoiTypeBean bean);
    }

    public interface AttenceCommitListener {

        void onAttenceCommit(Object targetBean);

        void linktoPage();

        void loadAddress(String address, String street, String city);
    }

}

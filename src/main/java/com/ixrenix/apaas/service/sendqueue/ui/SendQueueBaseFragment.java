/*
 * Base class for the send-queue pages: onCreateView hands view building to each subclass's
 * initContentView, and each subclass must reload its data when refresh is called. The title and
 * icon setters store a value and return the object cast to T, so calls can be chained without
 * losing the subclass type. SendQueueViewPager reads getTitle as the tab label for each page.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class SendQueueBaseFragment<T extends SendQueueBaseFragment> extends Fragment {

    private String title;
    /**
     * Holds Default_ICON until setIconRes is called, so a value of -1 means no icon was chosen.
     */
    private int iconRes = Default_ICON;
    //默认无图片
    public final static int Default_ICON=(int)-1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initContentView(inflater,container,savedInstanceState);
    }

    /**
     * 校验数据是否合法
     */
    public boolean onValidate(){
        // The default accepts every page; a subclass overrides this to report input it rejects.
        return true;
    }

    public String getTitle(){
        return title;
    }

    /**
     * 获取Icon图标
     */
    public int getIconRes(){
        return iconRes;
    }

    /**
     * 设置图标
     */
    public T setIconRes(int iconRes){
        this.iconRes=iconRes;
        // The cast holds when T is the concrete subclass. SendQueueListFragment extends
        // SendQueueBaseFragment<SendQueueListFragment>, so chained calls keep returning a
        // SendQueueListFragment.
        return (T)this;
    }

    /**
     * 设置界面标题
     */
    public T setTitle(String title){
        this.title = title;
        return (T)this;
    }

    protected abstract View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void refresh();
}

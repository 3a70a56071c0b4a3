/*
 * Carries no arguments, unlike the click listener's node and position.
 */
package com.ixrenix.quarora.cascade;

/**
 * 删除的回调接口
 */
public interface OnCascadeNodeDelListener
{
    public void onDelete();
}

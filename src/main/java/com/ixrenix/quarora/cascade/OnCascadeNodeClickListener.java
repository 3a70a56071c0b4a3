/*
 * Implementers receive the clicked node and its row position.
 */
package com.ixrenix.quarora.cascade;

import com.ixrenix.quarora.cascade.bean.CascadeNode;

public interface OnCascadeNodeClickListener
{

	/**
	 * 点击时的回调
	 */
	public void onClick(CascadeNode node, int position);

}

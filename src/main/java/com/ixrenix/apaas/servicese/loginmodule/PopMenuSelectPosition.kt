/*
 * Shows a position picker and sends the chosen index into the channel for whoever waits on it. A
 * ComponentActivity with a uiOperation gets that menu with name and org pairs, and sends from an
 * IO coroutine on lifecycleScope, so nothing is sent when lifecycleScope is null. Otherwise
 * PopupMenuHelper lists "name-org" strings and sends while blocking the callback thread.
 */
package com.ixrenix.apaas.servicese.loginmodule

import androidx.activity.ComponentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 *选择岗位：优先使用uiOperation提供的菜单，否则使用PopupMenuHelper
 */
internal suspend fun LoginOperation.popMenuSelectPosition(positions:Array<Position>,title:String,channel:Channel<Int>){
    val positionsPair = positions.map {
        Pair(it.positionName,it.orgName)
    }.toTypedArray()
    if(activity is ComponentActivity && uiOperation!= null){
        uiOperation?.showPopMenu(title,positionsPair) {
            lifecycleScope?.launch(Dispatchers.IO){
                channel.send(it as Int)
            }
        }
    }else{
        val itemString = positions.map {
            "${it.positionName}-${it.orgName}"
        }.toTypedArray()
        PopupMenuHelper.show(activity,title, itemString ){
            runBlocking {
                channel.send(it)
            }
        }
    }
}

/*
 * Groups local message types and a subtype under one server category, and opens a detail view for
 * a message type. `lastMessage` asks `MessageService` again each time it is read, using `types`
 * and `subType`. `showDetail` looks up a `MessageLink` class for the type in
 * `MessageDisplayRegister`, makes an instance of it and calls it.
 */
package com.ixrenix.apaas.engine.message.customermessage.model

import android.content.Context
import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister
import com.ixrenix.apaas.engine.message.customermessage.MessageLink
import com.ixrenix.apaas.engine.message.customermessage.MessageLinkNotFoundException
import com.ixrenix.apaas.service.message.MessageService
import com.ixrenix.apaas.service.message.model.MessageBean
import java.io.Serializable

class AbstractCustomerMessageModel : Serializable {

	//消息条数
	var unReadCount: Int = 0

	//本地库实际消息分类类型
	var types: ArrayList<String> = ArrayList()

	//服务端消息分类code,要和本地库实际消息关联
	var type = ""

	//本地库实际消息子分类
	var subType = ""

	var title = ""

	var icon = ""

	var typeMap: Map<String, AbstractCustomerMessageModel> = HashMap()


	/**
	 * Nothing is cached, so each read runs a new lookup against the current local messages.
	 */
	val lastMessage: MessageBean?
		get() = MessageService.Msg.findLastCustomerMessageByType(types, subType)

	fun showDetail(context: Context, msgType: String, param: Map<String, Any>) {
		try {
			val link = getNavigationLink(msgType)
			link.link(context, msgType, param)
		} catch(e: Exception) {
			// Any failure (no registered link, a failed instance, or an error inside `link`) is
			// only printed, so the caller gets no signal.
			e.printStackTrace()
		}

	}

	@Throws(MessageLinkNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
	fun getNavigationLink(msgType: String): MessageLink {
		var link = MessageDisplayRegister.getMessageLinkClass(msgType)
		if(link == null) {
			throw MessageLinkNotFoundException(msgType)
		}
		// A new instance is made through reflection on every call, so no link state is kept
		// between calls.
		return link.newInstance() as MessageLink
	}

}

/*
 * Keeps the message navigation tree in shared companion state for the whole process.
 * `setCustomerMessages` replaces the tree with the root nodes, each carrying the nodes that name
 * it as parent. The getters read whatever tree was last set, and return an empty list before any
 * set.
 */
package com.ixrenix.apaas.engine.message.customermessage.model

class CustomerMessageModel {

	var id: String = ""
	var parentId: String = ""
	var title: String = ""
	var description: String = ""
	var icon: String = ""
	var key: String = ""
	var keyPath: String = ""
	var seq: String = ""
	var level: String = ""
	var status: String = ""
	var markType: String = ""
	var clientCategory: String = ""
	var pageCode: String = ""
	var tipType: String = ""
	var childMessageModel: MutableList<CustomerMessageModel> = mutableListOf()


	companion object {

		private var customerMessageModels: List<CustomerMessageModel> = mutableListOf()

		fun setCustomerMessages(customerMessageModels: List<CustomerMessageModel>) {

			this.customerMessageModels = buildDataSourceTree(customerMessageModels)
		}

		fun getCustomerMessages(): List<CustomerMessageModel>{
			return customerMessageModels
		}


		// Collects the keys of second-level nodes only, walking roots in list order and then each
		// root's children in order.
		fun getAllMessageTypes(): List<String> {
			val list: MutableList<String> = ArrayList()
			for (item in customerMessageModels) {
				if (item.childMessageModel.isNotEmpty()) {
					for (item2 in item.childMessageModel) {
						list.add(item2.key)
					}
				}
			}
			return list
		}

		// Returns the keys of the given node's direct children; a leaf gives an empty list.
		fun getTypesByMessage(messageModel: CustomerMessageModel): ArrayList<String> {
			val list = ArrayList<String>()
			var messages = messageModel
			for (msg in messages.childMessageModel) {
				list.add(msg.key)
			}
			return list
		}

		/**
		 * 组装数据源树
		 */
		private fun buildDataSourceTree(originCustomerMessageModels: List<CustomerMessageModel>) :List<CustomerMessageModel>{
			//树节点集合
			val dstCustomerMessageModels = mutableListOf<CustomerMessageModel>()

			//根节点集合
			originCustomerMessageModels.filter { it.parentId.isNullOrBlank() }
				.forEach( dstCustomerMessageModels::add);

			//子节点集合
			val childCustomerMessageModels = originCustomerMessageModels.filter { !it.parentId.isNullOrBlank() }

			//遍历父集合，获取并填充对应子节点
			dstCustomerMessageModels.forEach {
				// For a root with id "1", rows with parentId "1" are attached. A row with parentId
				// "2", where "2" is itself a child, is left out, so the tree is only two levels
				// deep.
				for (child in childCustomerMessageModels) {
					if (it.id == child.parentId) {
						// Children are appended to the passed-in objects, so fresh nodes with
						// empty child lists are expected.
						it.childMessageModel.add(child)
					}
				}
			}

			// Roots keep their input order, and each root's children keep their input order too.
			return dstCustomerMessageModels
		}
	}
}

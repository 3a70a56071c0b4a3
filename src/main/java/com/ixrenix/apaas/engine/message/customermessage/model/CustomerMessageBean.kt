/*
 * Rebuilds the in-memory message navigation tree from the offline table `pl_messagenavigation`.
 * The announce type dictionary is reset first. Each row then becomes a `CustomerMessageModel`, and
 * the whole flat list goes to `CustomerMessageModel.setCustomerMessages`, which links children to
 * their roots.
 */
package com.ixrenix.apaas.engine.message.customermessage.model

import com.ixrenix.apaas.engine.persistence.OfflineData

class CustomerMessageBean {

	companion object {
		/**
		 * 加载数据源
		 */
		fun loadCustomerMessageBean() {
			//重置公告消息类型字典表
			CustomerMessageManager.resetAnnounceTypeDicValue()

			try {
				val customerMessageModels: MutableList<CustomerMessageModel> = mutableListOf()

				// Each row is a map from column name to value; a missing or null column becomes an
				// empty string below.
				val peopleNavigations = OfflineData.execSelectSQL("select * from pl_messagenavigation")
				for (list in peopleNavigations) {
					val customerMessageModel = CustomerMessageModel()
					customerMessageModel.id = list["id"] ?: ""
					customerMessageModel.parentId = list["parentid"] ?: ""
					customerMessageModel.title = list["title"] ?: ""
					customerMessageModel.description = list["description"] ?: ""
					customerMessageModel.icon = list["icon"] ?: ""
					customerMessageModel.key = list["key"] ?: ""
					customerMessageModel.keyPath = list["keypath"] ?: ""
					customerMessageModel.seq = list["seq"] ?: ""
					customerMessageModel.level = list["level"] ?: ""
					customerMessageModel.markType = list["marktype"] ?: ""
					customerMessageModel.clientCategory = list["clientcategory"] ?: ""
					customerMessageModel.pageCode = list["pagecode"] ?: ""
					// The `status` column is not read here, so `status` keeps its empty default.
					customerMessageModel.tipType = list["tiptype"] ?: ""

					customerMessageModels.add(customerMessageModel)
				}
				CustomerMessageModel.setCustomerMessages(customerMessageModels)
			} catch (e: Exception) {
				// On any failure the stored tree is replaced with an empty one rather than left as
				// it was before.
				CustomerMessageModel.setCustomerMessages(emptyList())
				e.printStackTrace()
			}

		}
	}

}

/*
 * Holds dashboard figures as plain strings: today and yesterday store and visit metrics, channel
 * visit totals and rates, cost totals, asset and inspection counts, per-report role values, and
 * sales quantity and amount. Each private field is reached only through its own getter and setter
 * pair. No method reads or changes another field, so setters can be called in any order and an
 * object may be only partly filled. Nothing is parsed, computed or validated, and a new instance
 * has every field null.
 */
package com.ixrenix.quarora.form.model.entity;

/**
 * 仪表盘实体类
 */
public class StatementInfo {

	// ====== 今日数据 ======
	/** 今日门店总数 */
	private String totalStore_today;
	/** 今日新增门店数 */
	private String newStore_today;
	/** 今日外勤数 */
	private String outVisit_today;
	/** 今日计划拜访 */
	private String planVisit_today;
	/** 今日可见计划拜访 */
	private String InVisit_today;
	/** 今日已拜访数 */
	private String alreadVisit_today;
	/** 今日成交拜访数 */
	private String successVisit_today;
	/** 今日平均拜访时长 */
	private String avgVisit_today;
	/** 今日拜访完成率 */
	private String rateVisit_today;
	/** 今日拜访成功率 */
	private String rateSuccessVisit_today;
	/** 今日可见计划拜访完成率 */
	private String rateInVisit_today;
	/** 今日平均门店完美度 */
	private String avgStoreCom_today;

	/** 昨日门店总数 */
	private String totalStore_yesterday;
	/** 昨日新增门店数 */
	private String newStore_yesterday;
	/** 昨日外勤数 */
	private String outVisit_yesterday;
	/** 昨日计划拜访 */
	private String planVisit_yesterday;
	/** 昨日可见计划拜访 */
	private String InVisit_yesterday;
	/** 昨日已拜访数 */
	private String alreadVisit_yesterday;
	/** 昨日成交拜访数 */
	private String successVisit_yesterday;
	/** 昨日平均拜访时长 */
	private String avgVisit_yesterday;
	/** 昨日拜访完成率 */
	private String rateVisit_yesterday;
	/** 昨日拜访成功率 */
	private String rateSuccessVisit_yesterday;
	/** 昨日可见计划拜访完成率 */
	private String rateInVisit_yesterday;
	/** 昨日平均门店完美度 */
	private String avgStoreCom_yesterday;
	/** 今日新开成交门店 */
	private String newDealStore;

	/******************** 渠道拜访情况 ********************/
	/** 实际拜访量 */
	private String actualVisitCount;
	/** 计划拜访量 */
	private String planVisitCount;
	/** 成交拜访量 */
	private String dealVisitCount;
	/** 外勤拜访量 */
	private String outVisitCount;
	/** 渠道拜访情况 */
	private String channelVisitSituation;
	/** 渠道拜访完成率 */
	private String channelVisitCompletionRate;
	/** 渠道昨日拜访完成率 */
	private String channelYestodayVisitCompletionRate;
	/** 渠道拜访成交率 */
	private String channelVisitTurnverRate;
	/** 渠道昨日拜访成交率 */
	private String channelYestodayVisitTurnverRate;

	/******************** 费用使用情况 ********************/
	/** 申请费用 */
	private String applyCost;
	/** 已执行费用 */
	private String execCost;

	/******************** 资产投放 ********************/
	/** 陈列商品 */
	private String assetDeliveryQuantity;
	/** 异常状态商品 */
	private String abnormalConditionQuantity;
	/** 今日巡店数量 */
	private String todayInspectionQuantity;


	/******************** 报表查看权限 ********************/
	/** 销售 */
	private String saleRole;
	/** 渠道活动 */
	private String channelRole;
	/** 活动费用 */
	private String costRole;
	/** 陈列 */
	private String assetsRole;
	/** 客情 */
	private String customRole;
	/** 拜访 */
	private String visitRole;
	/** 签到 */
	private String signRole;
	/** 签到数据 */
	private String signData;
	/** 销售数量*/
	private String saleQuantity;
	/** 销售金额*/
	private String saleAmount;

	/******************** get set方法 ********************/
	/**
	 * 拜访Role
	 * @param role
	 */
	public void setVisitRole(String role) {
		// Assigns without this because the parameter is named role, not visitRole; any string,
		// null included, is kept as given.
		visitRole = role;
	}

	/**
	 * Returns null until setVisitRole has been called, since the field has no initializer.
	 */
	public String getVisitRole() {
		return visitRole;
	}
	/**
	 * 客情Role
	 * @param role
	 */
	public void setCustomRole(String role) {
		// Same shape as setVisitRole: the parameter name differs from the field, so the bare
		// assignment targets the field.
		customRole = role;
	}

	public String getCustomRole() {
		return customRole;
	}

	/**
	 * 设置实际拜访量
	 */
	public void setActualVisitCount(String ActualVisitCount) {
		// The parameter differs from the field only by its capital A, and Java names are
		// case-sensitive, so the bare assignment writes the field; renaming the parameter to
		// actualVisitCount would make this a self-assignment and leave the field null.
		actualVisitCount = ActualVisitCount;
	}

	public String getActualVisitCount() {
		return actualVisitCount;
	}

	/**
	 * 设置计划拜访量
	 */
	public void setPlanVisitCount(String PlanVisitCount) {
		// Like setActualVisitCount, the capitalised parameter name is what keeps this bare
		// assignment aimed at the field.
		planVisitCount = PlanVisitCount;
	}

	public String getPlanVisitCount() {
		return planVisitCount;
	}

	/**
	 * 设置成交拜访量
	 */
	public void setDealVisitCount(String DealVisitCount) {
		// Same capitalised-parameter rule as setActualVisitCount applies here.
		dealVisitCount = DealVisitCount;
	}

	public String getDealVisitCount() {
		return dealVisitCount;
	}
	/**
	 * 设置外勤拜访量
	 */
	public void setOutVisitCount(String OutVisitCount) {
		// Same capitalised-parameter rule as setActualVisitCount applies here.
		outVisitCount = OutVisitCount;
	}

	public String getOutVisitCount() {
		return outVisitCount;
	}



	/**
	 * Sign data is one opaque string; any structure inside it is left to whoever sets and reads
	 * it.
	 */
	public String getSignData() {
		return signData;
	}

	/**
	 * Here the parameter shares the field's name and shadows it, so this. is required, unlike the
	 * role setters above.
	 */
	public void setSignData(String signData) {
		this.signData = signData;
	}

	/**
	 * 签到Role
	 * @param role
	 */
	public void setSignRole(String role) {
		// Role values are raw strings with no check against allowed values, so whatever the caller
		// passes, null included, comes back from getSignRole.
		signRole = role;
	}

	public String getSignRole() {
		return signRole;
	}

	/**
	 * Today and yesterday figures live in separate fields with no link between them; no pair is
	 * compared or derived here, so any day-over-day change must be computed by the reader.
	 */
	public String getTotalStore_today() {
		return totalStore_today;
	}

	public void setTotalStore_today(String totalStore_today) {
		this.totalStore_today = totalStore_today;
	}

	public String getNewStore_today() {
		return newStore_today;
	}

	public void setNewStore_today(String newStore_today) {
		this.newStore_today = newStore_today;
	}

	/**
	 * Yesterday's store total is set independently of today's; setting one never updates the
	 * other.
	 */
	public String getTotalStore_yesterday() {
		return totalStore_yesterday;
	}

	public void setTotalStore_yesterday(String totalStore_yesterday) {
		this.totalStore_yesterday = totalStore_yesterday;
	}

	public String getNewStore_yesterday() {
		return newStore_yesterday;
	}

	public void setNewStore_yesterday(String newStore_yesterday) {
		this.newStore_yesterday = newStore_yesterday;
	}

	/**
	 * Averages are stored as already-formed strings; no division or rounding happens here, so
	 * precision and units are whatever the setter supplied.
	 */
	public String getAvgStoreCom_today() {
		return avgStoreCom_today;
	}

	public void setAvgStoreCom_today(String avgStoreCom_today) {
		this.avgStoreCom_today = avgStoreCom_today;
	}

	public String getAvgStoreCom_yesterday() {
		return avgStoreCom_yesterday;
	}

	public void setAvgStoreCom_yesterday(String avgStoreCom_yesterday) {
		this.avgStoreCom_yesterday = avgStoreCom_yesterday;
	}

	public String getOutVisit_today() {
		return outVisit_today;
	}

	public void setOutVisit_today(String outVisit_today) {
		this.outVisit_today = outVisit_today;
	}

	public String getOutVisit_yesterday() {
		return outVisit_yesterday;
	}

	public void setOutVisit_yesterday(String outVisit_yesterday) {
		this.outVisit_yesterday = outVisit_yesterday;
	}

	/**
	 * Planned, visited and successful counts are held apart from the rate fields, and the rates
	 * are never recomputed from them, so setting a count leaves its matching rate unchanged.
	 */
	public String getPlanVisit_today() {
		return planVisit_today;
	}

	public void setPlanVisit_today(String planVisit_today) {
		this.planVisit_today = planVisit_today;
	}

	/**
	 * This field has no _yesterday counterpart, unlike the paired store and visit fields around
	 * it.
	 */
	public String getNewDealStore() {
		return newDealStore;
	}

	public void setNewDealStore(String newDealStore) {
		this.newDealStore = newDealStore;
	}

	public String getPlanVisit_yesterday() {
		return planVisit_yesterday;
	}

	public void setPlanVisit_yesterday(String planVisit_yesterday) {
		this.planVisit_yesterday = planVisit_yesterday;
	}

	public String getAlreadVisit_today() {
		return alreadVisit_today;
	}

	public void setAlreadVisit_today(String alreadVisit_today) {
		this.alreadVisit_today = alreadVisit_today;
	}

	public String getAlreadVisit_yesterday() {
		return alreadVisit_yesterday;
	}

	public void setAlreadVisit_yesterday(String alreadVisit_yesterday) {
		this.alreadVisit_yesterday = alreadVisit_yesterday;
	}

	public String getSuccessVisit_today() {
		return successVisit_today;
	}

	public void setSuccessVisit_today(String successVisit_today) {
		this.successVisit_today = successVisit_today;
	}

	public String getSuccessVisit_yesterday() {
		return successVisit_yesterday;
	}

	public void setSuccessVisit_yesterday(String successVisit_yesterday) {
		this.successVisit_yesterday = successVisit_yesterday;
	}

	public String getAvgVisit_today() {
		return avgVisit_today;
	}

	public void setAvgVisit_today(String avgVisit_today) {
		this.avgVisit_today = avgVisit_today;
	}

	public String getAvgVisit_yesterday() {
		return avgVisit_yesterday;
	}

	public void setAvgVisit_yesterday(String avgVisit_yesterday) {
		this.avgVisit_yesterday = avgVisit_yesterday;
	}

	/**
	 * For example, setting planVisit_today to "10" and alreadVisit_today to "8" still leaves
	 * rateVisit_today null until a caller sets it, say to "80%"; the getter then returns exactly
	 * that text.
	 */
	public String getRateVisit_today() {
		return rateVisit_today;
	}

	public void setRateVisit_today(String rateVisit_today) {
		this.rateVisit_today = rateVisit_today;
	}

	public String getRateVisit_yesterday() {
		return rateVisit_yesterday;
	}

	public void setRateVisit_yesterday(String rateVisit_yesterday) {
		this.rateVisit_yesterday = rateVisit_yesterday;
	}

	public String getRateSuccessVisit_today() {
		return rateSuccessVisit_today;
	}

	public void setRateSuccessVisit_today(String rateSuccessVisit_today) {
		this.rateSuccessVisit_today = rateSuccessVisit_today;
	}

	public String getRateSuccessVisit_yesterday() {
		return rateSuccessVisit_yesterday;
	}

	public void setRateSuccessVisit_yesterday(String rateSuccessVisit_yesterday) {
		this.rateSuccessVisit_yesterday = rateSuccessVisit_yesterday;
	}

	public String getRateInVisit_today() {
		return rateInVisit_today;
	}

	public void setRateInVisit_today(String rateInVisit_today) {
		this.rateInVisit_today = rateInVisit_today;
	}

	public String getRateInVisit_yesterday() {
		return rateInVisit_yesterday;
	}

	public void setRateInVisit_yesterday(String rateInVisit_yesterday) {
		this.rateInVisit_yesterday = rateInVisit_yesterday;
	}

	/**
	 * The field is spelled InVisit_today with a capital I, unlike its neighbours; under JavaBeans
	 * naming this getter exposes a property named inVisit_today, so code that maps by field name
	 * and code that maps by accessor see different names.
	 */
	public String getInVisit_today() {
		return InVisit_today;
	}

	/**
	 * The parameter starts lowercase and the field uppercase, so the bare assignment writes the
	 * field; giving the parameter the field's exact name would turn it into a self-assignment.
	 */
	public void setInVisit_today(String inVisit_today) {
		InVisit_today = inVisit_today;
	}

	public String getInVisit_yesterday() {
		return InVisit_yesterday;
	}

	/**
	 * Same case difference as setInVisit_today, for the yesterday value.
	 */
	public void setInVisit_yesterday(String inVisit_yesterday) {
		InVisit_yesterday = inVisit_yesterday;
	}

	/**
	 * Quantity and amount are separate strings; the amount is not derived from the quantity or
	 * from any price.
	 */
	public void setSaleQuantity(String saleQuantity){
		this.saleQuantity = saleQuantity;
	}
	
	public String getSaleQuantity(){
		return saleQuantity;
	}
	
	public void setSaleAmount(String saleAmount){
		this.saleAmount = saleAmount;
	}
	
	public String getSaleAmount(){
		return saleAmount;
	}
	
	/**
	 * The situation string stands alongside the separate channel counts; none of them is folded
	 * into it here.
	 */
	public void setChannelVisitSituation(String channelVisitSituation){
		this.channelVisitSituation = channelVisitSituation;
	}
	
	public String getChannelVisitSituation(){
		return channelVisitSituation;
	}
	
	/**
	 * Channel rates are set independently of the channel counts; for example, a plan of 20 and an
	 * actual of 15 yield no 75% completion rate unless a caller stores it.
	 */
	public void setChannelVisitCompletionRate(String channelVisitCompletionRate){
		this.channelVisitCompletionRate = channelVisitCompletionRate;
	}
	
	public String getChannelVisitCompletionRate(){
		return channelVisitCompletionRate;
	}
	
	/**
	 * The spelling Yestoday is part of the accessor name, so callers must use it exactly as
	 * written.
	 */
	public void setChannelYestodayVisitCompletionRate(String channelYestodayVisitCompletionRate){
		this.channelYestodayVisitCompletionRate = channelYestodayVisitCompletionRate;
	}
	
	public String getChannelYestodayVisitCompletionRate(){
		return channelYestodayVisitCompletionRate;
	}
	
	/**
	 * The spelling Turnver is likewise part of the accessor name; the rate is stored as given,
	 * like the other rates.
	 */
	public void setChannelVisitTurnverRate(String channelVisitTurnverRate){
		this.channelVisitTurnverRate = channelVisitTurnverRate;
	}
	
	public String getChannelVisitTurnverRate(){
		return channelVisitTurnverRate;
	}
	
	public void setChannelYestodayVisitTurnverRate(String channelYestodayVisitTurnverRate){
		this.channelYestodayVisitTurnverRate = channelYestodayVisitTurnverRate;
	}
	
	public String getChannelYestodayVisitTurnverRate(){
		return channelYestodayVisitTurnverRate;
	}
	
	/**
	 * Applied and executed cost are independent strings; nothing keeps executed cost at or below
	 * applied cost.
	 */
	public void setApplyCost(String applyCost){
		this.applyCost = applyCost;
	}
	
	public String getApplyCost(){
		return applyCost;
	}
	
	public void setExecCost(String execCost){
		this.execCost = execCost;
	}
	
	public String getExecCost(){
		return execCost;
	}
	
	/**
	 * Asset, abnormal-condition and inspection counts are unrelated fields; none bounds or updates
	 * another.
	 */
	public void setAssetDeliveryQuantity(String assetDeliveryQuantity){
		this.assetDeliveryQuantity = assetDeliveryQuantity;
	}
	
	public String getAssetDeliveryQuantity(){
		return assetDeliveryQuantity;
	}
	
	public void setAbnormalConditionQuantity(String abnormalConditionQuantity){
		this.abnormalConditionQuantity = abnormalConditionQuantity;
	}
	
	public String getAbnormalConditionQuantity(){
		return abnormalConditionQuantity;
	}
	
	public void setTodayInspectionQuantity(String todayInspectionQuantity){
		this.todayInspectionQuantity = todayInspectionQuantity;
	}
	
	public String getTodayInspectionQuantity(){
		return todayInspectionQuantity;
	}
	
	
	
	/**
	 * These four role setters use this. because their parameters share the field names, unlike
	 * setVisitRole, setCustomRole and setSignRole.
	 */
	public void setSaleRole(String saleRole){
		this.saleRole = saleRole;
	}
	
	public String getSaleRole(){
		return saleRole;
	}
	
	public void setAssetsRole(String assetsRole){
		this.assetsRole = assetsRole;
	}
	
	public String getAssetsRole(){
		return assetsRole;
	}
	
	public void setChannelRole(String channelRole){
		this.channelRole = channelRole;
	}
	
	public String getChannelRole(){
		return channelRole;
	}
	
	/**
	 * As with every other role value, null is accepted and returned unchanged by getCostRole.
	 */
	public void setCostRole(String costRole){
		this.costRole = costRole;
	}
	
	public String getCostRole(){
		return costRole;
	}
	
}

/*
 * Full order record that extends OrderItem with supplier, project, contact, delivery-time,
 * mix-option, unloading, mortar and approval fields. create seeds a new detail from a chosen
 * Supplier and Product; everything else is plain field access with no checks. Most options are
 * held as a display text plus an int id, such as Slump and SlumpId, while Other and UnloadingMode
 * keep their ids as one string. Code, OrderApprovals and CreateUserId have getters but no setters
 * in this class.
 */
package tj.proj.org.aprojectemployee.model;

import java.util.List;

/**
 * 订单详细信息
 * 
 * 
 */


public class OrderDetail extends OrderItem {
	/**
	 * Starts from a fresh detail, so anything neither argument supplies keeps its default,
	 * including ProjectId at -1. Either argument may be null and is then skipped; with both null
	 * the result is an empty detail.
	 */
	public static OrderDetail create(Supplier theSupplier, Product theProduct) {
		OrderDetail tempOrder = new OrderDetail();
		if (theSupplier != null) {
			tempOrder.setCompanyId(theSupplier.getId());
			tempOrder.setCompanyName(theSupplier.getName());
			tempOrder.setCompanyAddress(theSupplier.getAddress());
		}

		if (theProduct != null) {
			tempOrder.setMaterials(theProduct.isMaterials());
			// Runs after the supplier block, so the product's company id replaces the supplier's:
			// supplier id 7 with product company 9 leaves CompanyId 9.
			tempOrder.setCompanyId(theProduct.getCompanyId());
			tempOrder.setRankId(theProduct.getRankId());
			// The inherited Rank text is filled with the product name, while RankId gets the
			// product's rank id.
			tempOrder.setRank(theProduct.getProductName());
			// The product class is the order type: 1 concrete, 2 mortar, 3 pump.
			tempOrder.setOrderType(theProduct.getProductClassId());

		}
		return tempOrder;

	}

	public String getPeriod() {
		return Period;
	}

	public String getRemarks() {
		return Remarks;
	}
	// 施工时段
	private String Period;
	// 备注
	private String Remarks;
	// 运送时段
	private String OpeningHours;
	// 运送时段 代码
	private int OpeningHoursId;

	// 等级ID
	private int RankId;
	// 生产线编码
	private String ProductionLineCode;
	// 是否搅拌
	private boolean Materials;
	// 公司ID
	private int CompanyId;

	public String getOpeningHours() {
		return OpeningHours;
	}

	// 供应商名称
	private String CompanyName;
	// 供应商地址
	private String CompanyAddress;

	// 项目名称
	private String ProjectName;
	public int getOpeningHoursId() {
		return OpeningHoursId;
	}
	// 联系人
	private String ContactPerson;
	// 手机
	private String ContactPhone;
	// 项目ID
	private int ProjectId = -1;
	// 施工地址
	private String ProjectAddress;
	// 坍落度
	private String Slump;
	// 坍落度ID
	private int SlumpId;

	public int getRankId() {
		return RankId;
	}
	// XW
	private String XW;
	public int getSlumpId() {
		return SlumpId;
	}
	// XW ID
	private int XWId;
	// WP
	private String WP;
	public int getXWId() {
		return XWId;
	}
	// WP ID
	private int WPId;
	// KS
	private String KS;

	public int getWPId() {
		return WPId;
	}
	// KS ID
	private int KSId;
	// KZ
	private String KZ;
	public int getKSId() {
		return KSId;
	}
	// KZ ID
	private int KZId;
	// ZQ
	private String ZQ;
	public int getKZId() {
		return KZId;
	}
	// ZQ ID
	private int ZQId;
	// 其它
	private String Other;

	// 其它IDs
	private String OtherIds;

	// 卸货方式
	private String UnloadingMode;
	// 卸货方式IDs
	private String UnloadingModeIds;

	public int getZQId() {
		return ZQId;
	}
	// 下单人ID
	private int CreateUserId;
	// 预拌砂浆数量
	private int MortarNumber;
	// 用水量
	private int WaterNumber;
	// 预拌砂浆标号
	private String MortarRank;
	// 预拌砂浆标号ID
	private int MortarRankId;

	/**
	 * Returns the stored string as is; this class neither splits nor joins the ids it holds.
	 */
	public String getOtherIds() {
		return OtherIds;
	}

	public String getContactPerson() {
		return ContactPerson;
	}
	public String getContactPhone() {
		return ContactPhone;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public String getCompanyAddress() {
		return CompanyAddress;
	}

	/**
	 * No method here sets this field, so it stays 0 on a detail made by create.
	 */
	public int getCreateUserId() {
		return CreateUserId;
	}

	public String getCode() {
		return Code;
	}
	public int getTypeId() {
		return TypeId;
	}

	/**
	 * Returns the stored list itself, or null if nothing filled it.
	 */
	public List<ApprovalRecord> getOrderApprovals() {
		return OrderApprovals;
	}

	public String getMortarRank() {
		return MortarRank;
	}

	/**
	 * create copies this from the product's isMaterials.
	 */
	public void setMaterials(boolean materials) {
		Materials = materials;
	}

	public void setCompanyId(int companyId) {
		CompanyId = companyId;
	}
	public void setProjectId(int projectId) {
		ProjectId = projectId;
	}

	public void setMortarNumber(int mortarNumber) {
		MortarNumber = mortarNumber;
	}

	public void setOpeningHoursId(int openingHoursId) {
		OpeningHoursId = openingHoursId;
	}

	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}
	public void setRankId(int rankId) {
		RankId = rankId;
	}

	public void setProjectAddress(String projectAddress) {
		ProjectAddress = projectAddress;
	}

	public void setSlump(String slump) {
		Slump = slump;
	}

	public void setSlumpId(int slumpId) {
		SlumpId = slumpId;
	}

	public void setXW(String xW) {
		XW = xW;
	}

	public void setXWId(int xWId) {
		XWId = xWId;
	}

	public void setWP(String wP) {
		WP = wP;
	}

	public void setWPId(int wPId) {
		WPId = wPId;
	}

	public int getCompanyId() {
		return CompanyId;
	}

	public void setKS(String kS) {
		KS = kS;
	}

	public void setKSId(int kSId) {
		KSId = kSId;
	}

	/**
	 * Reads -1 until setProjectId is called, because the field starts at -1 rather than 0.
	 */
	public int getProjectId() {
		return ProjectId;
	}

	public void setKZ(String kZ) {
		KZ = kZ;
	}

	public void setKZId(int kZId) {
		KZId = kZId;
	}
	public String getProjectName() {
		return ProjectName;
	}

	public void setZQ(String zQ) {
		ZQ = zQ;
	}

	public void setZQId(int zQId) {
		ZQId = zQId;
	}

	public String getProjectAddress() {
		return ProjectAddress;
	}

	public void setOther(String other) {
		Other = other;
	}

	/**
	 * TypeId is separate from the inherited OrderType, which create sets from the product class.
	 */
	public void setTypeId(int typeId) {
		TypeId = typeId;
	}

	public String getSlump() {
		return Slump;
	}

	public void setUnloadingMode(String unloadingMode) {
		UnloadingMode = unloadingMode;
	}

	public int getMortarRankId() {
		return MortarRankId;
	}

	public void setMortarRankId(int mortarRankId) {
		MortarRankId = mortarRankId;
	}

	public String getXW() {
		return XW;
	}

	public void setProductionLineCode(String productionLineCode) {
		ProductionLineCode = productionLineCode;
	}

	public String getWP() {
		return WP;
	}

	public void setUnloadingModeIds(String unloadingModeIds) {
		UnloadingModeIds = unloadingModeIds;
	}

	public String getKS() {
		return KS;
	}

	public void setPeriod(String period) {
		Period = period;
	}

	public String getKZ() {
		return KZ;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}

	public String getZQ() {
		return ZQ;
	}
	public void setOpeningHours(String openingHours) {
		OpeningHours = openingHours;
	}

	public String getOther() {
		return Other;
	}
	public void setOtherIds(String otherIds) {
		OtherIds = otherIds;
	}
	public String getUnloadingMode() {
		return UnloadingMode;
	}

	public void setContactPerson(String contactPerson) {
		ContactPerson = contactPerson;
	}
	public String getProductionLineCode() {
		return ProductionLineCode;
	}

	public void setContactPhone(String contactPhone) {
		ContactPhone = contactPhone;
	}

	/**
	 * Same single-string form as OtherIds, paired with the UnloadingMode text.
	 */
	public String getUnloadingModeIds() {
		return UnloadingModeIds;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	/**
	 * The mortar quantity is an int, while the inherited Number quantity is a double.
	 */
	public int getMortarNumber() {
		return MortarNumber;
	}

	public void setCompanyAddress(String companyAddress) {
		CompanyAddress = companyAddress;
	}

	public boolean isMaterials() {
		return Materials;
	}

	public void setMortarRank(String mortarRank) {
		MortarRank = mortarRank;
	}

	// 编号
	private String Code;
	// 类型ID
	private int TypeId;
	// 审核记录
	private List<ApprovalRecord> OrderApprovals;
}

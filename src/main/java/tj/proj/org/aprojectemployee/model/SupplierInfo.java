/*
 * Read-only supplier details on top of Order: company, contacts, coordinates, salesperson and
 * phone, credit volume, status, company name and output need. The B-prefixed fields are returned
 * by getters without the prefix, so getSalesman returns BSalesman. getContacts returns the stored
 * array itself, which can be null.
 */
package tj.proj.org.aprojectemployee.model;

/**
 * 供应商详细信息
 * 
 * 
 */
public class SupplierInfo extends Order {
	public String getSupplierCompany() {
		return BSupplierCompany;
	}

	public Contact[] getContacts() {
		return Contacts;
	}

	public double getLatitude() {
		return Latitude;
	}

	public double getLongitude() {
		return Longitude;
	}
	public String getSalesman() {
		return BSalesman;
	}

	public String getSaleTel() {
		return BSaleTel;
	}

	public double getCreditVolume() {
		return CreditVolume;
	}

	public int getStatus() {
		return Status;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public double getOutputNeed() {
		return OutputNeed;
	}
	// 供应商公司
	private String BSupplierCompany;
	// 联系人信息
	private Contact[] Contacts;
	private double Longitude;
	private double Latitude;
	// 业务员
	private String BSalesman;
	// 业务联系电话
	private String BSaleTel;
	// 授信额度
	private double CreditVolume;
	// 1: locked (the project has orders)
	private int Status;
	private String CompanyName;
	private double OutputNeed;

}

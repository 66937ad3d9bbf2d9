/*
 * Project list entry that adds contact name and phone, coordinates, status and company name to
 * Order. Only the contact fields have getters; the others can be set but not read back through
 * this class.
 */
package tj.proj.org.aprojectemployee.model;

import java.io.Serializable;

/**
 * 项目列表项
 * 
 * 
 */
public class ProjectListItem extends Order implements Serializable {
	// 联系人
	private String ContactPerson;
	public void setContactPerson(String contactPerson) {
		ContactPerson = contactPerson;
	}

	public void setContactTel(String contactTel) {
		ContactTel = contactTel;
	}

	public String getContactPerson() {
		return ContactPerson;
	}
	public String getContactTel() {
		return ContactTel;
	}

	// 联系电话
	private String ContactTel;

	private double Latitude;
	private double Longitude;
	private int Status;
	private String CompanyName;

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	/**
	 * Prints Id, Name and ADeliveryPlace inherited from Order, labels ContactTel as ContactPhone
	 * under the name ProjectListData, and leaves out coordinates, status and company name.
	 */
	@Override
	public String toString() {
		return "ProjectListData [ContactPerson=" + ContactPerson
				+ ", ContactPhone=" + ContactTel + ", Id=" + Id + ", Name="
				+ Name + ", ADeliveryPlace=" + ADeliveryPlace + "]";
	}
}

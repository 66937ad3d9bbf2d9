/*
 * Sales figure for one project and product in a given year and month, with the summed volume as a
 * double. Only the two names, year, month and volume have getters; the ids, delivery place and
 * creation time are held as strings without accessors.
 */
package tj.proj.org.aprojectemployee.model;

/**销售记录 业绩数据对象
 * 
 */
public class SalesRecord {
	// 项目ID
	private String ProjectId;
	// 项目名称
	private String ProjectName;
	//送货地点
	private String ADeliveryPlace;
	
	public String getProjectName() {
		return ProjectName;
	}

	public String getProductName() {
		return ProductName;
	}

	public int getYear() {
		return Year;
	}

	public int getMonth() {
		return Month;
	}
	private String ProductId;
	private String ProductName;
	//成交量
	private double VolumeSum;
	//年
	private int Year;
	// 月
	private int Month;
	// 创获时间
	private String CreationTime;
	public double getVolumeSum() {
		return VolumeSum;
	}
}

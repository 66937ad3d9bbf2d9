/*
 * Response envelope whose getData returns the list field Data, not the single-valued data field
 * that differs from it only by case; only Msg, Stat and Data have getters.
 */
package tj.proj.org.aprojectemployee.model;

import java.util.List;

public class ApiResponse<T> {
	// 状态码
	private int Stat;
	// 服务器时间
	private long Time;
	// 数据
	private T data;
	// 数据列表
	private List<T> Data;
	// 消息
	private String Msg;
	// 总记录数
	private int total;
	private Object ModelState;
	private int OpCode;

	public String getMsg() {
		return Msg;
	}

	public int getStat() {
		return Stat;
	}

	public List<T> getData() {
		return Data;
	}
}

/*
 * Summary of one order, extended by OrderDetail: id, state, order type, project type, quantity,
 * grade, production time, site and unit, plus a checked flag. applyStateStyle turns the numeric
 * state into a status label and background colour on a TextView. Three getters return an empty
 * string in place of null.
 */
package tj.proj.org.aprojectemployee.model;

import android.graphics.Color;
import android.widget.TextView;

/**
 * 订单信息对象
 * 
 * 
 */
public class OrderItem {
	public void setNumber(double number) {
		Number = number;
	}

	public void setState(int state) {
		State = state;
	}

	public int getId() {
		return Id;
	}

	/**
	 * 根据订单的状态 制定对应的样式
	 */
	public void applyStateStyle(TextView view) {
		// White text is set first for every state, so an unmatched state still changes the text
		// colour but keeps the text and background the view already had.
		view.setTextColor(Color.WHITE);
		int green = Color.parseColor("#7cbd2e");
		int purple = Color.parseColor("#c183df");
		int yellow = Color.parseColor("#ffaf17");
		int gray = Color.parseColor("#989898");
		int red = Color.parseColor("#ff605f");
		int blue = Color.parseColor("#2bb2e2");
		int pink = Color.parseColor("#fc99b0");
		// Only 10, 20, 30, 40, 50, 60, 70 and 100 are handled; 50 and 70 share the green
		// background, and any other value falls through with no change.
		switch (getState()) {
		case 10:
			view.setText("待审核");
			view.setBackgroundColor(purple);
			break;
		case 20:
			view.setText("未通过");
			view.setBackgroundColor(red);
			break;
		case 30:
			view.setText("下单成功");
			view.setBackgroundColor(blue);
			break;
		case 40:
			view.setText("执行中");
			view.setBackgroundColor(yellow);
			break;
		case 50:
			view.setText("已完成");
			view.setBackgroundColor(green);
			break;
		case 60:
			view.setText("未评价");
			view.setBackgroundColor(pink);
			break;
		case 70:
			view.setText("已评价");
			view.setBackgroundColor(green);
			break;
		case 100:
			view.setText("已取消");
			view.setBackgroundColor(gray);
			break;
		}
	}

	public void setConstructionUnit(String constructionUnit) {
		ConstructionUnit = constructionUnit;
	}

	public void setChecked(boolean isChecked) {
		IsChecked = isChecked;
	}

	/**
	 * Null comes back as "", so the value can go straight into display text; getRank and
	 * getConstructionSite do the same.
	 */
	public String getConstructionUnit() {
		return (ConstructionUnit == null ? "" : ConstructionUnit);
	}

	public void setOrderType(int orderType) {
		OrderType = orderType;
	}

	public void setType(String type) {
		Type = type;
	}

	public double getNumber() {
		return Number;
	}

	public void setRank(String rank) {
		Rank = rank;
	}

	public String getType() {
		return Type;
	}

	public void setProductionTime(String productionTime) {
		ProductionTime = productionTime;
	}

	public String getRank() {
		return (Rank == null ? "" : Rank);
	}

	public void setConstructionSite(String constructionSite) {
		ConstructionSite = constructionSite;
	}

	public String getProductionTime() {
		return ProductionTime;
	}

	public String getConstructionSite() {
		return (ConstructionSite == null ? "" : ConstructionSite);
	}

	public int getState() {
		return State;
	}

	public int getOrderType() {
		return OrderType;
	}
	// 订单ID
	protected int Id;
	// 订单状态
	protected int State;
	// 订单类型
	protected int OrderType;
	// 工程类型
	protected String Type;
	// 数量
	protected double Number;
	// 等级
	protected String Rank;
	// 生产时间
	protected String ProductionTime;
	// 施工现场
	protected String ConstructionSite;
	// 施工单位
	protected String ConstructionUnit;

	public boolean isChecked() {
		return IsChecked;
	}

	/**
	 * Private, unlike the protected order fields, so subclasses reach it only through isChecked
	 * and setChecked; it starts false.
	 */
	private boolean IsChecked = false;

}

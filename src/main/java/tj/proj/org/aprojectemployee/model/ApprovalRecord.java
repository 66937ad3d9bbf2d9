/*
 * Read-only audit entry for an order: who reviewed it, whether they agreed, their opinion and the
 * audit date, kept as a string; no setters exist.
 */
package tj.proj.org.aprojectemployee.model;

/**
 * 订单审核实体对象
 * 
 * 
 */
public class ApprovalRecord {
	// ID
	private int Id;
	// 是否同意
	private boolean IsAgree;
	// 审核意见
	private String AuditOpinion;
	// 审核人
	private String Auditor;
	// 审核时间
	private String AuditDate;

	public String getAuditor() {
		return Auditor;
	}

	public boolean isAgree() {
		return IsAgree;
	}
	public String getAuditOpinion() {
		return AuditOpinion;
	}

	public String getAuditDate() {
		return AuditDate;
	}
}

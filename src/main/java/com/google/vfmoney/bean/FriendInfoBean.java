/*
 * Plain data holder for one friend's details and rebate figures: every field is a String reached
 * through its own getter and setter, with no checks.
 */
package com.google.vfmoney.bean;

public class FriendInfoBean {
	private String	id;
	private String phone;
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * total_rebate is stored on its own and is not computed from my_rebate, invitation_bonus or
	 * rebate_task, so changing one of those leaves it unchanged.
	 */
	private String	my_rebate;
	private String	invitation_bonus;
	private String	rebate_task;
	private String total_rebate;

	public String getTotal_rebate() {
		return total_rebate;
	}

	public void setTotal_rebate(String total_rebate) {
		this.total_rebate = total_rebate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMy_rebate() {
		return my_rebate;
	}

	public void setMy_rebate(String my_rebate) {
		this.my_rebate = my_rebate;
	}

	public String getInvitation_bonus() {
		return invitation_bonus;
	}

	public void setInvitation_bonus(String invitation_bonus) {
		this.invitation_bonus = invitation_bonus;
	}

	public String getRebate_task() {
		return rebate_task;
	}

	public void setRebate_task(String rebate_task) {
		this.rebate_task = rebate_task;
	}

}

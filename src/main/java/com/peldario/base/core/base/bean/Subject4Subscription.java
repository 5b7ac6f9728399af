/*
 * A subject in subscription management, with the grades that can be subscribed under it.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订阅管理中的学科
 *
 */
public class Subject4Subscription implements Serializable {

	private String subject_name;
	private ArrayList<Grade> grade_list;

	public String getSubjectName() {
		return subject_name;
	}
	public ArrayList<Grade> getGradeList() {
		return grade_list;
	}
}

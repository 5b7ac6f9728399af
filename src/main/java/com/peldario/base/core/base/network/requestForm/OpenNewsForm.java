/*
 * Carries one news id for the open-news request, plus the base fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 打开资讯
 */
public class OpenNewsForm extends RequestFormBase {

	private String news_id;

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}
}

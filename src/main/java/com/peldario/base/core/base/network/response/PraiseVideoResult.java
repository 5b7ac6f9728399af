package com.peldario.base.core.base.network.response;

import java.io.Serializable;

/**
 * Holds a praise count kept as a String, and the class is marked Serializable. With no
 * serialVersionUID declared, changing the fields alters the computed id for saved forms.
 */
public class PraiseVideoResult implements Serializable {
	private String praise_count;

	public String getPraiseCount(){
		return this.praise_count;
	}
	public void setPraiseCount(String praise_count){
		this.praise_count=praise_count;
	}
}
